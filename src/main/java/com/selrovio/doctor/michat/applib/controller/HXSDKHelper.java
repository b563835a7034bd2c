/*
 * Keeps the chat login id and password in the default SharedPreferences and logs out through
 * EMChatManager. The constructor stores itself as the static instance, so getInstance returns the
 * most recently built helper. onInit must run before any getter or setter, or preferences is null.
 */
package com.selrovio.doctor.michat.applib.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 环信聊天的帮助类：保存聊天账号和密码，登出
 */
public class HXSDKHelper {
	private static final String PREF_HXID = "hx_id";
	private static final String PREF_PASSWORD = "hx_password";

	private static HXSDKHelper me;

	private SharedPreferences preferences;

	/** 应用只创建一个（BaseApplication） */
	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public void onInit(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getHXId() {
		return preferences.getString(PREF_HXID, null);
	}

	public void setHXId(String hxId) {
		// commit writes synchronously, so the value is stored before the call returns.
		preferences.edit().putString(PREF_HXID, hxId).commit();
	}

	public String getPassword() {
		return preferences.getString(PREF_PASSWORD, null);
	}

	public void setPassword(String password) {
		preferences.edit().putString(PREF_PASSWORD, password).commit();
	}

	/** 登出聊天服务器，不再保存密码 */
	public void logout(EMCallBack callback) {
		// The saved password is cleared before logout is called, so a later getPassword returns
		// null whatever the logout result.
		setPassword(null);
		EMChatManager.getInstance().logout(callback);
	}
}

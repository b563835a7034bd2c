/*
 * Base for the chat screens: it hooks onResume so that, after the standard Activity resume runs,
 * each subclass such as ChatActivity notifies EMChatManager.
 */
package com.selrovio.doctor.michat.chat.activity;

import android.app.Activity;

import com.easemob.chat.EMChatManager;

/**
 * 聊天页面的基类
 */
public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		// 告诉聊天服务应用在前台
		EMChatManager.getInstance().activityResumed();
	}
}

/*
 * Extends HXSDKHelper with an in-memory contact map and a list of foreground activities ordered
 * newest first.
 */
package com.selrovio.doctor.michat;

import android.app.Activity;

import com.selrovio.doctor.michat.applib.controller.HXSDKHelper;
import com.selrovio.doctor.michat.chat.entity.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本应用的环信帮助类：内存中的联系人，前台的页面
 */
public class RenyiHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList;
	private List<Activity> activityList = new ArrayList<Activity>();

	public Map<String, User> getContactList() {
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/** 页面进入前台 */
	public void pushActivity(Activity activity) {
		// A duplicate is skipped. A new activity goes to index 0, so the list runs from newest to
		// oldest.
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	/** 页面退到后台 */
	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}
}

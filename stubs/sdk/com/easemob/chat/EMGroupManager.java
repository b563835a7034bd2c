// Stand-in for the Easemob chat SDK's EMGroupManager (the sign-in and messaging service can't be had here).
// This stand-in has no group chats.
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/** Nothing to load: the stand-in keeps no groups. */
	public void loadAllGroups() {
	}
}

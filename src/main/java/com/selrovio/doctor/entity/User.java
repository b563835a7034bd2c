/*
 * Logged-in user record with a uid, photo URL and user name, plus the chat account fields chatQQ
 * and chatPassword, all read-only.
 */
package com.selrovio.doctor.entity;

/**
 * 登录用户
 */
public class User {

	private String uid;
	private String photoUrl;
	private String chatQQ;
	private String chatPassword;
	private String userName;

	public String getUid() {
		return uid;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getChatQQ() {
		return chatQQ;
	}

	public String getChatPassword() {
		return chatPassword;
	}

	public String getUserName() {
		return userName;
	}
}

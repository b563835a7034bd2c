/*
 * Read-only consultation record: id, order ID, an int status, photo URL, the first record's text
 * and the creation time kept as a string.
 */
package com.selrovio.doctor.entity;

/**
 * 图文咨询记录
 */
public class TextImgRecord {

	private String id;
	private String orderID;
	private int status;
	private String photoUrl;
	private String firstRecord;
	private String createTime;

	public String getId() {
		return id;
	}

	public String getOrderID() {
		return orderID;
	}

	public int getStatus() {
		return status;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getFirstRecord() {
		return firstRecord;
	}

	public String getCreateTime() {
		return createTime;
	}
}

/*
 * Serializable record for one comment, holding its content, result, creation time, item id and
 * telephone as plain strings.
 */
package com.selrovio.doctor.entity;

import java.io.Serializable;

public class MeComment implements Serializable{

	private String appContent;
	private String appResult;
	/**
	 * Kept as text; this class does no date parsing or formatting.
	 */
	private String createTime;
	private String itemID;
	private String telephone;

	public String getAppContent() {
		return appContent;
	}
	public void setAppContent(String appContent) {
		this.appContent = appContent;
	}
	public String getAppResult() {
		return appResult;
	}
	public void setAppResult(String appResult) {
		this.appResult = appResult;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getItemID() {
		return itemID;
	}
	public void setItemID(String itemID) {
		this.itemID = itemID;
	}
	public String getTelephone() {
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

}

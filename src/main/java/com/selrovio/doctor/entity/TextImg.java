/*
 * Holds one text or image consultation message: an id, the sender and receiver ids, and the
 * message text.
 */
package com.selrovio.doctor.entity;

/**
 * 图文文字咨询对话实体
 */
public class TextImg {
	
	private String id;
	/**
	 * The sender and receiver ids are stored as strings and never checked here.
	 */
	private String fromQQ;
	private String toQQ;
	private String msg;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFromQQ() {
		return fromQQ;
	}
	public void setFromQQ(String fromQQ) {
		this.fromQQ = fromQQ;
	}
	public String getToQQ() {
		return toQQ;
	}
	public void setToQQ(String toQQ) {
		this.toQQ = toQQ;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	

}

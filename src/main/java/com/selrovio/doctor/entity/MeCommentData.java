/*
 * Serializable summary of comments: a total and three category counts, plus three separate lists
 * of MeComment.
 */
package com.selrovio.doctor.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MeCommentData implements Serializable{

	/**
	 * Each count is stored on its own. Nothing checks that appCount equals appGood + appCommon +
	 * appBad or matches the list sizes.
	 */
	private int appCount;
	private int appGood;
	private int appCommon;
	private int appBad;
	/**
	 * The three lists are null until set, and the getters return the stored references, not
	 * copies.
	 */
	private ArrayList<MeComment> gList;
	private ArrayList<MeComment> mList;
	private ArrayList<MeComment> bList;

	public int getAppCount() {
		return appCount;
	}
	public void setAppCount(int appCount) {
		this.appCount = appCount;
	}
	public int getAppGood() {
		return appGood;
	}
	public void setAppGood(int appGood) {
		this.appGood = appGood;
	}
	public int getAppCommon() {
		return appCommon;
	}
	public void setAppCommon(int appCommon) {
		this.appCommon = appCommon;
	}
	public int getAppBad() {
		return appBad;
	}
	public void setAppBad(int appBad) {
		this.appBad = appBad;
	}
	public ArrayList<MeComment> getgList() {
		return gList;
	}
	public void setgList(ArrayList<MeComment> gList) {
		this.gList = gList;
	}
	public ArrayList<MeComment> getmList() {
		return mList;
	}
	public void setmList(ArrayList<MeComment> mList) {
		this.mList = mList;
	}
	public ArrayList<MeComment> getbList() {
		return bList;
	}
	public void setbList(ArrayList<MeComment> bList) {
		this.bList = bList;
	}
	
}

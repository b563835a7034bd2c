/*
 * Serializable holder for a doctor's profile: text fields for recommendation, service, technique,
 * speciality, award and education, two int switches, two fees kept as strings, an int flag, a
 * count and a list of MeComment. It has only plain getters and setters, with no checks or
 * conversions. Every element type is Serializable, so the whole object graph can be serialized.
 */
package com.selrovio.doctor.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorDetail implements Serializable {

	private String recommendIndex;
	private String service;
	private String technique;
	private String speciality;
	private String award;
	private String education;
	/**
	 * Both switches are 0 unless a setter changes them; no other value is checked or limited here.
	 */
	private int iTSwitch = 0;
	private int tHSwitch = 0;

	/**
	 * The fees are stored as strings and are never parsed or validated in this class.
	 */
	private String telephoneFee;
	private String imageTextFee;
	
	/**
	 * Kept as an int and not a boolean; its default is 0.
	 */
	private int isBool;

	
	public int getIsBool() {
		return isBool;
	}
	public void setIsBool(int isBool) {
		this.isBool = isBool;
	}
	public String getImageTextFee() {
		return imageTextFee;
	}
	public void setImageTextFee(String imageTextFee) {
		this.imageTextFee = imageTextFee;
	}
	public String getTelephoneFee() {
		return telephoneFee;
	}
	public void setTelephoneFee(String telephoneFee) {
		this.telephoneFee = telephoneFee;
	}
	public String getSpeciality() {
		return speciality;
	}
	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}
	public String getEducation() {
		return education;
	}
	public void setEducation(String education) {
		this.education = education;
	}
	public String getAward() {
		return award;
	}
	public void setAward(String award) {
		this.award = award;
	}
	public String getRecommendIndex() {
		return recommendIndex;
	}
	public void setRecommendIndex(String recommendIndex) {
		this.recommendIndex = recommendIndex;
	}
	public String getService() {
		return service;
	}
	public void setService(String service) {
		this.service = service;
	}
	public String getTechnique() {
		return technique;
	}
	public void setTechnique(String technique) {
		this.technique = technique;
	}
	public int getiTSwitch() {
		return iTSwitch;
	}
	public void setiTSwitch(int iTSwitch) {
		this.iTSwitch = iTSwitch;
	}
	public int gettHSwitch() {
		return tHSwitch;
	}
	public void settHSwitch(int tHSwitch) {
		this.tHSwitch = tHSwitch;
	}
	/**
	 * Returns the stored list reference itself, so changes a caller makes to it also change this
	 * object. The value is null until setgList has been called.
	 */
	public ArrayList<MeComment> getgList() {
		return gList;
	}
	public void setgList(ArrayList<MeComment> gList) {
		this.gList = gList;
	}



	/**
	 * Declared after the accessors that use it; appCount defaults to 0 and gList to null.
	 */
	private int appCount;
	private ArrayList<MeComment> gList;

	public int getAppCount() {
		return appCount;
	}
	public void setAppCount(int appCount) {
		this.appCount = appCount;
	}
}

/*
 * Serializable, read-only doctor record holding identity, contact, chat account, photo, title,
 * hospital, department, specialty and recommendation fields. Because it is Serializable,
 * MyDocFragment can pass an instance as an Intent extra to the detail screen.
 */
package com.selrovio.doctor.entity;

import java.io.Serializable;

/**
 * 医生
 */
public class Doctor implements Serializable {

	private String doctorID;
	private String chatQQ;
	private String telephone;
	private String photoUrl;
	private String userName;
	private String technicalTitle;
	private String hospitalName;
	private String departmentName;
	private String speciality;
	private String recommendIndex;

	public String getDoctorID() {
		return doctorID;
	}

	public String getChatQQ() {
		return chatQQ;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getTechnicalTitle() {
		return technicalTitle;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public String getSpeciality() {
		return speciality;
	}

	public String getRecommendIndex() {
		return recommendIndex;
	}
}

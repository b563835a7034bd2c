/*
 * Read-only hospital record holding an ID and a name, both strings.
 */
package com.selrovio.doctor.entity;

/**
 * 医院
 */
public class Hospital {

	private String hospitalID;
	private String hospitalName;

	public String getHospitalID() {
		return hospitalID;
	}

	public String getHospitalName() {
		return hospitalName;
	}
}

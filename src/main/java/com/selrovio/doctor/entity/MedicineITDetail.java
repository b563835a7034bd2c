/*
 * Read-only medicine description holding name, brand, spec, weight, origin, producer, address and
 * the liicenseNumber field, all as strings. It has no setters and no constructor of its own.
 */
package com.selrovio.doctor.entity;

/**
 * 药品说明
 */
public class MedicineITDetail {

	private String medicineName;
	private String brandName;
	private String spec;
	private String weight;
	private String origin;
	private String producer;
	private String address;
	private String liicenseNumber;

	public String getMedicineName() {
		return medicineName;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getSpec() {
		return spec;
	}

	public String getWeight() {
		return weight;
	}

	public String getOrigin() {
		return origin;
	}

	public String getProducer() {
		return producer;
	}

	public String getAddress() {
		return address;
	}

	public String getLiicenseNumber() {
		return liicenseNumber;
	}
}

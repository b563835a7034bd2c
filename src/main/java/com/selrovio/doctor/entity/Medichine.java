/*
 * Serializable, read-only medicine record: id, name, photo URL, price kept as a string, quantity,
 * spec and an int isValid. It declares no constructor or setters of its own.
 */
package com.selrovio.doctor.entity;

import java.io.Serializable;

/**
 * 药品（列表、订单中的药品）
 */
public class Medichine implements Serializable {

	private int id;
	private String medicineName;
	private String photoUrl;
	private String price;
	private int quantity;
	private String spec;
	private int isValid;

	public int getId() {
		return id;
	}

	public String getMedicineName() {
		return medicineName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getSpec() {
		return spec;
	}

	public int getIsValid() {
		return isValid;
	}
}

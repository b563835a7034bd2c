/*
 * Serializable delivery address holding a name, telephone and address text. The constructor leaves
 * id unset, so getId returns null for instances built with it.
 */
package com.selrovio.doctor.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {

	private String id;
	private String name;
	private String telephone;
	private String address;

	public Address(String name, String telephone, String address) {
		this.name = name;
		this.telephone = telephone;
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getAddress() {
		return address;
	}
}

/*
 * Medicine module entry holding an int id and a display name.
 */
package com.selrovio.doctor.entity;

/**
 * 药品模块（商城左侧列表）
 */
public class MedicineModule {

	private int id;
	private String moduleName;

	public int getId() {
		return id;
	}

	public String getModuleName() {
		return moduleName;
	}
}

/*
 * Medicine category with an id, a name and an image URL; ProductGridAdapter shows the name and
 * image in each grid cell.
 */
package com.selrovio.doctor.entity;

/**
 * 药品分类（商城网格）
 */
public class MedichineType {

	private int id;
	private String typeName;
	private String photoUrl;

	public int getId() {
		return id;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}
}

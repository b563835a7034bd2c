/*
 * Area entry with a name and hospital count. The constructor sets no ID, so getAreaID returns null
 * unless the ID is set outside it.
 */
package com.selrovio.doctor.entity;

/**
 * 地区（找医生的地区筛选）
 */
public class Area {

	private String areaID;
	private String areaName;
	private int hospitalCount;

	public Area(String areaName, int hospitalCount) {
		this.areaName = areaName;
		this.hospitalCount = hospitalCount;
	}

	public String getAreaID() {
		return areaID;
	}

	public String getAreaName() {
		return areaName;
	}

	public int getHospitalCount() {
		return hospitalCount;
	}
}

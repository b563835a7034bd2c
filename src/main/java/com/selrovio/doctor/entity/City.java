/*
 * City row with a nullable id, name and pinyin. The one-argument constructor leaves id and pinyin
 * null, and only the name can change after construction.
 */
package com.selrovio.doctor.entity;

/**
 * 城市。id 为 null 的是字母标题行，name 为 "search"/"location"/"hotcity" 的是选择城市页的固定行。
 */
public class City {

	private Integer id;
	private String name;
	private String pinyin;

	public City() {
	}

	public City(String name) {
		this.name = name;
	}

	public City(Integer id, String name, String pinyin) {
		this.id = id;
		this.name = name;
		this.pinyin = pinyin;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}
}

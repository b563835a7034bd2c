/*
 * Holds the name of the city table and of its four columns as constants, so that queries and
 * cursor reads use the same spelling.
 */
package com.selrovio.doctor.db;

/**
 * The id column is named "_id", the name Android's cursor adapters expect for a row id.
 */
public class Constant {

	/************************************************************/
	/*****************常用于数据库操作的常量定义****************************/
	/************************************************************/
	
	/**
	 * table
	 */
	public static final String TABLE_CITY = "city";
	
	/**
	 * table column
	 */
	// id
	public static final String TABLE_CITY_COL_ID = "_id";
	// number
	public static final String TABLE_CITY_COL_NUMBER = "number";
	// name
	public static final String TABLE_CITY_COL_NAME = "name";
	// pinyin
	public static final String TABLE_CITY_COL_PINYIN = "pinyin";
	
}

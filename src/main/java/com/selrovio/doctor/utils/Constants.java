/*
 * Holds a local file directory path and the SharedPreferences keys for first login and current
 * city.
 */
package com.selrovio.doctor.utils;

/**
 * SharedPreferences 存储数据的 常量
 */
public class Constants {

	public static String FILE_DIR_PATH="/mnt/sdcard/renyi/file/";
	
	
	/**是否第一次登陆 */
	public static final String PRE_IS_FIRSTLOGIN = "is_first";
	
	
	/**当前城市 */
	public static final String PRE_CITY = "currentCity";

}

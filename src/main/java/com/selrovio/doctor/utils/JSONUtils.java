/*
 * Wraps one shared Gson instance for object conversion and forwards request envelopes to JsonUtil.
 */
package com.selrovio.doctor.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;

/**
 * Gson 的 JSON 转换
 */
public class JSONUtils {

	private static final Gson GSON = new Gson();

	/**
	 * 输入为 null 或不是合法 JSON 时返回 null。
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		try {
			// Gson's syntax errors extend JsonParseException, so malformed input returns null here
			// instead of throwing.
			return GSON.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String toJson(Object object) {
		return GSON.toJson(object);
	}

	/**
	 * 与 JsonUtil.getJsonParam 相同的请求信封。
	 */
	public static String getJsonParam(HashMap<String, Object> paramsMap) {
		return JsonUtil.getJsonParam(paramsMap);
	}
}

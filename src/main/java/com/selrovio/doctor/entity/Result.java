/*
 * Holds the common response envelope. data is kept as a raw JsonElement, so callers can read it as
 * text or convert it later to a class or generic type with one shared Gson.
 */
package com.selrovio.doctor.entity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

/**
 * 接口返回 {"code":0,"recordCount":N,"data":...}，data 可以是字符串、对象或数组。
 */
public class Result {

	private static final Gson GSON = new Gson();

	private Integer code;
	private int recordCount;
	private JsonElement data;

	/**
	 * Boxed so a missing code stays null; MyDocFragment checks for null before comparing it to 0.
	 */
	public Integer getCode() {
		return code;
	}

	public int getRecordCount() {
		return recordCount;
	}

	/**
	 * data 为字符串时返回其内容，为对象或数组时返回其 JSON 文本。
	 */
	public String getData() {
		if (data == null || data.isJsonNull()) {
			return null;
		}
		// A primitive such as "ok" comes back as ok without quotes; objects and arrays come back
		// as JSON text like {"a":1}.
		return data.isJsonPrimitive() ? data.getAsString() : data.toString();
	}

	public <T> T getData(Class<T> clazz) {
		return GSON.fromJson(data, clazz);
	}

	/**
	 * A TypeToken keeps generic element types such as ArrayList<Doctor>, which a plain Class would
	 * lose.
	 */
	public <T> T getData(TypeToken<T> typeToken) {
		return GSON.fromJson(data, typeToken);
	}
}

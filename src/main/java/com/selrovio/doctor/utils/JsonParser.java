/*
 * Turns one dictation result JSON into plain text by walking its word list in order.
 */
package com.selrovio.doctor.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音听写结果解析
 */
public class JsonParser {

	/**
	 * 把听写结果 {"ws":[{"cw":[{"w":"..."}]}]} 中每个词的第一个候选拼成文字。
	 */
	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// Only the first candidate of each word is used; if parsing fails partway, the
				// words already appended are still returned, and input that is bad from the start
				// gives an empty string.
				text.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return text.toString();
	}
}

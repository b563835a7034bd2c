/*
 * Builds the request envelope that jsonStrRequest posts. It holds a fixed version, a limit map
 * with the stored user id (empty if unset) and a fixed systemCode, and the caller's map under
 * param.
 */
package com.selrovio.doctor.utils;

import com.selrovio.doctor.app.BaseApplication;

import java.util.HashMap;

public class JsonUtil {

	public static String getJsonParam(HashMap<String, Object> paramsMap) {
		HashMap<String, Object> limitParam = new HashMap<>();
		limitParam.put("uid", BaseApplication.mSpf.getString("user_id", ""));
		limitParam.put("systemCode", SYSTEMCODE);

		HashMap<String, Object> params = new HashMap<>();
		params.put("version", VERSIONCODE);
		params.put("limit", limitParam);
		params.put("param", paramsMap);
		return JSONUtils.toJson(params);
	}

	private static String VERSIONCODE = "1";

	private static String SYSTEMCODE = "6";

}

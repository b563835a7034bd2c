/*
 * Sends login, registration and password-change requests. Each method puts its arguments in a map
 * and passes it, with an action name from UrlConstants, to HttpUtils.jsonStrRequest, which wraps
 * and posts it. Each returns the response body, or null on a failed request or a non-200 status.
 */
package com.selrovio.doctor.utils;

import com.selrovio.doctor.app.BaseApplication;

import java.util.HashMap;

public class HttpServerApi {

	public static String getJsonParam(HashMap<String, Object> paramsMap) {
		HashMap<String, Object> limitParam = new HashMap<>();
		// The uid comes from the app's shared preferences key user_id, or an empty string when
		// unset. Unlike JsonUtil's envelope, this one carries no version or systemCode.
		limitParam.put("uid", BaseApplication.mSpf.getString("user_id", ""));
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("limit", limitParam);
		params.put("param", paramsMap);
		return JSONUtils.toJson(params);
	}

	/**
	 * 登录
	 * 
	 * */
	public static String getLogin(String telephone, String passWord) {
		String content = null;
		HashMap<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("telephone", telephone);
		paramsMap.put("password", passWord);

		try {
			
			String url = UrlConstants.GET_LOGIN;
			System.out.println("url-->" + url);
			// jsonStrRequest catches its own exceptions and returns null, so content stays null on
			// failure either way.
			content = HttpUtils.jsonStrRequest(url, paramsMap);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return content;
	}

	/**
	 * 注册
	 * */
	public static String setRegisterDoctor(String telephone, String password,
			String userName, String refereeQQ) {

		String content = null;
		HashMap<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("telephone", telephone);
		paramsMap.put("password", password);
		paramsMap.put("userName", userName);
		paramsMap.put("refereeQQ", refereeQQ);
		try {
			String url = UrlConstants.SET_REG;
			System.out.println("url-->" + url);
			content = HttpUtils.jsonStrRequest(url, paramsMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * 修改密码
	 */
	public static String modifyPassword(String telephone,String password){
		
		String content = null;		
		HashMap<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("telephone", telephone);
		paramsMap.put("password", password);
		// userType is fixed at "1" for every password change.
		paramsMap.put("userType", "1");
		
		try {
			String url = UrlConstants.URL_MODIFYPASSWORD;
			System.out.println("url-->" + url);
			content = HttpUtils.jsonStrRequest(url, paramsMap);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return content;
	}
}

/*
 * Performs the app's HTTP calls: Apache DefaultHttpClient for the POSTs and one GET, and
 * HttpURLConnection for a threaded GET. Each POST form-encodes a JSON string under the field named
 * by PARAM and applies HTTP_TIMEOUT to connect and read. It returns the body from
 * getStringFromHttp only on status 200, and null otherwise. Each Apache-based method creates its
 * own client and shuts its connection manager down in finally, so calls share no connection state.
 * All methods except getStringFromUrl block the calling thread.
 */
package com.selrovio.doctor.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
	public static String TAG = "renyi";
	/**
	 * Form field name that carries the JSON string in every POST here.
	 */
	public static String PARAM = "jsonParam";

	/**
	 * This is in milliseconds, so 60 seconds, and is used for both the connect timeout and the
	 * socket read timeout.
	 */
	private static int HTTP_TIMEOUT = 60000; // 超时时间

	/**
	 * httppost上传字符串
	 * 
	 * @param url
	 *            相对于 UrlConstants.URL 的接口名
	 * @param paramMap
	 *            参数
	 * @return 请求成功时的返回内容，否则为 null
	 */
	public static String jsonStrRequest(String url, HashMap<String, Object> paramMap) {
		// The map becomes the "param" part of JsonUtil's envelope, which also adds version, uid
		// and systemCode.
		String jsonParam = JsonUtil.getJsonParam(paramMap);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
            Log.e(HttpUtils.TAG, UrlConstants.URL + url);
			// url is only an action name such as UrlConstants.GET_LOGIN; the base address is
			// prepended here.
			HttpPost httpost = new HttpPost(UrlConstants.URL + url);
			BasicNameValuePair params1 = new BasicNameValuePair(HttpUtils.PARAM,
					jsonParam);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(params1);

			// UTF-8 makes non-ASCII text in the JSON, such as Chinese, percent-encode as UTF-8
			// bytes.
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					params, "UTF-8");

			httpost.setEntity(entityRequest);
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters,HTTP_TIMEOUT);

			HttpResponse httpResponse = httpClient.execute(httpost);

			// Any other status, including other 2xx codes, skips reading the body and ends in
			// return null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String returnString = HttpUtils.getStringFromHttp(httpResponse.getEntity());
                Log.e(HttpUtils.TAG, returnString);
				return returnString;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// Connect and read timeouts are IOException subclasses, so they land here.
			Log.e("http","请求服务器超时！请稍后重试...");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The body is already a string before this runs, so shutting down after the 200 return
			// does not cut it off.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * httppost上传字符串
	 * 
	 * @param url
	 *            完整请求地址
	 * @param jsonParam
	 *            参数
	 * @param mHandler
	 *            handler
	 * @return 请求成功时的返回内容，否则为 null
	 */
	public static String httpPost(String url, String jsonParam,Handler mHandler) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// Unlike the other two POSTs, url here must be the full address; nothing is prepended.
			HttpPost httpost = new HttpPost(url);
			Log.i(HttpUtils.TAG, url);
            Log.i(HttpUtils.TAG, jsonParam);
			BasicNameValuePair params1 = new BasicNameValuePair(HttpUtils.PARAM,
					jsonParam);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(params1);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					params, "UTF-8");

			httpost.setEntity(entityRequest);
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT);

			HttpResponse httpResponse = httpClient.execute(httpost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String returnString = HttpUtils.getStringFromHttp(httpResponse
						.getEntity());
				Log.i(HttpUtils.TAG, returnString);
				return returnString;
			}
		} catch (ClientProtocolException e) {
			Log.i(HttpUtils.TAG, e.getMessage());
		} catch (HttpHostConnectException e) {
			Log.i(HttpUtils.TAG, "服务器没启动");
		} catch (ConnectTimeoutException e) {
			Log.i(HttpUtils.TAG, "连接服务超时");
			// The handler is optional in this variant: with null, failures are only logged. A
			// refused host sends no message here.
			if (mHandler != null) {
				mHandler.sendEmptyMessage(1002);
			}
		} catch (IOException e) {
			Log.i(HttpUtils.TAG, "io");
			if (mHandler != null) {
				mHandler.sendEmptyMessage(1003);
			}
		} catch (Exception e) {

		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * 上传字符串及图片数据
	 * 
	 * @param url
	 *            相对于 UrlConstants.URL 的接口名
	 * @param jsonParam
	 *            参数
	 * @param imgData
	 *            图片数据
	 * @param mHandler
	 *            handler
	 * @return 请求成功时的返回内容，否则为 null
	 */
	public static String httpPost(String url, String jsonParam, String imgData,
			Handler mHandler) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// This variant prepends the base address, so url is an action name, as in
			// jsonStrRequest.
			HttpPost httpost = new HttpPost(UrlConstants.URL + url);
            Log.e(HttpUtils.TAG, url);
            Log.e(HttpUtils.TAG, jsonParam);
			Log.e("imgData", imgData);
			BasicNameValuePair params1 = new BasicNameValuePair(HttpUtils.PARAM,
					jsonParam);
			// The image travels as a second URL-encoded text field named "data", beside the JSON
			// field.
			BasicNameValuePair params2 = new BasicNameValuePair("data", imgData);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(params1);
			params.add(params2);
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
					params, "UTF-8");

			httpost.setEntity(entityRequest);
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT);

			HttpResponse httpResponse = httpClient.execute(httpost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String returnString = HttpUtils.getStringFromHttp(httpResponse
						.getEntity());
                Log.e(HttpUtils.TAG, returnString);
				return returnString;
			}
		} catch (ClientProtocolException e) {
			Log.i(HttpUtils.TAG, e.getMessage());
		} catch (HttpHostConnectException e) {
			Log.i(HttpUtils.TAG, "服务器没启动");
			// Callers of this variant must pass a Handler. Each connection failure is sent to it:
			// a refused host as 1001, timeouts as 1002 and other I/O errors as 1003.
			mHandler.sendEmptyMessage(1001);
		} catch (ConnectTimeoutException e) {
			Log.i(HttpUtils.TAG, "连接服务超时");
			mHandler.sendEmptyMessage(1002);
		} catch (IOException e) {
			Log.i(HttpUtils.TAG, "io");
			mHandler.sendEmptyMessage(1003);
		} catch (Exception e) {

		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * 通过inputstream获取到String
	 * 
	 * @param httpEntity
	 * @return
	 */
	private static String getStringFromHttp(HttpEntity httpEntity) {
		StringBuffer stringBuffer = new StringBuffer();
		// InputStreamReader uses the platform default charset, UTF-8 on Android, whatever the
		// response declares. try-with-resources closes the stream in every case.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					httpEntity.getContent()))) {
			String s = "";
			while ((s = reader.readLine()) != null) {
				// Lines are appended without separators, so a body "a\nb" comes back as "ab".
				stringBuffer.append(s);
			}
		} catch (IllegalStateException e) {
		} catch (IOException e) {
			// 读到一半断开：不把不完整的内容当作成功返回
			return null;
		}
		// This is reached after a full read, or after an IllegalStateException. In that case it
		// returns whatever was appended so far, possibly an empty string.
		return stringBuffer.toString();
	}

	/**
	 * 根据url请求数据
	 * 
	 * @param urlString
	 * @param mHandler
	 *            成功时收到 what=0（obj为内容），失败时收到 what=1003
	 */
	public static void getStringFromUrl(final String urlString,
			final Handler mHandler) {
		// Each call starts a new thread, and results reach the caller only through mHandler, on
		// that Handler's own thread.
		new Thread() {
			public void run() {

				HttpURLConnection conn = null;
				try {
					URL url = new URL(urlString);
					conn = (HttpURLConnection) url
							.openConnection();

					// HttpURLConnection throws an IOException here for error statuses such as 404,
					// which becomes message 1003.
					InputStream input = conn.getInputStream();
					BufferedReader in = new BufferedReader(
							new InputStreamReader(input));
					StringBuffer sb = new StringBuffer();
					String str;
					while ((str = in.readLine()) != null) {
						sb.append(str);
					}

					Message msg = new Message();
					msg.obj = sb.toString();
					msg.what = 0;
					mHandler.sendMessage(msg);
					System.out.println(sb.toString());
					Log.v(TAG, sb.toString());

				} catch (MalformedURLException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1003);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(1003);
				} finally {
					// conn stays null when the URL constructor throws, hence the check.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * 从服务器上获取数据
	 */
	public static String getWebText(String url) {

		// Returns an empty string, not null, on a non-200 status or a caught exception.
		String text = "";
		HttpGet httpGet = new HttpGet(url);

		// No timeouts are set on this client, unlike the POST helpers, so the client's defaults
		// apply.
		HttpClient httpClient = new DefaultHttpClient();

		try {

			HttpResponse httpResponse = httpClient.execute(httpGet);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				// EntityUtils.toString keeps line breaks and uses the charset declared in the
				// response, unlike getStringFromHttp.
				text = EntityUtils.toString(entity);
			}

		} catch (ClientProtocolException e) {

		} catch (IOException e) {

		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return text;
	}

}

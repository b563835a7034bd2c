/*
 * Holds process-wide state for the app and starts its services. onCreate stores the instance and
 * context in static fields, initialises the chat SDK helper, starts a Baidu location client whose
 * listener keeps latitude, longitude, address and city up to date, opens the default shared
 * preferences with one editor, creates an empty User, and sets up speech recognition and the image
 * loader. Contact-list and account getters and setters keep nothing here; they pass through to the
 * static hxSDKHelper. Activities register through addActivity and removeActivity, so that
 * finishAllActivity can finish every one of them and then log out of the chat service. The static
 * fields stay null until onCreate has run.
 */
package com.selrovio.doctor.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.EMCallBack;
import com.iflytek.cloud.SpeechUtility;
import com.selrovio.doctor.entity.User;
import com.selrovio.doctor.michat.RenyiHXSDKHelper;
import com.selrovio.doctor.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.Map;

public class BaseApplication extends Application {

	public static Context applicationContext;
	private static BaseApplication instance;
	/**
	 * Set in onCreate to the default shared preferences, with one editor shared through the static
	 * editor field below; writes made through that editor persist only after commit or apply.
	 */
	public static SharedPreferences mSpf;
	public static SharedPreferences.Editor editor;
	/**
	 * Replaced by a new, empty User on every onCreate, so fields set on an earlier instance do not
	 * carry over.
	 */
	public static User user;
	public static String currentUserNick = "";
	/**
	 * Created when the class loads, before onCreate runs, but it is usable only after onCreate has
	 * called onInit on it.
	 */
	public static RenyiHXSDKHelper hxSDKHelper = new RenyiHXSDKHelper();
	public final String PREF_USERNAME = "username";
	public static Bitmap userPhoto = null;

	/**
	 * Stays null until onCreate, so addActivity, removeActivity and finishAllActivity must not be
	 * called before it. Entries keep the order in which they were added.
	 */
	private ArrayList<Activity> activityArrayList;

	public double latitude;
	public double longitude;
	public LocationClient locationClient;
	private MyLocationListener locationListener = new MyLocationListener();
	public String address = "";
	public String city = "";

	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = this;
		instance = this;
		activityArrayList = new ArrayList<Activity>();

		// 初始化环信SDK,一定要先调用init()
		hxSDKHelper.onInit(applicationContext);

		// 百度地图
		locationClient = new LocationClient(this);
		// The listener is registered before start() so that the first result reaches it.
		locationClient.registerLocationListener(locationListener);
		SDKInitializer.initialize(this.getApplicationContext());
		// The options are applied before start() so that the first request already uses them.
		setLocationOption();
		locationClient.start();

		mSpf = PreferenceManager.getDefaultSharedPreferences(this);
		editor = mSpf.edit();

		user = new User();
		
		// 讯飞语音识别
		SpeechUtility.createUtility(BaseApplication.this, "appid=YOUR_IFLYTEK_APP_ID");
		
		// 创建Imgeloader的配置参数
		ImageLoaderUtil.initImageLoaderConfig(instance);
	}

	/**
	 * Returns null if called before onCreate has run.
	 */
	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * 获取内存中好友user list
	 * 
	 * @return
	 */
	public Map<String, com.selrovio.doctor.michat.chat.entity.User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	/**
	 * 设置好友user list到内存中
	 * 
	 * @param contactList
	 */
	public void setContactList(
			Map<String, com.selrovio.doctor.michat.chat.entity.User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	public String getUserName() {
		// Returns the chat account id held by the helper; the four account methods here store
		// nothing themselves.
		return hxSDKHelper.getHXId();
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result leaves the previous values in place. Before the first fix, latitude
			// and longitude are 0.0 and address and city are empty strings.
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				address = location.getAddrStr();
				city = location.getCity();
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}
	}

	/**
	 * 设置相关参数
	 */
	private void setLocationOption() {

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(300);
		option.disableCache(true);
		option.setPoiNumber(5);
		option.setPriority(2);
		option.setPoiDistance(1000); // poi查询距离
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		locationClient.setLocOption(option);
	}

	/**
	 * 添加Activity
	 * 
	 * @param activity
	 */
	public void addActivity(Activity activity) {
		// No duplicate check is made, so adding the same activity twice puts it in the list twice.
		activityArrayList.add(activity);
	}

	/**
	 * 移除已销毁的Activity
	 * 
	 * @param activity
	 */
	public void removeActivity(Activity activity) {
		// Removes only the first matching entry; an activity not in the list leaves it unchanged.
		activityArrayList.remove(activity);
	}

	/**
	 * 关闭所有的activity
	 */
	public void finishAllActivity() {
		// Finishes every activity passed to addActivity and not yet destroyed, in the order they
		// were added. The list itself is not cleared here; each activity leaves it at onDestroy.
		for (int i = 0; i < activityArrayList.size(); i++) {
			activityArrayList.get(i).finish();
		}

		// 退出环信服务器
		RenyiHXSDKHelper sdkHelper = (RenyiHXSDKHelper) RenyiHXSDKHelper
				.getInstance();
		// Runs after finish() has been requested on each activity. All three callbacks are empty,
		// so success, progress and errors from logout are ignored.
		sdkHelper.logout(new EMCallBack() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {

			}

		});

	}

}

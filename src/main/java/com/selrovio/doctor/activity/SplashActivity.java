/*
 * Shows the splash layout, fades it from 0.8 to full opacity over 3 seconds and then opens
 * LoginActivity and finishes. The shared-preferences flag "is_first" (true when absent) picks the
 * path. When it is true, the animation start launches a thread that rebuilds the city table from
 * parsed XML, and only after that finishes does it open login on the UI thread and store the flag
 * as false. Otherwise the animation end opens login directly.
 */
package com.selrovio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.selrovio.doctor.R;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.db.DatabaseDao;
import com.selrovio.doctor.utils.xmlpaser.XmlParse;

import java.util.ArrayList;

/**
 * 启动界面
 * 
 */
public class SplashActivity extends BaseActivity {
	private View view;
	/**
	 * Set on the import thread, which opens and closes it.
	 */
	DatabaseDao db = null;// 打开数据库操作类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_splash, null);
		setContentView(view);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AlphaAnimation aa = new AlphaAnimation(0.8f, 1.0f);
		aa.setDuration(3000);
		view.startAnimation(aa);
		// Both callbacks read "is_first" when they run, so which one navigates depends on the
		// flag's value at that moment.
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (BaseApplication.mSpf.getBoolean("is_first", true)) {// 判断是不是第一次运行
					new Thread() {
						public void run() {
							super.run();
							// 解析城市数据并写入数据库
							db = new DatabaseDao(mContext);
							db.open();
							// Clearing the table first means a rerun of the import does not
							// duplicate city rows.
							db.execSQL("delete from city");
							// Each entry is a complete SQL statement and is executed as it is.
							ArrayList<String> insertList = new XmlParse(mContext).parserCityData();
							for (int i = 0; i < insertList.size(); i++) {
								db.execSQL(insertList.get(i));
							}
							db.close();
							// Starting the activity and finishing must happen on the main thread,
							// so they are posted back after the import.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(mContext, LoginActivity.class);
									mContext.startActivity(intent);
									overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
									// The flag is cleared only after the whole import has run, so
									// an import that is interrupted runs again on the next launch.
									BaseApplication.editor.putBoolean("is_first", false).commit();
									finish();
								}
							});
						}
					}.start();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!BaseApplication.mSpf.getBoolean("is_first", true)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					finish();
				}
			}
		});
	}
}

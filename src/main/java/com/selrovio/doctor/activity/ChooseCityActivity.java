/*
 * Builds an alphabetical city picker. A worker thread assembles one list: three header rows, then
 * for each letter A to Z a letter row followed by every city whose pinyin starts with that letter.
 * It records each letter row's index in zimupos, then sends message 1 so the UI thread attaches
 * the adapter. Touching the side bar shows the letter in a centred popup and sends message 0,
 * which scrolls to that letter's row, or to header rows 0 to 2 for "#", "$" and "&", and closes
 * the popup a second later. Message 2 scrolls to the row in arg1; the adapter is given mHandler
 * too.
 */
package com.selrovio.doctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.CityAdapter;
import com.selrovio.doctor.db.CityService;
import com.selrovio.doctor.entity.City;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.widget.MySideBar;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseCityActivity extends BaseActivity {

	ListView cityListView;
	/**
	 * Filled on the worker thread in initData and read by the UI only after message 1.
	 */
	private ArrayList<City> citys = new ArrayList<City>();
	private CityAdapter cityAdapter;
	private MySideBar mysiderbar;
	View letterPop;
	TextView letterTv;
	private PopupWindow popupWindow;

	// 字母表
	private String[] zimu = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z" };
	/**
	 * Maps each letter to the index of its letter row in citys.
	 */
	private HashMap<String, Integer> zimupos = new HashMap<String, Integer>();
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		initViews();
	}

	private void initViews() {
		CommonUtils.initTitle(this, true, false, false, "选择所在城市", "", -1);
		letterPop = LayoutInflater.from(mContext).inflate(
				R.layout.choose_city_center_pop, null);
		letterTv = (TextView) letterPop.findViewById(R.id.letterTv);
		cityListView = findListViewById(R.id.cityListView);
		mysiderbar = (MySideBar) findViewById(R.id.mysiderbar);

		CommonUtils.setListViewHeightBasedOnChildren(cityListView);
		mysiderbar
				.setOnTouchingLetterChangedListener(new MySideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						letterTv.setText(s);
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
						// The three symbols jump to header rows and get no popup; any earlier
						// popup was already closed above.
						if (!s.equals("$") && !s.equals("#") && !s.equals("&")) {
							popupWindow = CommonUtils.showPopWithGravity(
									mContext,
									cityListView,
									letterPop,
									CommonUtils.dip2px(mContext, 150),
									CommonUtils.dip2px(mContext, 150),
									Gravity.CENTER_HORIZONTAL
											| Gravity.CENTER_VERTICAL);
						}
						// mHandler is assigned further down, but this callback runs only on a
						// touch, after initViews has finished.
						mHandler.sendMessage(mHandler.obtainMessage(0, s));
					}
				});

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					String letter = msg.obj.toString();
					if (letter.equals("#")) {
						// Rows 0, 1 and 2 are the search, location and hotcity headers added first
						// in initData.
						cityListView.setSelection(0);
					} else if (letter.equals("$")) {
						cityListView.setSelection(1);
					} else if (letter.equals("&")) {
						cityListView.setSelection(2);
					} else if (cityAdapter != null) {
						// An A to Z letter; zimupos holds them all once the list is built and its
						// adapter set.
						cityListView.setSelection(zimupos.get(letter));
					}
					// Closes whatever popup is showing one second after the scroll.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (popupWindow != null && popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
						}
					}, 1000);
				} else if (msg.what == 1) {
					// Created here on the UI thread, after the worker thread has filled citys.
					cityAdapter = new CityAdapter(mContext, citys, mHandler);
					cityListView.setAdapter(cityAdapter);
				} else if (msg.what == 2) {
					cityListView.setSelection(msg.arg1);
				}
			}

		};
		initData();

	}

	private void initData() {
		new Thread() {
			public void run() {
				// The three headers occupy indexes 0 to 2, so the first letter row lands at index
				// 3.
				citys.add(new City("search"));
				citys.add(new City("location"));
				citys.add(new City("hotcity"));
				ArrayList<City> data = new CityService(mContext).getAllCitys();
				for (int i = 0; i < zimu.length; i++) {
					City city = new City();
					city.setName(zimu[i]);
					// Stored before the row is added, so the value is the letter row's own index.
					// With 3 headers and two A cities, "A" maps to 3 and "B" maps to 6.
					zimupos.put(zimu[i], citys.size());
					citys.add(city);
					// Every city is scanned once per letter and keeps its getAllCitys order within
					// the letter. A city whose pinyin starts with anything but A to Z is never
					// added, and each pinyin needs at least one character.
					for (int j = 0; j < data.size(); j++) {
						String firstLetter = data.get(j).getPinyin()
								.subSequence(0, 1).toString();
						String zimuLetter = zimu[i];
						if (firstLetter.equalsIgnoreCase(zimuLetter)) {
							citys.add(data.get(j));
						}
					}
				}
				// Sent only after the list and zimupos are complete.
				mHandler.sendEmptyMessage(1);
			};
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}

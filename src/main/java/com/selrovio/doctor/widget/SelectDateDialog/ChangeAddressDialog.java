/*
 * Bottom-anchored dialog with a province wheel and a city wheel, both fed from a bundled JSON
 * file. provinces and cities are parallel lists filled once in the constructor: the cities at
 * index i belong to the province at index i. Turning the province wheel rebuilds the city wheel's
 * adapter at its first entry. setAddress preselects both wheels, and the sure button reports the
 * current pair to the listener before the dialog closes.
 */
package com.selrovio.doctor.widget.SelectDateDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.selrovio.doctor.R;
import com.selrovio.doctor.widget.SelectDateDialog.wheel.adapters.CalendarWheelAdapter;
import com.selrovio.doctor.widget.SelectDateDialog.wheel.views.OnWheelChangedListener;
import com.selrovio.doctor.widget.SelectDateDialog.wheel.views.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 省、市两级滚轮选择对话框，数据来自res/raw/province_city.json
 */
public class ChangeAddressDialog extends Dialog implements View.OnClickListener {

	/**
	 * Passed to each wheel adapter as its two text sizes.
	 */
	private static final int MAX_TEXT_SIZE = 20;
	private static final int MIN_TEXT_SIZE = 16;

	private Context mContext;
	private WheelView provinceWheel, cityWheel;
	private ArrayList<String> provinces = new ArrayList<String>();
	private ArrayList<ArrayList<String>> cities = new ArrayList<ArrayList<String>>();
	private OnAddressCListener onAddressCListener;

	public ChangeAddressDialog(Context context) {
		super(context, R.style.ShareDialog);
		this.mContext = context;
		setContentView(R.layout.dialog_change_address);
		// Full width and content height, at the bottom of the screen.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		// The data is loaded before the adapters are built, since both wheels read these lists.
		initData();
		provinceWheel = (WheelView) findViewById(R.id.wv_province);
		cityWheel = (WheelView) findViewById(R.id.wv_city);
		findViewById(R.id.btn_sure).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);

		provinceWheel.setViewAdapter(new CalendarWheelAdapter(mContext, provinces,
				R.layout.wheel_item, 0, MAX_TEXT_SIZE, MIN_TEXT_SIZE));
		// The city wheel starts with the first province's cities, with the first city chosen.
		showCities(0, null);
		// 换省份时重新装载城市，选中第一个城市
		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				showCities(newValue, null);
			}
		});
	}

	private void initData() {
		try {
			// The whole file is read into memory before parsing; the expected form is an array of
			// objects, each with a name string and a cities array of strings.
			InputStream in = mContext.getResources().openRawResource(R.raw.province_city);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject province = array.getJSONObject(i);
				provinces.add(province.getString("name"));
				ArrayList<String> list = new ArrayList<String>();
				JSONArray cityArray = province.getJSONArray("cities");
				for (int j = 0; j < cityArray.length(); j++) {
					list.add(cityArray.getString(j));
				}
				cities.add(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 城市滚轮显示第provinceIndex个省的城市，选中city(找不到时选第一个)
	 */
	private void showCities(int provinceIndex, String city) {
		ArrayList<String> list = cities.get(provinceIndex);
		// indexOf gives -1 for a null or unknown city, and max turns that into 0, so a null city
		// picks the first entry.
		int cityIndex = Math.max(0, list.indexOf(city));
		// A new adapter is built on each call and receives the same index that the wheel is then
		// set to.
		cityWheel.setViewAdapter(new CalendarWheelAdapter(mContext, list,
				R.layout.wheel_item, cityIndex, MAX_TEXT_SIZE, MIN_TEXT_SIZE));
		cityWheel.setCurrentItem(cityIndex);
	}

	/**
	 * 设置初始选中的省、市
	 */
	public void setAddress(String province, String city) {
		// An unknown or null province falls back to index 0.
		int provinceIndex = Math.max(0, provinces.indexOf(province));
		provinceWheel.setCurrentItem(provinceIndex);
		// This runs after the province wheel moves, so this city selection is the last one
		// applied, over any reset the change listener may make.
		showCities(provinceIndex, city);
	}

	public void setAddresskListener(OnAddressCListener onAddressCListener) {
		this.onAddressCListener = onAddressCListener;
	}

	@Override
	public void onClick(View v) {
		// Only the sure button reports, and only when a listener is set; a click on either button
		// dismisses the dialog.
		if (v.getId() == R.id.btn_sure && onAddressCListener != null) {
			String province = provinces.get(provinceWheel.getCurrentItem());
			// The city is read from the list of the currently selected province, the same list the
			// city wheel shows.
			String city = cities.get(provinceWheel.getCurrentItem()).get(cityWheel.getCurrentItem());
			onAddressCListener.onClick(province, city);
		}
		dismiss();
	}

	public interface OnAddressCListener {
		void onClick(String province, String city);
	}
}

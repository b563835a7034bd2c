/*
 * Shows the user's shipping addresses in a swipe list. Tapping one returns it to the caller as the
 * "address" extra with RESULT_OK. The list is fetched again on every onResume, so an address saved
 * in CreateAddressActivity appears on return. The fetch runs on a worker thread behind the loading
 * dialog, and the parsed list is handed to the UI thread. The create row opens
 * CreateAddressActivity.
 */
package com.selrovio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.custom.dialog.CustomDialogUtil;
import com.google.gson.reflect.TypeToken;
import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.AddressAdapter;
import com.selrovio.doctor.entity.Address;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.selrovio.doctor.widget.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地址管理
 *
 */
public class AddressManagerActivity extends BaseActivity implements View.OnClickListener {

	private SwipeListView addressLv;
	private LinearLayout createLl;
	private ArrayList<Address> addresses;//收货地址
	private AddressAdapter addressAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manager);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getShoppingAddress();
	}
	
	private void initViews(){
		CommonUtils.initTitle(this, true, false, false, "收货地址", "", -1);
		createLl = findLinearLayoutById(R.id.createLl);
		addressLv = (SwipeListView) findViewById(R.id.addressLv);
		// The adapter keeps this same list, so refilling it in place and notifying is how new data
		// reaches the screen.
		addresses = new ArrayList<Address>();
		addressAdapter = new AddressAdapter(mContext, addresses);
		addressLv.setAdapter(addressAdapter);
		// Evaluated as (width*1)/2 in integer pixels, so a 1080-pixel-wide screen gives 540.
		int rightOffset = getResources().getDisplayMetrics().widthPixels*1/2;
		addressLv.setOffsetLeft(rightOffset);
		addressLv.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				Intent intent = new Intent();
				// position indexes the same list the adapter shows.
				intent.putExtra("address", addresses.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		createLl.setOnClickListener(this);
	}
	
	/**
	 * 获取收货地址
	 */
	private void getShoppingAddress(){
		CustomDialogUtil.showDialog(mContext);
		new Thread(){
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				// The params map is empty, so the request carries no parameters.
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETSHOPPINGADDRESS, params);
				// An empty response, an unparsable body or a non-zero code leaves the current list
				// unchanged.
				if (!TextUtils.isEmpty(respond)) {
					Result result = JSONUtils.fromJson(respond, Result.class);
					if(result != null && result.getCode() == 0) {
						// The list is refilled and the adapter notified together on the UI thread.
						final ArrayList<Address> data = result.getData(new TypeToken<ArrayList<Address>>(){});
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								addresses.clear();
								addresses.addAll(data);
								addressAdapter.notifyDataSetChanged();
							}
						});
					}
				}
				// Reached after both success and failure responses, so the loading dialog comes
				// down either way.
				CustomDialogUtil.dismissDialog();
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.createLl:
			Intent intent = new Intent(mContext, CreateAddressActivity.class);
			startActivity(intent);
			break;
		}
	}
}

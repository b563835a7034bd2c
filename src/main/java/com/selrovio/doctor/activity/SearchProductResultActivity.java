/*
 * Shows the medicines matching one search, named by the "queryID" extra, fetched in a single
 * request on a worker thread and added to the list on the UI thread. It reuses the product search
 * layout but hides its filter bar and service bar, and it has no paging or cart badge. Tapping
 * back or the search bar closes the screen. Tapping a row opens the product detail screen with the
 * same extras the category list sends.
 */
package com.selrovio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.dialog.CustomDialogUtil;
import com.google.gson.reflect.TypeToken;
import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.ProductListAdapter;
import com.selrovio.doctor.entity.Medichine;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.entity.ShopCart;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchProductResultActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private RelativeLayout searchRl, kindRl, orderRl;
	private TextView kindTv, orderTv;
	private View kindBottom, orderBottom;
	private ListView productLv;
	private LinearLayout popLayoutLl, search_ll, filterLl, tipsLl,
			customerserviceLl1;
	private ProductListAdapter productListAdapter;
	private ArrayList<Medichine> medichines = new ArrayList<Medichine>();
	/**
	 * Last parsed response, written by the worker thread in getMedichinesList.
	 */
	private Result result;
	private String queryID = "";
	private LinearLayout serviceLl;
	private ImageView serviceIv, cartIv;
	private View coverLayer;
	private TextView cartCountTv;
	private EditText search_et;
	private ArrayList<ShopCart> shopCarts = new ArrayList<ShopCart>();
	int cartCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_product);
		initViews();
		// A null or empty queryID means no request is sent and the list stays empty.
		queryID = getIntent().getStringExtra("queryID");
		if (!TextUtils.isEmpty(queryID)) {
			getMedichinesList();
		}
	}

	/**
	 * 初始化view
	 * */
	private void initViews() {
		searchRl = findRelativeLayoutById(R.id.searchRl);
		filterLl = findLinearLayoutById(R.id.filterLl);
		kindRl = findRelativeLayoutById(R.id.kindRl);
		kindTv = findTextViewById(R.id.kindTv);
		kindBottom = findViewById(R.id.kindBottom);
		orderRl = findRelativeLayoutById(R.id.orderRl);
		orderTv = findTextViewById(R.id.orderTv);
		orderBottom = findViewById(R.id.orderBottom);
		productLv = findListViewById(R.id.productLv);
		serviceLl = findLinearLayoutById(R.id.serviceLl);
		serviceIv = findImageViewById(R.id.serviceIv);
		cartIv = findImageViewById(R.id.cartIv);

		coverLayer = findViewById(R.id.coverLayer);
		cartCountTv = findTextViewById(R.id.cartCountTv);

		customerserviceLl1 = findLinearLayoutById(R.id.customerserviceLl1);
		popLayoutLl = findLinearLayoutById(R.id.popLayoutLl);
		// The filter and service bars of the shared layout are hidden on this screen.
		filterLl.setVisibility(View.GONE);
		serviceLl.setVisibility(View.GONE);
		findViewById(R.id.backIv).setOnClickListener(this);
		serviceIv.setOnClickListener(this);
		cartIv.setOnClickListener(this);
		findViewById(R.id.tipsLl).setOnClickListener(this);

		productListAdapter = new ProductListAdapter(mContext, medichines, false);
		productLv.setAdapter(productListAdapter);
		productLv.setOnItemClickListener(this);
		customerserviceLl1.setOnClickListener(this);
		searchRl.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backIv:
			this.finish();
			break;
		// The search bar returns to the previous screen instead of opening a new search page.
		case R.id.searchRl:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取药品列表
	 * */
	private void getMedichinesList() {

		// The dialog is dismissed after the request on every path, including empty or failed
		// responses.
		CustomDialogUtil.showDialog(mContext);
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("queryID", queryID);

				String respond = HttpUtils.jsonStrRequest(
						UrlConstants.URL_QUERYMEDICINE, params);
				if (!TextUtils.isEmpty(respond)) {
					result = JSONUtils.fromJson(respond, Result.class);
					// Only code 0 adds rows; anything else leaves the list empty without a
					// message.
					if (result != null && result.getCode() == 0) {
						final ArrayList<Medichine> data = result
								.getData(new TypeToken<ArrayList<Medichine>>() {
								});
						// The list and its adapter change together on the UI thread, not this worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Rows are appended without clearing, because onCreate is the only
								// caller and fills the list once.
								medichines.addAll(data);
								productListAdapter.notifyDataSetChanged();
							}
						});
					}
				}
				CustomDialogUtil.dismissDialog();
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, ProductDeatilsActivity.class);
		// The row position indexes medichines, the same list the adapter draws.
		intent.putExtra("id", medichines.get(position).getId());
		intent.putExtra("isValid",medichines.get(position).getIsValid());
		intent.putExtra("proPrice", "" + medichines.get(position).getPrice());
		intent.putExtra("proName", medichines.get(position).getMedicineName());
		startActivity(intent);
	}

}

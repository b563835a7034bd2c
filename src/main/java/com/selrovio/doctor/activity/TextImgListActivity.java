/*
 * Lists the user's text-and-image consultation records and pages through them when the list footer
 * is pulled. onResume reloads from page 1 and asks for page times pageSize records, so one request
 * replaces everything loaded so far. A footer pull calls getRecordList(true) after a one-second
 * delay, and that request asks for only the next page. The shared result field holds the last
 * parsed response, and its record count decides whether another page exists. The network call runs
 * on a background thread, and changes to textImgRecords are posted back to the UI thread.
 */
package com.selrovio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.google.gson.reflect.TypeToken;
import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.TextImgListAdapter;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.entity.TextImgRecord;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图文咨询记录
 * 
 */
public class TextImgListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,AdapterView.OnItemClickListener {

	private ListView textImgLv;
	private ArrayList<TextImgRecord> textImgRecords;
	private TextImgListAdapter textImgListAdapter;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Fixed number of records per page; reloads ask for a multiple of it.
	 */
	private int pageSize = 10;
	/**
	 * Highest page loaded so far. The paging check increments it and a failed load-more decrements
	 * it.
	 */
	private int page = 1;
	/**
	 * Written by the worker thread whenever a non-empty response is parsed, even when its code is
	 * non-zero.
	 */
	Result result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textimg_list);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on every return to this screen. For example, with page 3 it
		// requests page 1 with pageSize 30.
		getRecordList(false);
	}

	private void initViews() {
		CommonUtils.initTitle(this, true, false, false, "图文咨询", "", -1);
		textImgLv = findListViewById(R.id.textImgLv);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Only footer loading is enabled; there is no pull-down refresh.
		mPullToRefreshView.setEnablePullTorefresh(false);
		textImgRecords = new ArrayList<TextImgRecord>();
		textImgListAdapter = new TextImgListAdapter(mContext, textImgRecords);
		textImgLv.setAdapter(textImgListAdapter);

		mPullToRefreshView.setOnFooterRefreshListener(this);
		textImgLv.setOnItemClickListener(this);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// onFooterRefreshComplete runs as soon as getRecordList has started its thread, not when
		// the data arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				getRecordList(true);
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mContext, TextImgActivity.class);
		// position indexes textImgRecords directly, the list the adapter was built with.
		intent.putExtra("recordID", textImgRecords.get(position).getId());
		intent.putExtra("orderID", textImgRecords.get(position).getOrderID());
		intent.putExtra("status", textImgRecords.get(position).getStatus());
		intent.putExtra("photoUrl", textImgRecords.get(position).getPhotoUrl());
		startActivity(intent);
	}

	/**
	 * 查询咨询记录（参数：page起始页，pageSize分页记录）
	 * 
	 * @param isLoadMore 是否加载更多
	 */
	private void getRecordList(final boolean isLoadMore) {
		// Expects result from an earlier successful fetch. page advances after the check, on
		// every load-more attempt, including one that ends in "no more". Example: 25 records, page
		// 1: 25 <= 10 is false, so page 2 is fetched, then page 3 (25 <= 20 is false). On the next
		// attempt 25 <= 30 stops paging.
		if (isLoadMore && result.getRecordCount() <= page++ * pageSize) {
			// Stops further footer loads once the count is covered.
			mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
			Toast.makeText(mContext, "没有更多！", Toast.LENGTH_LONG).show();
		} else {
			// The dialog is dismissed at the end of the thread on every outcome.
			CustomDialogUtil.showDialog(mContext);
			new Thread() {
				public void run() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					if (isLoadMore) {
						params.put("page", page + "");
						params.put("pageSize", pageSize + "");
					} else {
						// Reload: starting at page 1 with page*pageSize records covers every page
						// already shown in one request.
						params.put("page", "1");
						params.put("pageSize", (page * pageSize) + "");
					}
					String respond = HttpUtils.jsonStrRequest(
							UrlConstants.URL_GETRECORDLIST, params);
					if (!TextUtils.isEmpty(respond)) {
						result = JSONUtils.fromJson(respond, Result.class);
						if (result != null && result.getCode() == 0) {
							final ArrayList<TextImgRecord> data = result
									.getData(new TypeToken<ArrayList<TextImgRecord>>() {});
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// A reload replaces the list, while load-more appends the new
									// page.
									if (!isLoadMore) {
										textImgRecords.clear();
									}
									textImgRecords.addAll(data);
									textImgListAdapter.notifyDataSetChanged();
								}
							});
						}
					}
					// A failed load-more goes back a page, so the next pull asks for the same page again.
					if (isLoadMore && (TextUtils.isEmpty(respond) || result == null || result.getCode() != 0)) {
						page--;
					}
					CustomDialogUtil.dismissDialog();
				};
			}.start();
		}
	}

}

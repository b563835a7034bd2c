/*
 * Shows the record details of one order as a paged list. The list is reloaded on every resume and
 * extended page by page from the footer pull. The record list, adapter, page counter and last
 * parsed result are shared between the UI thread and the worker threads that getRecordList starts.
 * A status of 4 hides the bottom comment bar. The comment button also hides it and opens
 * PublishCommentActivity with the record ID.
 */
package com.selrovio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.google.gson.reflect.TypeToken;
import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.TextImgAdpter;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.entity.TextImg;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.PullToRefreshView;
import com.selrovio.doctor.widget.circleimage.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 问题详情
 * 
 */
public class TextImgActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnFooterRefreshListener {
	private ListView textImgLv;
	private CircularImage photoCi;
	private Button goCommentBtn;
	private TextImgAdpter textImgAdpter;
	private ArrayList<TextImg> textImgs;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Fixed page size for every request.
	 */
	private int pageSize = 10;
	/**
	 * 1-based count of the pages loaded so far. Load-more raises it, and a refresh uses it to size
	 * a single request.
	 */
	private int page = 1;
	/**
	 * The last parsed response. Its record count decides whether there is another page to load.
	 */
	private Result result;
	private RelativeLayout bottomRl;
	private String recordID = "";
	private String orderID = "";
	private String photoUrl = "";
	/**
	 * Defaults to 3 when the extra is missing. Only 4 hides the comment bar.
	 */
	private int status = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.recordID = getIntent().getStringExtra("recordID");
		this.orderID = getIntent().getStringExtra("orderID");
		this.photoUrl = getIntent().getStringExtra("photoUrl");
		this.status = getIntent().getIntExtra("status", 3);
		setContentView(R.layout.activity_text_img);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on each resume, for example after returning from the comment page.
		getRecordList(false);
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		// 配置返回和标题
		CommonUtils.initTitle(this, true, false, false, "问题详情", "", -1);
		this.mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		this.textImgLv = findListViewById(R.id.textImgLv);
		this.photoCi = (CircularImage) findViewById(R.id.photoCi);
		this.goCommentBtn = findButtonById(R.id.goCommentBtn);
		this.bottomRl = findRelativeLayoutById(R.id.bottomRl);
		this.textImgs = new ArrayList<TextImg>();
		this.textImgAdpter = new TextImgAdpter(mContext, textImgs, photoUrl);
		this.textImgLv.setAdapter(textImgAdpter);
		// Only the footer pull is active on this list.
		this.mPullToRefreshView.setEnablePullTorefresh(false);
		this.mPullToRefreshView.setOnFooterRefreshListener(this);
		this.goCommentBtn.setOnClickListener(this);
		if(status == 4){
			bottomRl.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goCommentBtn:
			// The bar is hidden before the comment page opens.
			bottomRl.setVisibility(View.GONE);
			Intent intent = new Intent(mContext, PublishCommentActivity.class);
			intent.putExtra("recordID", recordID);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a 1000 ms delay the load starts and the footer is marked complete at once, while
		// the request itself keeps running on its own thread.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				getRecordList(true);
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	/**
	 * 获取问题详情记录列表
	 * 
	 * @param isLoadMore 是否加载下一页
	 */
	private void getRecordList(boolean isLoadMore) {
		// page is advanced after the comparison, so the request that follows uses the new page.
		// With 25 records, the first load more loads page 2 (25 <= 10 is false), the next page 3
		// (25 <= 20 is false), and the one after stops (25 <= 30). result must already hold a
		// response from an earlier load.
		if (isLoadMore && result.getRecordCount() <= page++ * pageSize) {
			mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
			Toast.makeText(mContext, "没有更多！", Toast.LENGTH_LONG).show();
		} else {
			CustomDialogUtil.showDialog(mContext);
			new Thread() {
				public void run() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					if (isLoadMore) {
						// Load-more asks only for the newly advanced page.
						params.put("page", page + "");
						params.put("pageSize", pageSize + "");
					} else {
						params.put("page", "1");
						// A refresh re-fetches everything loaded so far in one request. With page
						// 3 this asks for page 1 with a page size of 30.
						params.put("pageSize", (page * pageSize) + "");
					}
					params.put("orderID", orderID);
					String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETRECORDDETAIL, params);
					if (!TextUtils.isEmpty(respond)) {
						// Overwritten on each response, and null when the body cannot be parsed.
						result = JSONUtils.fromJson(respond, Result.class);
						if (result != null && result.getCode() == 0) {
							final ArrayList<TextImg> data = result.getData(new TypeToken<ArrayList<TextImg>>() {
							});
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (!isLoadMore) {
										// A refresh replaces the list, while load-more appends to
										// it.
										textImgs.clear();
									}
									textImgs.addAll(data);
									textImgAdpter.notifyDataSetChanged();
								}
							});
						}
					}
					// A failed load-more goes back a page, so the next pull asks for the same page again.
					if (isLoadMore && (TextUtils.isEmpty(respond) || result == null || result.getCode() != 0)) {
						page--;
					}
					// Runs on every path, including empty and failed responses.
					CustomDialogUtil.dismissDialog();
				}
			}.start();
		}
	}
}

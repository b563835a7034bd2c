/*
 * Lists doctors fetched page by page from the server and lets the user narrow them by area and
 * then by hospital through a drop-down popup. Each fetch runs on a plain thread, parses a Result
 * and hands the data back to the UI thread, where the shared lists doctors, areas and hospitals
 * change and mHandler refreshes the adapters. The first successful doctor load also preloads the
 * area list through handler message 0. Tapping the area bar opens the popup at once if server
 * areas are already present, or loads them first and opens it through message 1. Picking an area
 * fills the popup's right-hand hospital list through message 2, and picking a hospital or the
 * leading area entry reloads page 1 of doctors with the new filter fields.
 */
package com.selrovio.doctor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.google.gson.reflect.TypeToken;
import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.AreaLeftAdapter;
import com.selrovio.doctor.adapter.SearchDocListAdapter;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.entity.Area;
import com.selrovio.doctor.entity.Doctor;
import com.selrovio.doctor.entity.Hospital;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchDoctorActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,PullToRefreshView.OnFooterRefreshListener{
	
	/**
	 * Values of the "page" intent extra; with PAGE_RHEUMATOLOGY every doctor request forces
	 * departmentID to "2".
	 */
	public static final int PAGE_ALL = 0;
	public static final int PAGE_RHEUMATOLOGY = 1;
	
	
	private LinearLayout rootLl;
	private EditText search_et;
	private LinearLayout search_ll;
	private RelativeLayout areaRl;
	private TextView areaTv;
	private View areaBottom;
	private RelativeLayout orderRl;
	private TextView orderTv;
	private View orderBottom;
	private ListView doctorLv;
	private PullToRefreshView mPullToRefreshView;
	
	private PopupWindow popupWindow;
	/**
	 * Reassigned on each showAreaPop; message 2 uses it to move focus back to the area column.
	 */
	ListView areaListView;
	
	private String addressArea = "";
	private int leftIndex = 1;
	/**
	 * Both places that create this list put a local entry with id -1 at index 0, so server areas
	 * start at index 1, which is why the popup preselects position 1.
	 */
	private ArrayList<Area> areas;
	private AreaLeftAdapter areaLeftAdapter;
	/**
	 * Replaced by an empty list on every showAreaPop, so hospitalLv positions always index the
	 * hospitals of the popup currently shown.
	 */
	private ArrayList<Hospital> hospitals;
	private AreaLeftAdapter arearightAdapter;
	private SearchDocListAdapter searchDocListAdapter;
	
	private ArrayList<Doctor> doctors;
	private Handler mHandler;
	/**
	 * Filter fields sent with every doctor request; tapping the leading area entry resets the
	 * three ids to empty strings.
	 */
	private String areaName = "";
	private String areaID = "";
	private String departmentID = "1";
	private String hospitalID = "";
	/**
	 * page is 1-based and counts requested pages; totalCount is the server's record count and
	 * stays 0 until a load succeeds.
	 */
	private int pageSize = 10;
	private int page = 1;
	private int totalCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_doctor);

        // Read once at creation with an empty default, unlike loadAreaData, which falls back to a
        // fixed city.
        areaName = BaseApplication.mSpf.getString("currentCity", "");
		
		initViews();
		
		// Created after initViews has already started loadDocData; the reply reaches mHandler
		// through runOnUiThread, which posts to the main thread and so runs only after onCreate
		// returns and mHandler is set.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent after every successful doctor load; areas is null only before the first
				// one, so the area preload happens once.
				case 0:
					searchDocListAdapter.notifyDataSetChanged();
					
					if(areas == null){
						areas = new ArrayList<Area>();
						areas.add(new Area("全部", -1));
						loadAreaData(false);
					}
					break;
				
				// Sent by loadAreaData(true) after its reply has been merged into areas.
				case 1:
					if(areas.size() > 0)
						showAreaPop(areaRl);
					else
						 Toast.makeText(mContext, "没有可选区域！", Toast.LENGTH_LONG).show();
					break;
					
					
				// Sent after hospitals has been replaced, so the right-hand list redraws while the
				// area column keeps focus.
				case 2:
					arearightAdapter.notifyDataSetChanged();
					areaListView.requestFocus();
					areaListView .requestFocusFromTouch();
					break;
				default:
					break;
				}
			}
		};
	}

	private void initViews() {
		CommonUtils.initTitle(this, true, false, false, "找医生", "", -1);
		rootLl = findLinearLayoutById(R.id.rootLl);
		search_et = findEditTextById(R.id.search_et);
		search_ll = findLinearLayoutById(R.id.search_ll);
		areaRl = findRelativeLayoutById(R.id.areaRl);
		areaTv = findTextViewById(R.id.areaTv);
		areaBottom = findViewById(R.id.areaBottom);
		orderRl = findRelativeLayoutById(R.id.orderRl);
		orderTv = findTextViewById(R.id.orderTv);
		orderBottom = findViewById(R.id.orderBottom);
		doctorLv = findListViewById(R.id.doctorLv);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		
		
		doctors = new ArrayList<Doctor>();
		
		searchDocListAdapter = new SearchDocListAdapter(SearchDoctorActivity.this, doctors);
		doctorLv.setAdapter(searchDocListAdapter);
		
		doctorLv.setOnItemClickListener(this);
		areaRl.setOnClickListener(this);
		orderRl.setOnClickListener(this);
		// Only the footer load-more gesture is used; pull-down refresh stays off.
		mPullToRefreshView.setEnablePullTorefresh(false);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Loads page 1 using the filter fields as initialised above.
		loadDocData(false);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The activity listens on the doctor list and on both popup lists, so the list id selects
		// the action.
		switch (parent.getId()) {
		case R.id.doctorLv:
			Intent intent = new Intent(mContext, DocInfoActivity.class);
			intent.putExtra("doctor", doctors.get(position));
			startActivity(intent);
			break;
		
		case R.id.areaLv:
			// The leading entry clears every filter; on the PAGE_RHEUMATOLOGY page loadDocData
			// sets departmentID back to "2".
			if(position == 0){
				areaID = "";
				hospitalID = "";
				departmentID = "";
				loadDocData(false);
				popupWindow.dismiss();
				// Re-enables load-more, which onFooterRefresh turns off once all records are
				// shown.
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
			}else{
				// A server area only highlights its row and fetches hospitals; doctors reload only
				// after a hospital is picked.
				leftIndex = position;
				resetItemSelectStatus(position, parent);
				areaID = areas.get(position).getAreaID();
				loadHospitalData(areas.get(position).getAreaID());	
			}
			break;
			
		case R.id.hospitalLv:
			hospitalID = hospitals.get(position).getHospitalID();
			mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
			loadDocData(false);
			popupWindow.dismiss();
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * Example with pageSize 10: a fresh load requests page 1, and two load-mores then request
	 * pages 2 and 3.
	 */
	private void loadDocData(final boolean isLoadMore){
		
		if(isLoadMore)
			page ++;
		else
			page = 1;
		
		final HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("pageSize", "" + pageSize);
		paramMap.put("page", "" + page);
		paramMap.put("areaName", areaName);
		paramMap.put("areaID", areaID);
		paramMap.put("hospitalID", hospitalID);
		// Checked on every call, so the forced department survives the reset done by the leading
		// area entry.
		if(getIntent().getIntExtra("page", PAGE_ALL) == PAGE_RHEUMATOLOGY)
			departmentID = "2";
		paramMap.put("departmentID", departmentID);
		
		CustomDialogUtil.showDialog(this);
		new Thread(){
			@Override
			public void run() {
				
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETDOCTORLIST, paramMap);
				Result result = JSONUtils.fromJson(respond, Result.class);
				if (result != null && result.getCode() == 0) {
					// totalCount is kept for the check in onFooterRefresh.
					totalCount = result.getRecordCount();
					final ArrayList<Doctor> data = result.getData(new TypeToken<ArrayList<Doctor>>(){});
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The first page replaces the list and later pages append to it.
							if(!isLoadMore)
								doctors.clear();
							doctors.addAll(data);
							// Called directly rather than sent, so the adapter refresh runs
							// synchronously inside this UI-thread runnable.
							mHandler.handleMessage(mHandler.obtainMessage(0));
						}
					});
				}else{
					// A failed load-more goes back a page, so the next pull asks for the same page again.
					if(isLoadMore)
						page--;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "获取列表失败！", Toast.LENGTH_LONG).show();
							CustomDialogUtil.dismissDialog();
						}
					});
				}
				CustomDialogUtil.dismissDialog();
			}
		}.start();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.areaRl:
			// Size 0 or 1 means no server areas are held yet, so they are fetched and the popup
			// opens through message 1.
			if(areas == null || areas.size() <= 1){
				loadAreaData(true);
			}else{
				showAreaPop(v);
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * isShow true opens the popup through message 1 once data arrives. false only preloads.
	 * Only the first reply is added after the leading entry, so a tap during the preload lists no area twice.
	 */
	private void loadAreaData(final boolean isShow){
		// the area list may not exist yet when the doctor list has not loaded
		if(areas == null){
			areas = new ArrayList<Area>();
			areas.add(new Area("全部", -1));
		}
		
		final HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("areaName", BaseApplication.mSpf.getString("currentCity", "广州"));
		
		new Thread(){
			@Override
			public void run() {
				
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETAREALIST, paramMap);
				Result result = JSONUtils.fromJson(respond, Result.class);
				
				if (result != null && result.getCode() == 0) {
					final ArrayList<Area> data = result.getData(new TypeToken<ArrayList<Area>>(){});
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Merges only when nothing but the leading entry is present and the
							// reply is non-empty; an empty reply leaves areas unchanged.
							if(areas.size() <= 1 && data != null && data.size() > 0){
								areas.addAll(data);
							}
							
							if(isShow)
								mHandler.sendEmptyMessage(1);
						}
					});
				}
				
			}
		}.start();
	}
	
	/**
	 * Uses the hospitals list and arearightAdapter that showAreaPop creates; both callers run only
	 * while the popup exists.
	 */
	private void loadHospitalData(String areaID){
		final HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("areaID", areaID);
		
		CustomDialogUtil.showDialog(mContext);
		new Thread(){
			@Override
			public void run() {
				
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETHOSPITALLIST, paramMap);
				Result result = JSONUtils.fromJson(respond, Result.class);
				
				if (result != null && result.getCode() == 0) {
					final ArrayList<Hospital> data = result.getData(new TypeToken<ArrayList<Hospital>>(){});
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Cleared even when the reply is empty, so a previous area's hospitals
							// never stay shown.
							hospitals.clear();
							
							if(data != null && data.size() > 0){
								hospitals.addAll(data);
							}
							
							mHandler.handleMessage(mHandler.obtainMessage(2));
						}
					});
				}
				
				CustomDialogUtil.dismissDialog();
			}
		}.start();
	}

	/**
	 * Builds a new popup view, new adapters and an empty hospital list on every call, so nothing
	 * from an earlier popup is reused.
	 */
	private void showAreaPop(View v) {
		areaBottom.setVisibility(View.VISIBLE);
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.choose_city_area_pop, null);
		areaListView  = (ListView) contentView.findViewById(R.id.areaLv);
		ListView hospitalListView = (ListView) contentView.findViewById(R.id.hospitalLv);
		
		areaLeftAdapter = new AreaLeftAdapter(mContext, areas);
		areaListView.setAdapter(areaLeftAdapter);
		// Posted so the row highlight runs after the list has laid out child views; it then loads
		// the hospitals of the first server area at index 1.
		areaListView.post(new Runnable() {
			@Override
			public void run() {
				resetItemSelectStatus(1, areaListView);
				if(areas != null && areas.size() > 1){
					loadHospitalData(areas.get(1).getAreaID());
				}
			}
		});
		areaListView.setOnItemClickListener(this);
		
		hospitals = new ArrayList<Hospital>();
		arearightAdapter = new AreaLeftAdapter(mContext, hospitals, false);
		hospitalListView.setAdapter(arearightAdapter);
		hospitalListView.setOnItemClickListener(this);
		
		// Drops down from the tapped view at full width and half the screen height.
		popupWindow = CommonUtils.showAsDropDownPop(mContext, v, contentView, LayoutParams.FILL_PARENT, mContext.getResources().getDisplayMetrics().heightPixels / 2);
		
		// While the popup is open the background is tinted and the doctor list hidden; the dismiss
		// listener below restores both.
		rootLl.setBackgroundColor(getResources().getColor(R.color.area_pop_show_bg_color));
		mPullToRefreshView.setVisibility(View.GONE);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				rootLl.setBackgroundColor(getResources().getColor(R.color.main_bg_gray));
				areaBottom.setVisibility(View.GONE);
				
				mPullToRefreshView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				if(totalCount != 0 && totalCount <= page * pageSize){
					Toast.makeText(mContext, "没有更多数据！", Toast.LENGTH_LONG).show();
					mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
				}else{
					loadDocData(true);
				}
				
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	
	/**
	 * i indexes visible child views, so the first visible position is added to compare it with the
	 * adapter position. Every row layout must contain R.id.arrow.
	 */
	private void resetItemSelectStatus(int position, AdapterView<?> parent){
		for (int i = 0; i < parent.getChildCount(); i++) {
			View view = parent.getChildAt(i);
			if(parent.getFirstVisiblePosition() + i == position){
				
				ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
				// The selected row gets a grey background with its arrow hidden, and every other
				// visible row is set back to white with its arrow shown.
				view.setBackgroundColor(Color.parseColor("#efebeb"));
				arrow.setVisibility(View.INVISIBLE);
			}else{
				
				ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
				view.setBackgroundColor(Color.WHITE);
				arrow.setVisibility(View.VISIBLE);
			}
		}
	}
	
}

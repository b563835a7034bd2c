/*
 * Shows a paged list of orders for one status, which is passed in the intent. Each page is fetched
 * from the server on a background thread and then either replaces the list or is appended to it.
 * onResume and the header pull reload from page 1. The footer pull waits one second through the
 * handler and then asks for the next page. The fields page, recordCount and orders are state
 * shared by these paths: page is advanced before a request and stepped back when the request
 * fails, recordCount from the last successful reply caps the paging, and orders backs the adapter
 * and is only changed on the UI thread.
 */
package com.selrovio.doctor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.google.gson.reflect.TypeToken;
import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.OrderAdapter;
import com.selrovio.doctor.entity.Order;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
	public static final String EXTRA_STATUS = "status";
	public static final String EXTRA_TITLE = "title";
	private ArrayList<Order> orders=new ArrayList<Order>();
	private ListView orderListView;
    private PullToRefreshView mPullToRefreshView;
    private OrderAdapter orderAdapter;
    private Handler mHandler;
    /**
     * Overwritten in onCreate from the intent extra and sent as the status request parameter on
     * every page request.
     */
    private int status = OrderAdapter.ORDER_STATUS_UNPAY;
    Result result ;
    /**
     * The page size is fixed at 10, page counts from 1, and recordCount is the server's total,
     * which stays 0 until a reply succeeds.
     */
    private int pageSize = 10;
    private int page = 1;
    private int recordCount = 0;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = getIntent().getIntExtra(EXTRA_STATUS, OrderAdapter.ORDER_STATUS_UNPAY);
		setContentView(R.layout.activity_order_list);
		initViews();
		// Created on the main thread and used only for postDelayed, so the delayed refresh
		// runnables run on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
			
		};
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs after onCreate as well as on every return to the screen, so the list is always
    	// reloaded from page 1.
    	getMedichinesOrderList(false);
    }

	private void initViews(){
		  CommonUtils.initTitle(this, true, false, false, getIntent().getStringExtra(EXTRA_TITLE), "",-1);
		  mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		  orderListView=findListViewById(R.id.orderLv);
		  mPullToRefreshView.setOnFooterRefreshListener(this);
		  mPullToRefreshView.setOnHeaderRefreshListener(this);
		  // The adapter is given the same orders list, so changes to it appear once
		  // notifyDataSetChanged is called.
		  orderAdapter=new OrderAdapter(mContext, orders);
		  orderListView.setAdapter(orderAdapter);
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMedichinesOrderList(true);
				// Closed once the load starts, as the header is, so a failed load leaves no footer spinning.
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMedichinesOrderList(false);
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	 /**
	  * When isLoadMore is true, this requests the next page and appends it; when false, it resets
	  * to page 1 and replaces the list. It returns early, without a request, when the next page
	  * would be past the known total.
	  */
	 public void getMedichinesOrderList(final boolean isLoadMore) {
	    	if(isLoadMore){
	    		page++;
	    		// stop paging once the next page would start past the total record count
	    		if((page-1)*pageSize>=recordCount){
	    			page--;
		    		Toast.makeText(mContext, "没有更多订单！", Toast.LENGTH_LONG).show();
		    		mPullToRefreshView.onFooterRefreshComplete();
		    		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
	    			return;
	    		}
	    	}else{
	    		page=1;
	    		// Re-enables load-more, which reaching the end may have turned off.
	    		mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
	    	}
			// Shown before the worker starts and dismissed at the end of the worker on every path,
			// including an empty response.
			CustomDialogUtil.showDialog(mContext);
	        new Thread() {
	            public void run() {
	            	HashMap<String, Object> params = new HashMap<String, Object>();
	            	// page and pageSize go out as strings, while status is put in as an int.
	            	params.put("pageSize", pageSize+"");
	            	params.put("page", page+"");
	            	params.put("status",status);
	            	String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETMEDICHINEORDER, params);
	                if (!TextUtils.isEmpty(respond)) {
	                    result = JSONUtils.fromJson(respond, Result.class);
	                    if (result != null && result.getCode() == 0 ) {
	                    	// Taken only from a successful reply: a failed one's 0 would end the paging.
	                    	recordCount=result.getRecordCount();
	                    	// The TypeToken tells the JSON helper to build a list of Order rather
	                    	// than a generic structure.
	                    	final ArrayList<Order> data = result.getData(new TypeToken<ArrayList<Order>>(){});
	                    	runOnUiThread(new Runnable() {
	    	                    @Override
	    	                    public void run() {
	    	                    	// A refresh drops the old rows; a load-more keeps them and
	    	                    	// appends the new page after them.
	    	                    	if(!isLoadMore){
	    	                    		orders.clear();
	    	                    	}
	    	                    	orders.addAll(data);
	    	                    	orderAdapter.notifyDataSetChanged();
	    	                    	mPullToRefreshView.onFooterRefreshComplete();
	    	                    }
	    	                });
	                    } else {
	                    	// A failed load-more goes back a page, so the next pull asks for the same page again.
	                    	if(isLoadMore)
	                    		page--;
	                    	runOnUiThread(new Runnable() {
	    	                    @Override
	    	                    public void run() {
	    	                    	Toast.makeText(mContext, "获取订单失败！", Toast.LENGTH_LONG).show();
	    	                    }
	    	                });
	                    }
	                } else if(isLoadMore) {
	                	page--;
	                }
	                CustomDialogUtil.dismissDialog();
	            }
	        }.start();
	    }
}

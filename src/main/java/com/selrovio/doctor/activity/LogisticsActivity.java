/*
 * Shows delivery tracking for one order, whose id arrives as the orderID intent extra. onCreate
 * builds the list view and an adapter over the expresses list, then getExpressInfo posts the id
 * from a worker thread. On a zero result code, the tracking entries, company and tracking number
 * are applied on the UI thread; otherwise a toast reports that nothing was found.
 */
package com.selrovio.doctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.TrackAdapter;
import com.selrovio.doctor.entity.ExpressData;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class LogisticsActivity extends BaseActivity{
	private ListView listview;
	private TextView companyTv,expressNumberTv;
	private String orderID;
	private TrackAdapter trackAdapter;
	/**
	 * Backing list shared with trackAdapter. It is only changed on the UI thread, and each change
	 * is followed by notifyDataSetChanged.
	 */
	private ArrayList<ExpressData.Express> expresses;
	private ExpressData expressData;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics);
		orderID = getIntent().getStringExtra("orderID");
		initViews();
		getExpressInfo();
	}
	
	private void initViews(){
		CommonUtils.initTitle(this, true, false, false, "订单跟踪", "", -1);
		listview = findListViewById(R.id.listview);
		companyTv = findTextViewById(R.id.companyTv);
		expressNumberTv = findTextViewById(R.id.expressNumberTv);
		expresses = new ArrayList<ExpressData.Express>();		
		trackAdapter = new TrackAdapter(mContext, expresses);
		listview.setAdapter(trackAdapter);
	}
	
	private void getExpressInfo(){
		final HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("orderID", orderID);
		
		CustomDialogUtil.showDialog(mContext);
		
		new Thread(){
			@Override
			public void run() {
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETEXPRESSINFO, paramMap);
				// A null or unparseable reply, or any nonzero code, goes to the failure toast.
				Result result = JSONUtils.fromJson(respond, Result.class);
				
				if(result != null && result.getCode() == 0 ){
					expressData = result.getData(ExpressData.class);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							expresses.addAll(expressData.getExpress());
							trackAdapter.notifyDataSetChanged();
							// A null or empty company or tracking number is replaced by an empty
							// string before setText.
							companyTv.setText(android.text.TextUtils.isEmpty(expressData.getCompany())?"":expressData.getCompany());
							expressNumberTv.setText(android.text.TextUtils.isEmpty(expressData.getExpressNumber())?"":expressData.getExpressNumber());
						}
					});
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "未取到物流信息！", Toast.LENGTH_LONG).show();
						}
					});
				}
				// Dismissed from the worker thread after either branch has posted its UI work.
				CustomDialogUtil.dismissDialog();
			}
		}.start();
	}
}

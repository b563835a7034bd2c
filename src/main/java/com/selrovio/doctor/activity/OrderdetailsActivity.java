/*
 * Shows the details of one order. The medicine list, product price and total come from the order
 * passed in the intent, while freight, recipient name, phone, address and invoice text are fetched
 * from the server on a background thread. initViews must run before the fetch, because the result
 * runnable writes into the views it looks up. The bottom bar holding the submit button stays
 * visible only for unpaid orders.
 */
package com.selrovio.doctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.OrderAdapter;
import com.selrovio.doctor.adapter.OrderDetailsMedichineAdapter;
import com.selrovio.doctor.entity.Order;
import com.selrovio.doctor.entity.OrderDetails;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.MyListView;
import com.selrovio.doctor.widget.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import java.util.HashMap;

public class OrderdetailsActivity extends BaseActivity implements View.OnClickListener{
	private MyListView medicineLv;
	private TextView noAddressTv;
	private RelativeLayout addressRl;
	private LinearLayout addressInfoLl;
	private TextView nameTv;
	private TextView telephoneTv;
	private TextView addressTv;
	private RelativeLayout invoiceRl;
	private TextView balanceTv;
	private TextView freightTv;
	private TextView totalPriceTv;
	private TextView proPriceTv;
	private Button submitBtn;
	private TextView invoiceTv;
	private Order order;
	private OrderDetailsMedichineAdapter orderDetailsMedichineAdapter;
	NiftyDialogBuilder niftyDialogBuilder ;
	private OrderDetails orderDetails;
	private RelativeLayout bottomRl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry the order under the key order; initViews reads its medicines,
		// prices and status right away.
		order=(Order)getIntent().getSerializableExtra("order");
		setContentView(R.layout.activity_order_details);
		initViews();
		getMedichinesOrderDetails();
	}
	
	private void initViews(){
		  CommonUtils.initTitle(this, true, false, false, "订单详情",
	                "",-1);
		  noAddressTv=findTextViewById(R.id.noAddressTv);
		  addressRl=findRelativeLayoutById(R.id.addressRl);
		  addressInfoLl=findLinearLayoutById(R.id.addressInfoLl);
		  nameTv=findTextViewById(R.id.nameTv);
		  telephoneTv=findTextViewById(R.id.telephoneTv);
		  addressTv=findTextViewById(R.id.addressTv);
		  invoiceRl=findRelativeLayoutById(R.id.invoiceRl);
		  balanceTv=findTextViewById(R.id.balanceTv);
		  totalPriceTv=findTextViewById(R.id.totalPriceTv);
		  freightTv=findTextViewById(R.id.freightTv);
		  proPriceTv=findTextViewById(R.id.proPriceTv);
		  submitBtn=findButtonById(R.id.submitBtn);
		  invoiceTv=findTextViewById(R.id.invoiceTv);
		  medicineLv=(MyListView)findListViewById(R.id.medicineLv);
		  bottomRl=findRelativeLayoutById(R.id.bottomRl);
		  orderDetailsMedichineAdapter=new OrderDetailsMedichineAdapter(mContext, order.getMedichine());
		  medicineLv.setAdapter(orderDetailsMedichineAdapter);
		  proPriceTv.setText("￥"+order.getPaySum());
		  // paySum is text and must parse as a number. For example, paySum "12.5" with a transit
		  // pay of 8.0 gives a total of 20.5, shown with two decimals as ￥20.50.
		  totalPriceTv.setText("￥"+String.format("%.2f", (order.getTransitPay()+Double.parseDouble(order.getPaySum()))));
		  submitBtn.setOnClickListener(this);
		  // the bottom bar is only shown for orders in status 1
		  if(order.getStatus()!=OrderAdapter.ORDER_STATUS_UNPAY){
			  bottomRl.setVisibility(View.GONE);
		  }
	}
	/**
	 * Requests the details for this order id. On success it fills the address, freight and invoice
	 * views on the UI thread; on failure it shows a toast; on an empty response it only dismisses
	 * the dialog.
	 */
	private void getMedichinesOrderDetails() {
			CustomDialogUtil.showDialog(mContext);
	        new Thread() {
	            public void run() {
	                HashMap<String, Object> params = new HashMap<String, Object>();
		            params.put("orderID", order.getOrderID());
		            String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETMEDICINEORDERDETAIL, params);
		            if (!TextUtils.isEmpty(respond)) {
		                Result result = JSONUtils.fromJson(respond, Result.class);
		                if (result != null && result.getCode() == 0 ) {
		                	// Assigned on the worker thread before the runnable that reads it is
		                	// posted, so the UI code sees this reply's value.
		                	orderDetails=result.getData(OrderDetails.class);
		                	runOnUiThread(new Runnable() {
			                    @Override
			                    public void run() {
			                    	freightTv.setText("￥"+orderDetails.getTransitPay());
			                    	// Empty or missing name, telephone and address fields are
			                    	// shown as blank text.
			                    	nameTv.setText(TextUtils.isEmpty(orderDetails.getName()) ? "" : orderDetails.getName());
			                    	telephoneTv.setText(TextUtils.isEmpty(orderDetails.getTelephone()) ? "" : orderDetails.getTelephone());
			                    	addressTv.setText(TextUtils.isEmpty(orderDetails.getAddress()) ? "" : orderDetails.getAddress());
			                    	StringBuilder invoiceStr=new StringBuilder();
			                    	// The text is built as a type prefix (person or company), then
			                    	// the title, then an invoiceArray entry. invoiceID counts from
			                    	// 1 and 0 means no entry, so for example invoiceID 2 selects
			                    	// invoiceArray[1].
			                    	invoiceStr.append((orderDetails.getInvoiceType()==NewInvoiceActivity.INVOICE_TYPE_PERSON ? "个人-" : "公司-")+orderDetails.getInvoiceTitle()+"-"
			                    			+ (orderDetails.getInvoiceID()!=0 ? getResources().getStringArray(R.array.invoiceArray)[orderDetails.getInvoiceID()-1] : ""));
			                    	invoiceTv.setText(invoiceStr.toString());
			                    }
			                });
		                } else {
		                	runOnUiThread(new Runnable() {
			                    @Override
			                    public void run() {
			                    	Toast.makeText(mContext, "获取订单详情失败！", Toast.LENGTH_LONG).show();
			                    }
			                });
		                }
		            }
		            // Reached on every path of the worker, so the dialog shown at the start is
		            // always closed.
		            CustomDialogUtil.dismissDialog();
	            }
	        }.start();
	    }
	@Override
	public void onClick(View v) {
		v.getId();
	}
}

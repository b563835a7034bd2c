/*
 * Order form for cart items. The cart IDs, freight text and product total arrive as intent extras
 * and are shown in the form. The address and invoice are chosen in child activities, and their
 * results come back through onActivityResult, which also works out the freight. After a
 * confirmation dialog, the order is posted on a worker thread. A success opens the unpaid-order
 * list and closes this form. A failure shows a toast. In every case the loading dialog is
 * dismissed at the end.
 */
package com.selrovio.doctor.activity;

import android.content.Intent;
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
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.entity.Address;
import com.selrovio.doctor.entity.Invoice;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.ProgressDialogUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.niftymodaldialogeffects.lib.Effectstype;
import com.selrovio.doctor.widget.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import java.util.HashMap;

/**
 * 填写订单
 * 
 */
public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {
	private TextView noAddressTv;
	private RelativeLayout addressRl;
	private LinearLayout addressInfoLl;
	private TextView nameTv;
	private TextView telephoneTv;
	private TextView addressTv;
	private RelativeLayout invoiceRl;
	private TextView balanceTv;
	private TextView totalPriceTv;
	private TextView freightTv;
	private TextView proPriceTv;
	private Button submitBtn;
	private Invoice invoice;
	private TextView invoiceTv;
	/**
	 * Used both to start the child activity and to route its result in onActivityResult.
	 */
	public static final int REQUESTCODE_ADDRESS = 10;
	public static final int REQUESTCODE_INVOICE = 11;
	/**
	 * These initial values are replaced in onCreate. getStringExtra gives null for a missing key,
	 * and paySum falls back to 0.00.
	 */
	private String cartIDList = "";
	private String transitPay = "";
	private double paySum = 0.00;
	/**
	 * Stays null until an address comes back from AddressManagerActivity, and newMedicineOrder
	 * refuses to submit while it is null.
	 */
	private Address address;

	/**
	 * Kept in a field so the dialog's own button listeners can dismiss it.
	 */
	NiftyDialogBuilder niftyDialogBuilder;// 确定对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.cartIDList = getIntent().getStringExtra("cartIDList");
		this.transitPay = getIntent().getStringExtra("transitPay");
		this.paySum = getIntent().getDoubleExtra("paySum", 0.00);
		setContentView(R.layout.activity_submit_order);
		initViews();
	}

	private void initViews() {
		// 配置返回和标题
		CommonUtils.initTitle(this, true, false, false, "填写订单", "", -1);
		this.noAddressTv = findTextViewById(R.id.noAddressTv);
		this.addressRl = findRelativeLayoutById(R.id.addressRl);
		this.addressInfoLl = findLinearLayoutById(R.id.addressInfoLl);
		this.nameTv = findTextViewById(R.id.nameTv);
		this.telephoneTv = findTextViewById(R.id.telephoneTv);
		this.addressTv = findTextViewById(R.id.addressTv);
		this.invoiceRl = findRelativeLayoutById(R.id.invoiceRl);
		this.balanceTv = findTextViewById(R.id.balanceTv);
		this.totalPriceTv = findTextViewById(R.id.totalPriceTv);
		this.freightTv = findTextViewById(R.id.freightTv);
		this.proPriceTv = findTextViewById(R.id.proPriceTv);
		this.submitBtn = findButtonById(R.id.submitBtn);
		this.invoiceTv = findTextViewById(R.id.invoiceTv);
		// Two decimals, so 12.5 shows as "￥12.50". The total shows the same amount, with no
		// freight added.
		this.proPriceTv.setText("￥" + String.format("%.2f", paySum));
		this.totalPriceTv.setText("￥" + String.format("%.2f", paySum));
		// Shown exactly as received or computed, with no formatting.
		this.freightTv.setText("￥" + transitPay);
		this.addressRl.setOnClickListener(this);
		this.invoiceRl.setOnClickListener(this);
		this.submitBtn.setOnClickListener(this);
		// Fills the address block only if an address is already set when the views are built.
		if (this.address != null) {
			this.noAddressTv.setVisibility(View.GONE);
			this.addressInfoLl.setVisibility(View.VISIBLE);
			this.nameTv.setText(TextUtils.isEmpty(this.address.getName()) ? "" : this.address.getName());
			this.telephoneTv.setText(TextUtils.isEmpty(this.address.getTelephone()) ? "" : this.address.getTelephone());
			this.addressTv.setText(TextUtils.isEmpty(this.address.getAddress()) ? "" : this.address.getAddress());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addressRl:
			Intent intent = new Intent(mContext, AddressManagerActivity.class);
			startActivityForResult(intent, REQUESTCODE_ADDRESS);
			break;
		case R.id.invoiceRl:
			Intent invoiceIntent = new Intent(mContext, NewInvoiceActivity.class);
			// Passes the current invoice, which is null until one has been chosen.
			invoiceIntent.putExtra("invoice", invoice);
			startActivityForResult(invoiceIntent, REQUESTCODE_INVOICE);
			break;
		case R.id.submitBtn:
			niftyDialogBuilder = ProgressDialogUtils.showDialog(mContext, Effectstype.Shaking,
					"提交订单", "确定提交订单吗？", "提交", "不提交", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Submits first, then closes the confirmation dialog.
							newMedicineOrder();
							niftyDialogBuilder.dismiss();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							niftyDialogBuilder.dismiss();
						}
					});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results are ignored, so data is only read when the child reported success.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_ADDRESS:
				Address address = (Address) data.getSerializableExtra("address");
				// 默认地址保存
				CommonUtils.saveObject(mContext, "address", address);
				this.address = address;
				this.noAddressTv.setVisibility(View.GONE);
				this.addressInfoLl.setVisibility(View.VISIBLE);
				this.nameTv.setText(TextUtils.isEmpty(address.getName()) ? "" : address.getName());
				this.telephoneTv.setText(TextUtils.isEmpty(address.getTelephone()) ? "" : address.getTelephone());
				this.addressTv.setText(TextUtils.isEmpty(address.getAddress()) ? "" : address.getAddress());
				String locationAddress =  ((BaseApplication) getApplication()).address;
				// Freight rule: totals of 100 or more ship free. Otherwise the charge is 10 when
				// the app's location address starts with the first two characters of the chosen
				// address, and 15 when it does not. For example, paySum 80, address "广东省…" and
				// location "广东…" gives "10". The chosen address must have at least two characters,
				// or substring throws, and the location address must be non-null.
				if(paySum >= 100){
					transitPay = "0";
				} else{
					if(locationAddress.startsWith(address.getAddress().substring(0, 2))){
						transitPay = "10";
					} else{
						transitPay = "15";
					}
				}
				this.freightTv.setText("￥" + transitPay);
				break;
			case REQUESTCODE_INVOICE:
				invoice = (Invoice) data.getSerializableExtra("invoice");
				// Shows "不需要发票" when no invoice came back. Otherwise it shows "个人-" for type 1 or
				// "公司-" for any other type, then the title, then an entry of invoiceArray.
				// invoiceID is 1-based, so ID 2 picks the second entry.
				this.invoiceTv
						.setText(invoice == null ? "不需要发票" : (invoice.getInvoiceType() == 1 ? "个人-" : "公司-")
								+ invoice.getInvoiceTitle() + "-"
								+ getResources().getStringArray(R.array.invoiceArray)[invoice.getInvoiceID() - 1]);
				break;
			}
		}
	}

	/**
	 * 提交药品订单
	 */
	private void newMedicineOrder() {
		// 判断地址是否为空
		if (address == null) {
			// No request is made without an address.
			Toast.makeText(mContext, "请选择收货地址！", Toast.LENGTH_LONG).show();
		} else {
			// Shown here on the UI thread and dismissed at the end of the worker thread, whatever
			// the outcome.
			CustomDialogUtil.showDialog(mContext);
			new Thread() {
				public void run() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("cartIDList", cartIDList);
					// Invoice fields are sent only when an invoice has been chosen.
					if (invoice != null) {
						params.put("invoiceTitle", invoice.getInvoiceTitle());
						params.put("invoiceType", invoice.getInvoiceType());
						params.put("invoiceID", invoice.getInvoiceID());
					}
					// Sent as a two-decimal string, matching what the form shows.
					params.put("paySum", String.format("%.2f", paySum));	
					params.put("transitPay", transitPay);
					params.put("addressID", address.getId());
					String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_NEWSMEDICHINEORDER, params);
					// An empty response shows no message and only dismisses the loading dialog.
					if (!TextUtils.isEmpty(respond)) {
						Result result = JSONUtils.fromJson(respond, Result.class);
						// Code 0 is the only value treated as success. Any other code, or an
						// unparsable body, shows the failure toast.
						if (result != null && result.getCode() == 0) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent(mContext, OrderListActivity.class);
									intent.putExtra(OrderListActivity.EXTRA_TITLE, "待付款订单");
									intent.putExtra(OrderListActivity.EXTRA_STATUS, OrderAdapter.ORDER_STATUS_UNPAY);
									startActivity(intent);
									// Finishing removes the submitted form from the back stack.
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(mContext, "订单提交失败!", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
					CustomDialogUtil.dismissDialog();
				}
			}.start();
		}
	}
}

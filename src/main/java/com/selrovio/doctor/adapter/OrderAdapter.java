/*
 * Shows medicine orders, one row per Order, with its status, totals, medicines and the action
 * buttons that fit its status. getView reuses rows through ViewHolder and hands each one to
 * bindView. bindView fills the texts, nests a MedichineAdapter for the order's medicines and
 * rewires every button for the current order. The pay, comment, logistics and detail actions start
 * other activities with the order or its ID. The return and receive buttons call
 * setMedicineOrderStatus, which posts the new status on a background thread and, on success, asks
 * the hosting OrderListActivity to reload its orders.
 */
package com.selrovio.doctor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.selrovio.doctor.R;
import com.selrovio.doctor.activity.LogisticsActivity;
import com.selrovio.doctor.activity.OrderListActivity;
import com.selrovio.doctor.activity.OrderPublishCommentActivity;
import com.selrovio.doctor.activity.OrderdetailsActivity;
import com.selrovio.doctor.activity.PayActivity;
import com.selrovio.doctor.entity.Medichine;
import com.selrovio.doctor.entity.Order;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderAdapter extends BaseAdapter{

	/**
	 * Status labels are listed in the order of the 1-based status codes below, so status s is
	 * shown as mStatus[s-1]. Code 7 has a label but no constant.
	 */
	public static final String[] mStatus = {"待付款","等待卖家发货","卖家已发货","待评价","已评价","待退货","已作废"};
	/**
	 * Each code is written as its array index plus one, which keeps it aligned with mStatus.
	 */
	public  static final int ORDER_STATUS_UNPAY   = 0+1;
	public  static final int ORDER_STATUS_UNDELIVER = 1+1;
	public  static final int ORDER_STATUS_UNRECEIVE = 2+1;
	public  static final int ORDER_STATUS_UNCOMMENT = 3+1; 
	public  static final int ORDER_STATUS_COMMENT   = 4+1;
	public  static final int ORDER_STATUS_UNRETURN  = 5+1;  
	
	private Context mContext;
	private ArrayList<Order> orders;
	
	public OrderAdapter(Context mContext, ArrayList<Order> orders) {
		this.mContext = mContext;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Order getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("DefaultLocale") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Order model = getItem(position);
		ViewHolder holder;
		// Only a newly inflated row looks up its views; a recycled row takes the holder saved in
		// its tag. Because of this, all per-order state must be set again in bindView.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_list_item, null);
			holder.orderIdTv = (TextView) convertView.findViewById(R.id.orderIdTv);
			holder.statusTv = (TextView) convertView.findViewById(R.id.statusTv);
			holder.orderInfoTv = (TextView) convertView.findViewById(R.id.orderInfoTv);
			holder.medchineLv = (MyListView) convertView.findViewById(R.id.medchineLv);
			holder.unCommentLl = (LinearLayout) convertView.findViewById(R.id.unCommentLl);
			holder.unPayLl = (LinearLayout) convertView.findViewById(R.id.unPayLl);
			holder.unReceiveLl = (LinearLayout) convertView.findViewById(R.id.unReceiveLl);
			holder.payBtn = (Button) convertView.findViewById(R.id.payBtn);
			holder.commentBtn = (Button) convertView.findViewById(R.id.commentBtn);
			holder.returnBtn = (Button) convertView.findViewById(R.id.returnBtn);
			holder.expressBtn = (Button) convertView.findViewById(R.id.expressBtn);
			holder.receiveBtn = (Button) convertView.findViewById(R.id.receiveBtn);
			holder.createTimeTv = (TextView) convertView.findViewById(R.id.createTimeTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindView(holder,model);
		return convertView;
	}
	
	@SuppressLint("DefaultLocale")
	private void bindView(ViewHolder holder,final Order model) {

		// The status must be between 1 and 7 to index mStatus.
		holder.statusTv.setText(mStatus[model.getStatus()-1]);
		
		// The format string receives the total quantity, the total fee and the transit fee, in
		// that order. The total fee is paySum parsed as a double plus transitPay, rounded to two
		// decimals, so "20" and 5.5 give "25.50". String.format uses the default locale here, so
		// the decimal separator follows the device's locale.
		CommonUtils.setText(holder.orderInfoTv,
				mContext.getString(R.string.fm_text_order), // 格式化文本
				getTotalQuantity(model),
				String.format("%.2f", (Double.parseDouble(model.getPaySum()) + model.getTransitPay())),
				model.getTransitPay());
		
		holder.orderIdTv.setText(TextUtils.isEmpty(model.getOrderID()) ? "" : model.getOrderID());
		
		holder.createTimeTv.setText(TextUtils.isEmpty(model.getCreatTime()) ? "" : model.getCreatTime());
		
		// A new MedichineAdapter is made on every bind, so a recycled row always lists this
		// order's medicines.
		MedichineAdapter medichineAdapter = new MedichineAdapter(model.getMedichine());
		holder.medchineLv.setAdapter(medichineAdapter);
		
		// recycled rows may still show the action bar of a previous order
		holder.unPayLl.setVisibility(View.GONE);
		holder.unReceiveLl.setVisibility(View.GONE);
		holder.unCommentLl.setVisibility(View.GONE);
		// Only unpaid, shipped and awaiting-comment orders show an action bar. Statuses 2, 5, 6
		// and 7 leave all three bars hidden.
		switch (model.getStatus()) {
		case ORDER_STATUS_UNPAY:
			holder.unPayLl.setVisibility(View.VISIBLE);
			break;
		case ORDER_STATUS_UNRECEIVE:
			holder.unReceiveLl.setVisibility(View.VISIBLE);
			break;
		case ORDER_STATUS_UNCOMMENT:
			holder.unCommentLl.setVisibility(View.VISIBLE);
			break;
		}
		
		// Listeners are set on every bind and replace those from the row's previous order, so each
		// click acts on the order now shown.
		holder.payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,PayActivity.class);
				intent.putExtra("orderID", model.getOrderID());  
				intent.putExtra("content", "药品");  
				// The fee is paySum plus transitPay with two decimals, as the row shows it. For
				// example, "12.5" and 3 give "15.50".
				intent.putExtra("fee", String.format("%.2f", (Double.parseDouble(model.getPaySum()) + model.getTransitPay())));
				mContext.startActivity(intent);
			}
		});
		
		holder.returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the server to mark the order as awaiting return, which is status 6.
				setMedicineOrderStatus(model,ORDER_STATUS_UNRETURN);
			}
		});
		
		holder.commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderPublishCommentActivity.class);
				// Passing the Order as an extra requires it to be Serializable or Parcelable.
				intent.putExtra("order", model);
				mContext.startActivity(intent);
			}
		});
		
		holder.expressBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LogisticsActivity.class);
				intent.putExtra("orderID", model.getOrderID());
				mContext.startActivity(intent);
			}
		});
		
		holder.receiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming receipt moves the order to awaiting comment, which is status 4.
				setMedicineOrderStatus(model,ORDER_STATUS_UNCOMMENT);
			}
		});
		
		// Any medicine row opens the details of the whole order; the clicked position is not used.
		holder.medchineLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, OrderdetailsActivity.class);
				intent.putExtra("order", model);
				mContext.startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Sums the quantities of all medicines and returns the total as a string. For example,
	 * quantities 2 and 3 give "5", and an empty list gives "0".
	 */
	private String getTotalQuantity(Order order) {
		int count = 0;
		for (int i = 0; i < order.getMedichine().size(); i++) {
			Medichine medichine = order.getMedichine().get(i);
			count += medichine.getQuantity();
		}
		return "" + count;
	}
	
	/**
	 * Joins the medicine IDs with commas and cuts off the trailing comma, so IDs 7 and 9 give
	 * "7,9".
	 */
	private String getMedichineIds(Order order) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < order.getMedichine().size(); i++) {
			sb.append(order.getMedichine().get(i).getId() + ",");
		}
		return sb.toString().substring(0, sb.toString().length() - 1);
	}
	
	/**
	 * Lists one order's medicines inside the order row, with image, name, price, spec and
	 * quantity. It uses the outer adapter's context to inflate its rows.
	 */
	class MedichineAdapter extends BaseAdapter{
		
		private ArrayList<Medichine> medichines;
		
		public MedichineAdapter(ArrayList<Medichine> medichines){
			this.medichines = medichines;
		}

		@Override
		public int getCount() {
			return medichines.size();
		}

		@Override
		public Medichine getItem(int position) {
			return medichines.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Medichine medichine = getItem(position);
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_list_medichine_item, null);
			
			ImageView proImageIv = (ImageView) convertView.findViewById(R.id.proImageIv);
			TextView proNameTv = (TextView) convertView.findViewById(R.id.proNameTv);
			TextView proPriceTv = (TextView) convertView.findViewById(R.id.proPriceTv);
			TextView proDetailsTv = (TextView) convertView.findViewById(R.id.proDetailsTv);
			TextView quantityTv = (TextView) convertView.findViewById(R.id.quantityTv);
			
			CommonUtils.displayNetworkImage(medichine.getPhotoUrl(),proImageIv);
			proNameTv.setText(TextUtils.isEmpty(medichine.getMedicineName()) ? "" : medichine.getMedicineName());
			// The price is shown as given after a yuan sign, and the quantity follows an "x", as
			// in "x2".
			proPriceTv.setText("￥"+medichine.getPrice());
			proDetailsTv.setText(TextUtils.isEmpty(medichine.getSpec()) ? "" : medichine.getSpec());
			quantityTv.setText("x"+medichine.getQuantity());
			return convertView;
		}
	}
	
	private void setMedicineOrderStatus(final Order order,final int status){
		// The progress dialog is shown on the calling thread before the request runs on a new
		// thread.
		CustomDialogUtil.showDialog(mContext);
		new Thread(){
			
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("orderID", order.getOrderID());
				// The status goes out as a decimal string, so 4 becomes "4".
				params.put("status", "" + status);
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_SETMEDICINEORDERSTATUS, params);
				// An empty response shows no message; only the dialog is closed.
				if (!TextUtils.isEmpty(respond)) {
					final Result result = JSONUtils.fromJson(respond, Result.class);
					// Only a parsed Result with code 0 counts as success. A null parse or any
					// other code shows the failure message.
					if(result != null && result.getCode() == 0){
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((OrderListActivity)mContext).getMedichinesOrderList(false);
								Toast.makeText(mContext, "操作成功！", Toast.LENGTH_LONG).show();
							}
						});
					} else {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "操作失败，请稍后重试！", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				// Reached after either branch of the response check, so the dialog closes whether
				// or not a usable result came back.
				CustomDialogUtil.dismissDialog();
			}
		}.start();
	}
	
	/**
	 * Holds the views found once per inflated order row, so later binds skip findViewById.
	 */
	class ViewHolder{
			
			private TextView orderIdTv;
			private TextView createTimeTv;
			private TextView statusTv;
			private TextView orderInfoTv;
			private MyListView medchineLv;
			private MedichineAdapter medichineAdapter;
			private LinearLayout unCommentLl;
			private LinearLayout unPayLl;
			private LinearLayout unReceiveLl;
			private Button payBtn;
			private Button commentBtn;
			private Button returnBtn;
			private Button expressBtn;
			private Button receiveBtn;
	}
}

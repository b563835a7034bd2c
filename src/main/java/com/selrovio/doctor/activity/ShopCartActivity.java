/*
 * Shows the user's shopping cart as ShopCart groups, each holding a list of items, and lets the
 * user pick items to check out. Every onResume reloads the cart from the server, unticks every
 * item, and shows the sum of price times quantity over all items. Tick changes arrive through
 * priceChanged, which updates both totals and paySum. The check-out button gathers the ids of
 * ticked items and passes them, with paySum, to the order screen.
 */
package com.selrovio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.google.gson.reflect.TypeToken;
import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.CartAdapter;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.entity.ShopCart;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopCartActivity extends BaseActivity implements View.OnClickListener, CartAdapter.OnCheckBoxChangedListener {
	private CartAdapter cartAdapter;
	private MyListView cartLv;
	/**
	 * The adapter holds this same list object, so the list is cleared and refilled in place rather
	 * than replaced.
	 */
	private ArrayList<ShopCart> shopCarts;
	private Result result;
	private CheckBox bottomCbx;
	private TextView totalPriceTv;
	private TextView totalProPriceTv;
	private Button chekInBtn;
	/**
	 * Amount sent to the order screen: the full cart total after a load, then prices[0] after each
	 * priceChanged.
	 */
	private double paySum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_cart);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getCartList();
	}

	/** 初始化view */
	private void initViews() {
		CommonUtils.initTitle(this, true, false, false, "购物车", "",
				-1);

		cartLv = (MyListView) findViewById(R.id.cartLv);
		bottomCbx = findCheckBoxById(R.id.bottomCbx);
		totalPriceTv = findTextViewById(R.id.totalPriceTv);
		totalProPriceTv = findTextViewById(R.id.totalProPriceTv);
		chekInBtn = findButtonById(R.id.chekInBtn);
		chekInBtn.setOnClickListener(this);

		shopCarts = new ArrayList<ShopCart>();
		cartAdapter = new CartAdapter(mContext, shopCarts,
				getResources().getDisplayMetrics().widthPixels * 2 / 3);
		cartLv.setAdapter(cartAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chekInBtn:
			StringBuilder sb = new StringBuilder();
			int transitPay = 0;
			for (int i = 0; i < shopCarts.size(); i++) {
				ShopCart shopCart = shopCarts.get(i);
				for (int j = 0; j < shopCart.getMedicine().size(); j++) {
					ShopCart.Cart cart = shopCart.getMedicine().get(j);
					// Only ticked items are sent to the order screen; the others stay in the cart.
					if (cart.isChecked()) {
						sb.append(cart.getId() + ",");
					}
				}
			}
			// When nothing is ticked the builder is empty, so a toast is shown and the order
			// screen does not open.
			if (TextUtils.isEmpty(sb.toString())) {
				Toast.makeText(mContext, "请先选择要结算的商品!", Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(mContext, SubmitOrderActivity.class);
			// Drops the trailing comma: ids 5 and 9 build "5,9," and are sent as "5,9".
			intent.putExtra("cartIDList", sb.toString().substring(0, sb.toString().length() - 1));
			intent.putExtra("transitPay", "" + transitPay);
			intent.putExtra("paySum", paySum);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 获取购物车列表 */
	private void getCartList() {
		CustomDialogUtil.showDialog(mContext);
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETSHOPINGCART, params);
				if (!TextUtils.isEmpty(respond)) {
					result = JSONUtils.fromJson(respond, Result.class);
					if (result != null && result.getCode() == 0) {
						final ArrayList<ShopCart> shoppingcart = result.getData(new TypeToken<ArrayList<ShopCart>>() {

						});
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Replacing the contents on the UI thread means the adapter never
								// sees a half-filled list.
								shopCarts.clear();
								shopCarts.addAll(shoppingcart);
								double proTotalPrice = 0;

								for (int i = 0; i < shopCarts.size(); i++) {
									ShopCart shopCart = shopCarts.get(i);
									for (int j = 0; j < shopCarts.get(i).getMedicine().size(); j++) {
										// Every item starts unticked after a reload, which is why
										// the ticked total below is shown as 0.0.
										shopCarts.get(i)
												.getMedicine()
												.get(j).setIsChecked(false);
										// Example: items at 12.5 × 2 and 3.0 × 1 add up to 28.0,
										// shown as "￥28.00".
										proTotalPrice += shopCart
												.getMedicine()
												.get(j)
												.getPrice()
												* shopCart
														.getMedicine()
														.get(j)
														.getQuantity();
									}

								}
								 totalPriceTv.setText("￥0.0");
								 totalProPriceTv.setText("￥" +
								 String.format("%.2f", proTotalPrice));
									paySum = proTotalPrice;
								cartAdapter.notifyDataSetChanged();
							}
						});
					}
				}
				CustomDialogUtil.dismissDialog();
			}
		}.start();
	}

	@Override
	public void priceChanged(double[] prices) {
		// prices[0] is the ticked total and also becomes paySum; prices[1] fills the product total
		// line.
		totalPriceTv.setText("￥" + String.format("%.2f", prices[0]));
		totalProPriceTv.setText("￥" + String.format("%.2f", prices[1]));
		paySum = prices[0];
		// The bottom box is ticked whenever the ticked total is above zero and cleared when it is
		// zero.
		if (paySum > 0)
			bottomCbx.setChecked(true);
		else
			bottomCbx.setChecked(false);
	}
}

/*
 * Lists the medicines of one category, named by the "typeId" extra, and loads them ten per page
 * from the server on a worker thread. Later pages are appended when the footer of the
 * pull-to-refresh view is pulled. The page counter and recordCount are shared between
 * getMedichinesList and onFooterRefresh, and together they decide whether another page is
 * requested. Each onResume fetches the shopping cart again and shows the summed item quantity as a
 * badge on the cart icon. The service button slides a popup up over a cover layer, and touching
 * the cover slides it away again.
 */
package com.selrovio.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.google.gson.reflect.TypeToken;
import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.ProductListAdapter;
import com.selrovio.doctor.entity.Medichine;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.entity.ShopCart;
import com.selrovio.doctor.michat.chat.activity.ChatActivity;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchProductActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnFooterRefreshListener {
	private RelativeLayout searchRl, kindRl, orderRl;
	private TextView kindTv, orderTv;
	private View kindBottom, orderBottom;
	private ListView productLv;
	private LinearLayout popLayoutLl, tipsLl, customerserviceLl1;
	private ProductListAdapter productListAdapter;
	/**
	 * Backing list shared with productListAdapter; it is only changed inside UI-thread runnables,
	 * and notifyDataSetChanged follows each change.
	 */
	private ArrayList<Medichine> medichines = new ArrayList<Medichine>();
	private String typeId = "";
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Pages count from 1 and grow by one per load-more; recordCount is the server's total, left at
	 * 0 until a successful response sets it.
	 */
	private int pageSize = 10;
	private int page = 1;
	private int recordCount = 0;
	private LinearLayout serviceLl;
	private ImageView serviceIv, cartIv;
	private View coverLayer;
	private TextView cartCountTv;
	private ArrayList<ShopCart> shopCarts = new ArrayList<ShopCart>();
	/**
	 * Badge value: the sum of item quantities over every cart group, rebuilt by getCartList and
	 * raised by addCartCountTv.
	 */
	int cartCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_product);
		initViews();
		// getStringExtra gives null when the extra is absent, and TextUtils.isEmpty covers both
		// null and "", so no request is sent without a category.
		typeId = getIntent().getStringExtra("typeId");
		if (!TextUtils.isEmpty(typeId)) {
			getMedichinesList(false);
		}
	}

	/**
	 * 初始化view
	 * */
	private void initViews() {
		searchRl = findRelativeLayoutById(R.id.searchRl);
		kindRl = findRelativeLayoutById(R.id.kindRl);
		kindTv = findTextViewById(R.id.kindTv);
		kindBottom = findViewById(R.id.kindBottom);
		orderRl = findRelativeLayoutById(R.id.orderRl);
		orderTv = findTextViewById(R.id.orderTv);
		orderBottom = findViewById(R.id.orderBottom);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		productLv = findListViewById(R.id.productLv);
		serviceLl = findLinearLayoutById(R.id.serviceLl);
		serviceIv = findImageViewById(R.id.serviceIv);
		cartIv = findImageViewById(R.id.cartIv);

		coverLayer = findViewById(R.id.coverLayer);
		cartCountTv = findTextViewById(R.id.cartCountTv);

		customerserviceLl1 = findLinearLayoutById(R.id.customerserviceLl1);
		popLayoutLl = findLinearLayoutById(R.id.popLayoutLl);

		findViewById(R.id.backIv).setOnClickListener(this);
		serviceIv.setOnClickListener(this);
		cartIv.setOnClickListener(this);
		findViewById(R.id.tipsLl).setOnClickListener(this);
		coverLayer.setOnTouchListener(this);

		productListAdapter = new ProductListAdapter(mContext, medichines, true);
		productLv.setAdapter(productListAdapter);
		productLv.setOnItemClickListener(this);
		customerserviceLl1.setOnClickListener(this);
		searchRl.setOnClickListener(this);
		// Only footer loading is wired, so the list can be extended here but is never reloaded by
		// a header pull.
		mPullToRefreshView.setEnablePullTorefresh(false);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge is refreshed each time the screen returns to the foreground, for example after
		// the cart screen has changed quantities.
		getCartList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tipsLl:
			Toast.makeText(mContext, "意见反馈！", Toast.LENGTH_LONG).show();
			break;
		case R.id.backIv:
			this.finish();
			break;
		case R.id.searchRl:
			Intent searchIntent = new Intent(mContext, SearchPageActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.customerserviceLl1:
			Intent serviceintent = new Intent(mContext, ChatActivity.class);
			// The chat screen gets a fixed userId extra, and the popup is then slid away so it is
			// closed when the user comes back.
			serviceintent.putExtra("userId", "10000");
			startActivity(serviceintent);

			setPopGone();
			break;
		case R.id.serviceIv:
			setPopVisible();
			break;
		case R.id.cartIv:
			Intent intent = new Intent(mContext, ShopCartActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.coverLayer:
			// The popup is only hidden while it is showing; touches on the cover at other times do
			// nothing.
			if (popLayoutLl.getVisibility() == View.VISIBLE)
				setPopGone();
			break;
		default:
			break;
		}
		// Returning false does not consume the event, so the view's own touch handling still runs.
		return false;
	}

	/**
	 * 获取药品列表
	 * */
	private void getMedichinesList(final boolean isLoadMore) {
		// The page is advanced before the request so the params below ask for the next page; the
		// failure check at the end of run undoes this.
		if (isLoadMore) {
			page++;
		}
		// The dialog is dismissed at the end of run on every path, whether the response is empty,
		// fails to parse or fails.
		CustomDialogUtil.showDialog(mContext);
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("pageSize", "" + pageSize);
				params.put("page", "" + page);
				params.put("typeID", typeId);

				String respond = HttpUtils.jsonStrRequest(
						UrlConstants.URL_GETMEDICHINELIST, params);
				Result result = null;
				if (!TextUtils.isEmpty(respond)) {
					result = JSONUtils.fromJson(respond, Result.class);
					// Only code 0 counts as success; any other code or unparsable JSON leaves the
					// list unchanged.
					if (result != null && result.getCode() == 0) {
						// Saved for the end-of-data test in onFooterRefresh.
						recordCount = result.getRecordCount();
						final ArrayList<Medichine> data = result
								.getData(new TypeToken<ArrayList<Medichine>>() {
								});
						// The list and its adapter change together on the UI thread, not this worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A first load replaces the list, while a load-more appends to it.
								if (!isLoadMore)
									medichines.clear();
								medichines.addAll(data);
								productListAdapter.notifyDataSetChanged();
							}
						});
					}
				}
				// A failed load-more goes back a page, so the next pull asks for the same page again.
				if (isLoadMore && (result == null || result.getCode() != 0))
					page--;
				CustomDialogUtil.dismissDialog();
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mContext, ProductDeatilsActivity.class);
		// position is used directly as an index into medichines, the same list the adapter draws.
		intent.putExtra("id", medichines.get(position).getId());
		intent.putExtra("proName", medichines.get(position).getMedicineName());
		intent.putExtra("proPrice", "" + medichines.get(position).getPrice());
		intent.putExtra("isValid", medichines.get(position).getIsValid());
		startActivity(intent);
	}

	/**
	 * The cover is shown first so it can catch outside touches, and then the popup slides up from
	 * the bottom.
	 */
	private void setPopVisible() {
		coverLayer.setVisibility(View.VISIBLE);
		popLayoutLl.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.pop_from_bottom);
		popLayoutLl.startAnimation(anim);
	}

	private void setPopGone() {
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.pop_to_bottom);
		popLayoutLl.startAnimation(anim);
		// Both views stay visible while the popup slides down and are set GONE only when the
		// animation ends, so the slide is actually seen.
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				popLayoutLl.setVisibility(View.GONE);
				coverLayer.setVisibility(View.GONE);
			}
		});
	}

	/** 获取购物车列表 */
	private void getCartList() {
		// The cart is requested with no parameters; on an empty or failed response the badge keeps
		// its old value.
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				String respond = HttpUtils.jsonStrRequest(
						UrlConstants.URL_GETSHOPINGCART, params);
				if (!TextUtils.isEmpty(respond)) {
					Result result = JSONUtils.fromJson(respond, Result.class);
					if (result != null && result.getCode() == 0) {
						// shopCarts is rebuilt here on the worker thread and then read by the UI
						// runnable below.
						shopCarts.clear();
						ArrayList<ShopCart> shoppingcart = result
								.getData(new TypeToken<ArrayList<ShopCart>>() {

								});
						shopCarts.addAll(shoppingcart);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The total is recomputed from zero each time; for example, one
								// group with quantities 2 and 3 and another with 1 give 6.
								cartCount = 0;
								for (int i = 0; i < shopCarts.size(); i++) {
									ShopCart shopCart = shopCarts.get(i);
									for (int j = 0; j < shopCart.getMedicine()
											.size(); j++) {
										cartCount += shopCart.getMedicine()
												.get(j).getQuantity();
									}
								}
								// The badge is hidden when the cart holds nothing.
								if (cartCount > 0) {
									cartCountTv.setText("" + cartCount);
									cartCountTv.setVisibility(View.VISIBLE);
								} else {
									cartCountTv.setVisibility(View.GONE);
								}
							}
						});
					}
				}
			}
		}.start();
	}

	/** 购物车数量加1并显示 */
	public void addCartCountTv() {
		// Raises the badge by one locally without a request; the next getCartList on resume
		// replaces it with the server total.
		cartCount++;
		cartCountTv.setText("" + cartCount);
		cartCountTv.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:

				String queryID = data.getStringExtra("queryID");

				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The one-second delay keeps the footer spinner on screen before the decision is made;
		// onFooterRefreshComplete runs right after a request is started, not when it finishes.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example with pageSize 10 and recordCount 25: at pages 1 and 2, 25 is above 10
				// and 20, so a page is loaded; at page 3, 25 <= 30, so the toast shows and
				// load-more is switched off. A recordCount of 0 always loads.
				if (recordCount != 0 && recordCount <= page * pageSize) {
					Toast.makeText(mContext, "没有更多数据！",
							Toast.LENGTH_LONG).show();
					mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);

				} else {
					getMedichinesList(true);
				}
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
}

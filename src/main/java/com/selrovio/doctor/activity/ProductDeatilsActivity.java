/*
 * Shows one product's detail page: it reads the product id, name, price and sale state from the
 * launching Intent, fills the title and price at once, then starts three background requests for
 * the product detail, its reviews and the current cart. Each request runs on its own Thread and
 * posts its results back with runOnUiThread, so the views and adapters are built in initViews
 * before any request starts. The detail response supplies image URLs, and setAd turns them into an
 * auto-scrolling pager with one indicator dot per page, kept in step by GuidePageChangeListener.
 * cartCount is shared: getCartList sets it from the fetched cart and newShoppingCart adds to it
 * after each successful add.
 */
package com.selrovio.doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.google.gson.reflect.TypeToken;
import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.AdViewPagerAdapter;
import com.selrovio.doctor.adapter.CartMedichineAdapter;
import com.selrovio.doctor.adapter.ProCommentAdapter;
import com.selrovio.doctor.adapter.ProductListAdapter;
import com.selrovio.doctor.entity.MeComment;
import com.selrovio.doctor.entity.MeCommentData;
import com.selrovio.doctor.entity.MeDetail;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.entity.ShopCart;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.AdScrollViewPager;
import com.selrovio.doctor.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductDeatilsActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	
	/**
	 * Keys the caller uses for the name, price and sale-state extras; the product id is read under
	 * the literal key "id" instead.
	 */
	public static final String EXTRA_PRONAME="proName";//商品名称
	public static final String EXTRA_PRICE="proPrice";//商品价格
	public static final String EXTRA_ISVALID="isValid";//商品是否有效
	/**
	 * -1 means no id was passed; it is still sent as "-1" in every request and to
	 * MedicineDetailsActivity.
	 */
	private int medichineId=-1;
	
	private String proName="";
	private String proPrice="";
	/**
	 * Compared with CartMedichineAdapter.PRODUCT_ON_SALE and PRODUCT_OFF_SALE; defaults to 0 when
	 * the extra is absent.
	 */
	private int isValid=0;
	
	private ArrayList<View> pageViews;
	private ImageView imageView;
	/**
	 * Holds one indicator dot per ad page, in the same order as pageViews, so onPageSelected can
	 * use the page position directly as an index.
	 */
	private ImageView[] imageViews;
	
	private AdScrollViewPager adGuidePages;
	//包含广告位图片及点
	private ViewGroup viewGroup;
	
	
	private TextView totalCommentTv;//累计评价
	private TextView goodCommentTv;//商品好评
	private MyListView commentsLv;//评价
	
	private ImageView leftBtn;
	private ImageView rightBtn;
	private ImageView shareBtn;
	private ImageView storeBtn;
	
	private Button addCartBtn;//加入购物车属性
	
	private TextView titleTv;//商品标题
	private TextView priceTv;//商品价格
	private TextView freeDeliveryTv;//包邮
	private TextView info1Tv;//负责人
	private TextView info2Tv;//服务人
	
	/**
	 * Image URLs of the product, appended by the detail request and handed to both setAd and
	 * AdViewPagerAdapter.
	 */
	private ArrayList<String> urls;
	
	private MeDetail meDetail;//药品数据
	private MeCommentData meCommentData;//评论数据
	private ProCommentAdapter proCommentAdapter;
	private ArrayList<MeComment> gList;
	
	/**
	 * Filled with "1" to "50" by initBuyCount; the same array backs the buy-count list and is
	 * indexed by onItemClick.
	 */
	private String[] buyCountStrings = new String[50];//购买数量
	private ListView buyCountLv;
	
	
	/**
	 * Written on the cart request's worker thread and read on the UI thread when summing the badge
	 * count.
	 */
	private ArrayList<ShopCart> shopCarts = new ArrayList<ShopCart>();
	
	private TextView buyCountTv;//购买数量
	private TextView cartCountTv;//购物车
	
	private RelativeLayout commentHeadRl;//评价
	private RelativeLayout cartRl;//跳转购物车
	private RelativeLayout detailsRl;//进入之商品详情
	/**
	 * Total units in the cart as shown on the badge; it is only changed inside runOnUiThread
	 * callbacks.
	 */
	int cartCount=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before initViews because it uses proName, proPrice and isValid to fill
		// and wire the views.
		medichineId = getIntent().getIntExtra("id", -1);
		proName = getIntent().getStringExtra(EXTRA_PRONAME);
		proPrice = getIntent().getStringExtra(EXTRA_PRICE);
		isValid = getIntent().getIntExtra(EXTRA_ISVALID,0);
		setContentView(R.layout.activity_product_details);
		
		// Must come before the three requests, because their UI callbacks write into urls, gList,
		// proCommentAdapter and the text views created here.
		initViews();
		getMedichineDetail();
		getMedichineappraise();
		
		getCartList();
	}
	
	private void initViews() {
		CommonUtils.initTitle(this, true, false, false, "商品详情", "", -1);
		
		adGuidePages = (AdScrollViewPager) findViewById(R.id.adGuidePages);
		leftBtn = findImageViewById(R.id.leftBtn);
		rightBtn = findImageViewById(R.id.rightBtn);
		shareBtn = findImageViewById(R.id.shareBtn);
		storeBtn = findImageViewById(R.id.storeBtn);
		
		titleTv = findTextViewById(R.id.titleTv);
		priceTv = findTextViewById(R.id.priceTv);
		freeDeliveryTv = findTextViewById(R.id.freeDeliveryTv);
		info1Tv = findTextViewById(R.id.info1Tv);
		info2Tv = findTextViewById(R.id.info2Tv);
		totalCommentTv = findTextViewById(R.id.totalCommentTv);
		goodCommentTv = findTextViewById(R.id.goodCommentTv);
		commentsLv = (MyListView) findViewById(R.id.commentsLv);
		addCartBtn = findButtonById(R.id.addCartBtn);
		buyCountTv = findTextViewById(R.id.buyCountTv);
		cartCountTv = findTextViewById(R.id.cartCountTv);
		
		commentHeadRl = findRelativeLayoutById(R.id.commentHeadRl);
		cartRl = findRelativeLayoutById(R.id.cartRl);
		buyCountLv = findListViewById(R.id.buyCountLv);
		detailsRl = findRelativeLayoutById(R.id.detailsRl);
		
		urls = new ArrayList<String>();
		
		gList = new ArrayList<MeComment>();
		proCommentAdapter = new ProCommentAdapter(mContext, gList);
		commentsLv.setAdapter(proCommentAdapter);
		
		// initBuyCount fills buyCountStrings and returns that same array, so list rows 0 to 49
		// show "1" to "50".
		ArrayAdapter<String> buyCountAdapter = new ArrayAdapter<String>(mContext, R.layout.pop_list_item, R.id.wordTv,initBuyCount());
		buyCountLv.setAdapter(buyCountAdapter);
		titleTv.setText(TextUtils.isEmpty(proName)?"":proName);
		// An empty or missing price shows "￥0.00"; otherwise the raw string is prefixed with the
		// currency sign, e.g. "12.5" becomes "￥12.5".
		priceTv.setText(TextUtils.isEmpty(proPrice)?"￥0.00":"￥"+proPrice);
		
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		
		commentHeadRl.setOnClickListener(this);
		cartRl.setOnClickListener(this);
		detailsRl.setOnClickListener(this);
		adGuidePages.setOnClickListener(this);
		// Only a product on sale gets click handling for the quantity picker and the add button;
		// any other state greys the button and leaves it without a listener.
		if(isValid==CartMedichineAdapter.PRODUCT_ON_SALE){
			buyCountTv.setOnClickListener(this);
			addCartBtn.setOnClickListener(this);
			buyCountLv.setOnItemClickListener(this);
		}else{
			addCartBtn.setBackgroundColor(Color.parseColor("#ececec"));
		}
	}

	
	/**
	 * Builds one inflated page per URL, then adds one 10x10 dot per page to viewGroup with the
	 * first dot focused, and starts the pager's automatic scrolling.
	 */
	private void setAd(ArrayList<String> urls,int isValid){
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		for (int i = 0; i < urls.size(); i++) {
			View view = inflater.inflate(R.layout.ad_guide_view_item03, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.feature_guide_2);
			
			CommonUtils.displayNetworkImage(urls.get(i), imageView);
			pageViews.add(view);
		}

		imageViews = new ImageView[pageViews.size()];
		adGuidePages = (AdScrollViewPager) findViewById(R.id.adGuidePages);
		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		// 广告位动态点
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					10, 10);
			params.setMargins(20, 0, 0, 0);
			imageView.setLayoutParams(params);
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.ad_page_indicator_focused);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.ad_page_indicator);
			}
			viewGroup.addView(imageViews[i]);
		}
		// 设置Adapter
		adGuidePages.setAdapter(new AdViewPagerAdapter(mContext, pageViews,urls,isValid));
		// 设置监听器
		adGuidePages.setOnPageChangeListener(new GuidePageChangeListener());
		adGuidePages.startAd(200, 4000);
	}
	
	// 指引页面更改事件监听器
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

			// Focuses the dot at the selected position and resets every other dot, so exactly one
			// dot is focused after each page change.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.ad_page_indicator_focused);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.ad_page_indicator);
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adGuidePages:
			Log.e("adGuidePages", "adGuidePages");
			break;
		case R.id.rightBtn:
			// Example: with 3 pages and item 2 shown, the next item is 0; from item 1 it is 2.
			int currentitem = adGuidePages.getCurrentItem();
			int count = adGuidePages.getAdapter() == null ? 0 : adGuidePages.getAdapter().getCount();
			// After the last page, the pager wraps back to item 0.
			if(currentitem==count-1){
				currentitem = 0;
			}else {
				currentitem+=1;
			}
			adGuidePages.setCurrentItem(currentitem);
			break;
		case R.id.leftBtn:
			// Example: with 3 pages and item 0 shown, the previous item is 2; from item 2 it is 1.
			int currentitem0 = adGuidePages.getCurrentItem();
			int count0 = adGuidePages.getAdapter() == null ? 0 : adGuidePages.getAdapter().getCount();
			// Before the first page, the pager wraps round to the last.
			if(currentitem0==0){
				currentitem0 = count0-1;
			}else {
				currentitem0-=1;
			}
			adGuidePages.setCurrentItem(currentitem0);
			break;
		case R.id.detailsRl:
			Intent intent = new Intent(mContext, MedicineDetailsActivity.class);
			intent.putExtra("medichineId", ""+medichineId);
			startActivity(intent);
			break;
		case R.id.commentHeadRl:
			// Reviews arrive asynchronously, so the tap does nothing until the review request has
			// stored meCommentData.
			if(meCommentData!=null){
				Intent intent1 = new Intent(mContext, ProCommentsActiity.class);
				intent1.putExtra("comment", meCommentData);
				intent1.putExtra("pageType", ProCommentsActiity.PAGE_TYPE_PRO);
				startActivity(intent1);
			}
			break;
		case R.id.addCartBtn:
			// Second guard for the off-sale case, since this button only gets a listener when the
			// product is on sale.
			if(isValid==CartMedichineAdapter.PRODUCT_OFF_SALE){
				Toast.makeText(mContext, "商品已下架！", Toast.LENGTH_SHORT).show();
				return ;
			}
			// The quantity is whatever buyCountTv currently shows, set from the picker list in
			// onItemClick.
			newShoppingCart(""+medichineId,buyCountTv.getText().toString().trim());
			break;
		case R.id.buyCountTv:
			// Toggles the quantity list; picking a row in onItemClick also hides it again.
			if(buyCountLv.getVisibility()==View.GONE){
				buyCountLv.setVisibility(View.VISIBLE);
			}else{
				buyCountLv.setVisibility(View.GONE);
			}
			break;
		case R.id.cartRl:
			Intent cartintent = new Intent(mContext, ShopCartActivity.class);
			startActivity(cartintent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.buyCountLv:
			// position indexes the same array the list adapter shows, e.g. row 0 sets "1" and row
			// 49 sets "50".
			buyCountTv.setText(buyCountStrings[position]);
			buyCountLv.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	private void getMedichineDetail(){
		// The loading dialog opened here is closed at the end of the worker thread whether or not
		// the request succeeds.
		CustomDialogUtil.showDialog(mContext);
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("id", ""+medichineId);
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETMEDICINEDETAIL, paramsMap);
				if(!TextUtils.isEmpty(respond)){
					Result result = JSONUtils.fromJson(respond, Result.class);
					if(result!=null&&result.getCode().intValue()==0){
						// Stored from the worker thread and read in the UI callback below, which
						// copies each image's URL in order into urls before building the pager.
						meDetail = result.getData(MeDetail.class);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								for(int i=0;i<meDetail.getImage().size();i++){
									MeDetail.ImageUrl imageUrl = meDetail.getImage().get(i);
									urls.add(imageUrl.getImageUrl());
								}
								setAd(urls,isValid);
							}
						});
					}
				}
				// Runs after every outcome, including an empty response or a non-zero code, in
				// which case no pager is built.
				CustomDialogUtil.dismissDialog();
			}
		}.start();
		
	}

	/**
	 * 获取评论接口
	 */
	private void getMedichineappraise(){
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("id", ""+medichineId);
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_GETMEDICINEORDERAPPRAISE, paramsMap);
				if(!TextUtils.isEmpty(respond)){
					Result result = JSONUtils.fromJson(respond, Result.class);
					if(result!=null&&result.getCode().intValue()==0){
						meCommentData = result.getData(MeCommentData.class);
						if(meCommentData!=null){
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Appends to gList rather than replacing it; this request is
									// started once, from onCreate.
									gList.addAll(meCommentData.getgList());
									proCommentAdapter.notifyDataSetChanged();
									totalCommentTv.setText("累计评价（"+meCommentData.getAppCount()+"）");
									// With no reviews the rating is shown as 100% instead of
									// dividing by zero; otherwise it is good*100/total, e.g. 9
									// good out of 10 reviews shows 90.
									if(meCommentData.getAppCount()==0){
										goodCommentTv.setText("100%好评");
									}else {
										goodCommentTv.setText(meCommentData.getAppGood()*100/meCommentData.getAppCount()+"%好评");
									}
								}
							});
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * Writes "1" at index 0 up to "50" at index 49 and returns the field itself, not a copy.
	 */
	private String[] initBuyCount(){
		for(int i=1;i<51;i++){
			buyCountStrings[i-1] = ""+i;
		}
		return buyCountStrings;
	}
	
	private void getCartList() {
		new Thread() {

			@Override
			public void run() {

				// The cart request sends no parameters.
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();

				String respond = HttpUtils.jsonStrRequest(
						UrlConstants.URL_GETSHOPINGCART, paramsMap);

				if (!TextUtils.isEmpty(respond)) {

					Result result = JSONUtils.fromJson(respond, Result.class);
					if (result != null && result.getCode().intValue() == 0) {
						// Replaces the previous contents, so repeated calls do not double-count.
						shopCarts.clear();
						shopCarts
								.addAll(result
										.getData(new TypeToken<ArrayList<ShopCart>>() {
										}));

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Reset before summing so the badge reflects only this response;
								// the quantities of every medicine in every cart are added, e.g.
								// carts holding 2+1 and 3 units give 6.
								cartCount=0;
								for (int i = 0; i < shopCarts.size(); i++) {
									ShopCart shopCart = shopCarts.get(i);
									for(int j=0;j<shopCart.getMedicine().size();j++){
										cartCount+=shopCart.getMedicine().get(j).getQuantity();
									}
								}
								cartCountTv.setText(cartCount+"");
								// The badge is only made visible here, never hidden, so an empty
								// cart leaves it in its layout state.
								if (cartCount > 0) {
									cartCountTv.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			}
		}.start();
	}
	
	/**
	 * 新增购物车列表 
	 * @param medicineID
	 * @param quantity
	 */
	private void newShoppingCart(final String medicineID,final String quantity){
		// Shown on the UI thread before the request and dismissed at the end of the worker thread,
		// after either outcome.
		CustomDialogUtil.showDialog(mContext);
		new Thread(){

			@Override
			public void run() {
				
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				// Both values are sent as strings; quantity comes straight from buyCountTv.
				paramsMap.put("medicineID", medicineID);
				paramsMap.put("quantity", quantity);
				String respond = HttpUtils.jsonStrRequest(
						UrlConstants.URL_NEWSHOPINGCART, paramsMap);
				// An empty response shows neither the new count nor the failure toast; only a null
				// result or a non-zero code shows the failure message.
				if (!TextUtils.isEmpty(respond)) {
					Result result = JSONUtils.fromJson(respond,Result.class);
					if (result != null && result.getCode().intValue() == 0) {
						// 更改数据
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								// Adds the quantity just added to the fetched cart total, without
								// reloading the cart. parseInt requires quantity to be a plain
								// integer string, or a NumberFormatException is thrown.
								cartCount+=Integer.parseInt(quantity);
								// Example: a badge of 4 plus a quantity of "3" shows 7.
								cartCountTv.setText(cartCount+"");
								ProductListAdapter.showView(cartCountTv, true);
							}
						});
					} else {
						((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "操作失败!",
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				CustomDialogUtil.dismissDialog();
			}
		}.start();
	}
	

}

/*
 * Lets the user rate each medicine in an order, with one swipeable fragment page per medicine,
 * then submits all the ratings together. onCreate attaches one default Appraise per medicine to
 * the order before the fragments are built, and each fragment gets the order and its own index as
 * arguments. getItemIds is called on every fragment before submitting and on every page change.
 * publishComment then sends the order's appraise list on a background thread and reports the
 * outcome with a toast. A row of dots, one per medicine, marks the selected page.
 */
package com.selrovio.doctor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.FragementViewPagerAdapter;
import com.selrovio.doctor.entity.Order;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.fragment.OrderPublishFragment;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderPublishCommentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private LinearLayout bottomRadioGroupLl;
	private Context mContext;
    private ViewPager viewpager; // android-support-v4中的滑动组件
    private FragmentPagerAdapter orderPublishPageAdapter;
    private ImageView imageView;
    private ImageView[] imageViews;
    private ArrayList<Fragment> fragments;
    private Order order;
    private Result result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		// The intent must carry the order as a Serializable extra under the key order, because
		// everything below reads from it.
		order=(Order)getIntent().getSerializableExtra("order");
		// one default appraise per medicine in the order
		 ArrayList<Order.Appraise> appraises=new ArrayList<Order.Appraise>();
		for(int i=0;i<order.getMedichine().size();i++){
			// Each Appraise is keyed by the medicine id as a string, and list index i matches
			// medicine i, which is also the position given to fragment i.
			appraises.add(order.new Appraise(""+order.getMedichine().get(i).getId(), "", "1", ""));
		}
		// Set before initViews so that the order put into each fragment's arguments already holds
		// the appraise list.
		order.setAppraise(appraises);
		setContentView(R.layout.activity_order_publish_comment);
		initViews();
	}
	private void initViews(){
		  CommonUtils.initTitle(this, true, true, false, "评价商品", "提交",-1);
		  viewpager = (ViewPager) findViewById(R.id.viewpager);
		  bottomRadioGroupLl = (LinearLayout) findViewById(R.id.bottomRadioGroupLl);
		  fragments = new ArrayList<Fragment>();
		  for(int i=0;i<order.getMedichine().size();i++){
			  OrderPublishFragment orderPublishFragment=new OrderPublishFragment();
			  Bundle bundler = new Bundle();
			  bundler.putSerializable("order", order);
			  // The position ties the fragment to one medicine and to the appraise at the same
			  // index.
			  bundler.putInt("position", i);
			  orderPublishFragment.setArguments(bundler);
			  fragments.add(orderPublishFragment);
		  }
		  orderPublishPageAdapter = new FragementViewPagerAdapter(getSupportFragmentManager(), fragments);
		  viewpager.setAdapter(orderPublishPageAdapter);
		  // Keeps up to three pages on each side of the current page alive, so the fragments of a
		  // short order are not destroyed while swiping.
		  viewpager.setOffscreenPageLimit(3);
		  viewpager.setOnPageChangeListener(this);
		  findViewById(R.id.menuTv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					 // Every fragment's getItemIds runs on the UI thread before publishComment
					 // reads the appraise list.
					 for (int i = 0; i < fragments.size(); i++) {
				          OrderPublishFragment orderFragment=(OrderPublishFragment)fragments.get(i);
				          orderFragment.getItemIds();
				        }
					 publishComment();
				}
			});
		  // One 15x15 px dot per medicine with a 20 px left margin; only the first starts focused,
		  // which matches page 0.
		  imageViews=new ImageView[order.getMedichine().size()];
		  for (int i = 0; i < order.getMedichine().size(); i++) {
	            imageView = new ImageView(mContext);
	            android.widget.LinearLayout.LayoutParams lp=new android.widget.LinearLayout.LayoutParams(15, 15);
	            lp.setMargins(20, 0, 0, 0);
	            imageView.setLayoutParams(lp);
	            imageView.setPadding(20, 0, 20, 0);
	            imageViews[i] = imageView;
	            if (i == 0) {
	                imageViews[i].setBackgroundResource(R.drawable.ad_page_indicator_focused);
	            } else {
	                imageViews[i].setBackgroundResource(R.drawable.ad_page_indicator);
	            }
	            bottomRadioGroupLl.addView(imageViews[i]);
	        }
	}
	 /**
	  * Sends the order id and the order's appraise list in one request. A toast reports success or
	  * failure, while an empty response shows no toast. The dialog is dismissed at the end of the
	  * worker either way.
	  */
	 private void publishComment(){
			CustomDialogUtil.showDialog(mContext);
		     new Thread() {
		         public void run() {
		             HashMap<String, Object> params = new HashMap<String, Object>();
			            params.put("orderID", order.getOrderID());
			            params.put("appraise", order.getAppraise());
			            String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_SETMEDICINEORDERAPPRAISE, params);
			            if (!TextUtils.isEmpty(respond)) {
			                result = JSONUtils.fromJson(respond, Result.class);
			                if (result != null && result.getCode() == 0 ) {
			                	runOnUiThread(new Runnable() {
				                    @Override
				                    public void run() {
				                    	Toast.makeText(mContext, "已发表！", Toast.LENGTH_LONG).show();
				                    }
				                });
			                } else {
			                	runOnUiThread(new Runnable() {
				                    @Override
				                    public void run() {
				                    	Toast.makeText(mContext, "未发表，请稍后重试！", Toast.LENGTH_LONG).show();
				                    }
				                });
			                }
			            }
			            CustomDialogUtil.dismissDialog();
		         }
		     }.start();
		    }
		
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// With three pages and position 1 selected, dot 1 ends up focused and dots 0 and 2 are set
		// back to plain.
		for (int i = 0; i < imageViews.length; i++) {
	            imageViews[position].setBackgroundResource(R.drawable.ad_page_indicator_focused);
	            if (position != i) {
	                imageViews[i].setBackgroundResource(R.drawable.ad_page_indicator);
	            }
	     }
		// Runs the same getItemIds pass as the submit button, on every page change.
		for (int i = 0; i < fragments.size(); i++) {
	          OrderPublishFragment orderFragment=(OrderPublishFragment)fragments.get(i);
	          orderFragment.getItemIds();
	        }
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
}

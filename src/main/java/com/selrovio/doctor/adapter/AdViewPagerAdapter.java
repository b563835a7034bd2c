/*
 * Pages a caller-supplied list of prebuilt Views in a ViewPager. When urls is given, each page's
 * image view loads the URL at the same position. A tap on that page opens PictureDisplayActivity
 * with the full list and that index. Without urls, the pages are shown as they are.
 */
package com.selrovio.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.activity.PictureDisplayActivity;
import com.selrovio.doctor.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 广告栏/商品图片的ViewPager适配器
 */
public class AdViewPagerAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<View> pageViews;
	// 商品图片地址,为null时只显示页面(广告栏)
	private ArrayList<String> urls;

	/**
	 * Constructor for plain pages: mContext and urls stay null, so instantiateItem skips image
	 * loading and click handling.
	 */
	public AdViewPagerAdapter(ArrayList<View> pageViews) {
		this.pageViews = pageViews;
	}

	public AdViewPagerAdapter(Context mContext, ArrayList<View> pageViews, ArrayList<String> urls, int isValid) {
		this.mContext = mContext;
		this.pageViews = pageViews;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = pageViews.get(position);
		// urls is indexed by the page position, so it must hold at least as many entries as
		// pageViews.
		if (urls != null) {
			ImageView imageView = (ImageView) view.findViewById(R.id.feature_guide_2);
			CommonUtils.displayNetworkImage(urls.get(position), imageView);
			// 点击图片全屏查看
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PictureDisplayActivity.class);
					intent.putStringArrayListExtra("urls", urls);
					intent.putExtra("defaultIndex", position);
					mContext.startActivity(intent);
				}
			});
		}
		// The same View object is added here and removed in destroyItem, which is why
		// isViewFromObject compares by identity.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

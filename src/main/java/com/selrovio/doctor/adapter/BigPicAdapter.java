/*
 * Builds one full-size ImageView per URL for a ViewPager. Each image loads through CommonUtils
 * when its page is instantiated, and the view is removed when the page is destroyed. The page
 * count equals the size of the URL list.
 */
package com.selrovio.doctor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selrovio.doctor.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 大图浏览适配器
 */
public class BigPicAdapter extends PagerAdapter {

	private Context mContext;
	private ArrayList<String> urls;

	public BigPicAdapter(Context mContext, ArrayList<String> urls) {
		this.mContext = mContext;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		// FIT_CENTER keeps the whole image visible without cropping it.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		CommonUtils.displayNetworkImage(urls.get(position), imageView);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The returned view is the page key, matched by identity in isViewFromObject.
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

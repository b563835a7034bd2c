/*
 * Feeds image URLs to a Gallery as square thumbnails, building a new ImageView on every getView
 * call.
 */
package com.selrovio.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.selrovio.doctor.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 缩略图Gallery适配器
 */
public class SmallPicAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> urls;

	public SmallPicAdapter(Context mContext, ArrayList<String> urls) {
		this.mContext = mContext;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public String getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(mContext);
		// 72 is in dp; multiplying by the screen density gives pixels, e.g. 72 × 2.0 = 144 px on a
		// density-2 screen, truncated to an int.
		int size = (int) (72 * mContext.getResources().getDisplayMetrics().density);
		imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
		// CENTER_CROP fills the square and cuts off the overflow.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		CommonUtils.displayNetworkImage(getItem(position), imageView);
		return imageView;
	}
}

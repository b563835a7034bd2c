/*
 * Renders medicine categories in a grid. Each cell shows the category name and its network image,
 * loaded through CommonUtils.
 */
package com.selrovio.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.entity.MedichineType;
import com.selrovio.doctor.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 商城药品分类Grid适配器
 */
public class ProductGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MedichineType> medichineTypes;

	public ProductGridAdapter(Context mContext, ArrayList<MedichineType> medichineTypes) {
		this.mContext = mContext;
		this.medichineTypes = medichineTypes;
	}

	@Override
	public int getCount() {
		return medichineTypes.size();
	}

	@Override
	public MedichineType getItem(int position) {
		return medichineTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MedichineType model = getItem(position);
		// A fresh cell is inflated on every call and convertView is ignored, so no recycled cell
		// can keep an earlier image or name.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.product_grid_item, null);
		ImageView typeIv = (ImageView) convertView.findViewById(R.id.typeIv);
		TextView typeNameTv = (TextView) convertView.findViewById(R.id.typeNameTv);
		// A null or empty type name shows as blank text.
		typeNameTv.setText(TextUtils.isEmpty(model.getTypeName()) ? "" : model.getTypeName());
		CommonUtils.displayNetworkImage(model.getPhotoUrl(), typeIv);
		return convertView;
	}
}

/*
 * One adapter class serves both panes of an area picker. Built from areas, it shows left-pane rows
 * with the area name, hospital count and an arrow. Built from hospitals with isLeft false, it
 * shows right-pane rows with hospital names. getCount and getItem pick the list by whether areas
 * is null, while getView picks the layout by isLeft. The hospital constructor must therefore
 * receive false, because getView casts every item to Area while isLeft is true.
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
import com.selrovio.doctor.entity.Area;
import com.selrovio.doctor.entity.Hospital;

import java.util.ArrayList;

/**
 * 区域左侧适配器
 * 
 */
public class AreaLeftAdapter extends BaseAdapter {

	/**
	 * Defaults to true, so the areas constructor always renders left-pane rows.
	 */
	private boolean isLeft = true;
	private Context mContext;
	private ArrayList<Area> areas;
	private ArrayList<Hospital> hospitals;

	public AreaLeftAdapter(Context mContext, ArrayList<Area> areas) {
		this.mContext = mContext;
		this.areas = areas;
	}

	public AreaLeftAdapter(Context mContext, ArrayList<Hospital> hospitals, boolean isLeft) {
		this.mContext = mContext;
		this.hospitals = hospitals;
		this.isLeft = isLeft;
	}

	@Override
	public int getCount() {
		// Exactly one of the two lists is set; the other stays null.
		return areas == null ? hospitals.size() : areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas == null ? hospitals.get(position) : areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Area model = null;
		Hospital hospital = null;
		if (isLeft)
			model = (Area) getItem(position);
		else
			hospital = (Hospital) getItem(position);

		// A new row view is inflated on every call.
		View view = null;
		if (isLeft) {
			view = LayoutInflater.from(mContext).inflate(R.layout.area_pop_left_item, null);
			TextView areaNameTv = (android.widget.TextView) view.findViewById(R.id.areaNameTv);
			TextView totalNumTv = (android.widget.TextView) view.findViewById(R.id.totalNumTv);
			ImageView arrow = (android.widget.ImageView) view.findViewById(R.id.arrow);
			areaNameTv.setText(TextUtils.isEmpty(model.getAreaName()) ? "" : model.getAreaName());
			totalNumTv.setText(model.getHospitalCount() + "");
			// The first area row hides its count and arrow.
			if (position == 0) {
				totalNumTv.setVisibility(View.GONE);
				arrow.setVisibility(View.GONE);
			}
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.area_pop_right_item, null);
			TextView areaNameTv = (android.widget.TextView) view.findViewById(R.id.areaNameTv);
			// A null or empty hospital name is shown as blank text.
			areaNameTv.setText(TextUtils.isEmpty(hospital.getHospitalName()) ? "" : hospital.getHospitalName());
		}
		return view;
	}
}

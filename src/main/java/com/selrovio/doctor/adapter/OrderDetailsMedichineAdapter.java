/*
 * Lists the medicines of one order on its details screen, one row per Medichine, with photo, name,
 * price and quantity. getCount and getItem read directly from the list given to the constructor.
 * getView builds a fresh row for each position, ignoring convertView.
 */
package com.selrovio.doctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.entity.Medichine;
import com.selrovio.doctor.widget.circleimage.CircularImage;

import java.util.ArrayList;

public class OrderDetailsMedichineAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<Medichine> medichines;
	
	public OrderDetailsMedichineAdapter(Context mContext,ArrayList<Medichine> medichines) {
		this.mContext = mContext;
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
		Medichine model = getItem(position);
		convertView = LayoutInflater.from(mContext).inflate(R.layout.order_details_medicine_list_item, null);
		CircularImage medicineCi = (CircularImage) convertView.findViewById(R.id.medicineCi);
		TextView medicineNameTv = (TextView) convertView.findViewById(R.id.medicineNameTv);
		TextView medicinePriceTv = (TextView) convertView.findViewById(R.id.medicinePriceTv);
		TextView medicineQuantityTv = (TextView) convertView.findViewById(R.id.medicineQuantityTv);
		
		medicineCi.setImageUrl(model.getPhotoUrl());
		// A null or empty medicine name is shown as blank text.
		medicineNameTv.setText(TextUtils.isEmpty(model.getMedicineName()) ? "" : model.getMedicineName());
		// The price follows a yuan sign and the quantity follows the label "数量", so a quantity of
		// 2 reads "数量2". Both values are concatenated as they are.
		medicinePriceTv.setText("￥" + model.getPrice());
		medicineQuantityTv.setText("数量" + model.getQuantity());
		
		return convertView;
	}
	
	

}

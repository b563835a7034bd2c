/*
 * Lists doctors, one row per Doctor, with photo, name, title, hospital and department. The count
 * and item lookups accept a null list and report zero rows. getView leaves a row's fields unset
 * when no doctor comes back for its position.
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
import com.selrovio.doctor.entity.Doctor;
import com.selrovio.doctor.widget.circleimage.CircularImage;

import java.util.ArrayList;

public class MyDocListAdapter extends BaseAdapter {
	 private Context mContext;
	 private ArrayList<Doctor> doctors;	
	 public MyDocListAdapter(Context mContext,ArrayList<Doctor> doctors){
		 this.mContext = mContext;
		 this.doctors = doctors;
	 }
	@Override
	public int getCount() {
		// A null or empty list yields 0, so the list view asks for no rows.
		return doctors != null && doctors.size() > 0 ? doctors.size() : 0;
	}

	@Override
	public Doctor getItem(int position) {
		// Returns null when the list is null or empty; otherwise the position must be within the
		// list's range.
		return doctors != null && doctors.size() > 0 ? doctors.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Doctor model = getItem(position);
		// The row is inflated anew on every call, so no previous doctor's data can remain on it.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.mydoc_list_item, null);
		CircularImage ci_docPhoto = (CircularImage)convertView.findViewById(R.id.ci_docPhoto);
		TextView tv_docName = (TextView) convertView.findViewById(R.id.tv_docName);
		TextView tv_docLevel = (TextView) convertView.findViewById(R.id.tv_docLevel);
		TextView tv_docHospital = (TextView) convertView.findViewById(R.id.tv_docHospital);
		TextView tv_docDepartment = (TextView) convertView.findViewById(R.id.tv_docDepartment);
		
		// Each text field falls back to an empty string when the doctor's value is null or empty.
		if (model != null) {
			ci_docPhoto.setImageUrl(model.getPhotoUrl());
			tv_docName.setText( TextUtils.isEmpty(model.getUserName())? "" :model.getUserName());
			tv_docLevel.setText(TextUtils.isEmpty(model.getTechnicalTitle()) ? "" :model.getTechnicalTitle());
			tv_docHospital.setText(TextUtils.isEmpty(model.getHospitalName()) ? "" :  model.getHospitalName() );
			tv_docDepartment.setText(TextUtils.isEmpty(model.getDepartmentName()) ? "" :model.getDepartmentName());
			}
		
		return convertView;
	}

}

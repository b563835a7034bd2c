/*
 * Shows recommended doctors in a grid, one cell per Doctor with photo, department, name, title and
 * hospital. A null or empty list gives zero cells. Each call to getView inflates a new cell and
 * ignores convertView, and it hides the cell's horizontal line when the cell is last and the count
 * is odd.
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

/**
 * @描述: 首页推荐医生GridView适配器
 */
public class RecommendDocGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Doctor> doctors;

	public RecommendDocGridAdapter(Context context, ArrayList<Doctor> list) {
		mContext = context;
		this.doctors = list;
	}

	@Override
	public int getCount() {
		// Returns 0 for a null list as well as for an empty one, so a null list does not throw.
		return doctors != null && doctors.size() > 0 ? doctors.size() : 0;
	}

	@Override
	public Doctor getItem(int position) {
		// Returns null when the list is null or empty; getView then shows the cell without data.
		return doctors != null && doctors.size() > 0 ? doctors.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Doctor model = getItem(position);

		// A fresh layout is inflated each time, so the horizontal line starts visible and never
		// needs resetting for cells that keep it.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_main_recommenddoc, null);

		CircularImage ci_docPhoto = (CircularImage) convertView.findViewById(R.id.ci_docPhoto);
		TextView departmentNameTv = (TextView) convertView.findViewById(R.id.departmentNameTv);
		TextView tv_docName = (TextView) convertView.findViewById(R.id.tv_docName);
		TextView tv_docLevel = (TextView) convertView.findViewById(R.id.tv_docLevel);
		TextView tv_docHospital = (TextView) convertView.findViewById(R.id.tv_docHospital);
		View horizontalLine = convertView.findViewById(R.id.horizontalLine);

		if (model != null) {
			ci_docPhoto.setImageUrl(TextUtils.isEmpty(model.getPhotoUrl()) ? "" : model.getPhotoUrl());
			departmentNameTv.setText(TextUtils.isEmpty(model.getDepartmentName()) ? "" : model.getDepartmentName());
			tv_docName.setText(TextUtils.isEmpty(model.getUserName()) ? "" : model.getUserName());
			tv_docLevel.setText(TextUtils.isEmpty(model.getTechnicalTitle()) ? "" : model.getTechnicalTitle());
			tv_docHospital.setText(TextUtils.isEmpty(model.getHospitalName()) ? "" : model.getHospitalName());
			// Only the last cell of an odd count loses its line: with 5 doctors, position 4
			// matches because 5 % 2 == 1 and 4 == 5 - 1; with 4 doctors, no cell does.
			if (getCount() % 2 == 1 && position == getCount() - 1) {
				horizontalLine.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

}

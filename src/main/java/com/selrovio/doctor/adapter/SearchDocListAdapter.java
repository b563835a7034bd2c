/*
 * Shows doctor search results as a list, one row per Doctor with photo, name, title, hospital,
 * department, recommend index and speciality. getView inflates a new row on every call and ignores
 * convertView, so no row state carries over between positions. Empty text fields are shown as
 * empty strings, while the photo URL goes to CircularImage as it is. The list must not be null,
 * since getCount and getItem use it directly.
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
 * @描述: 搜索医生列表适配器
 */
public class SearchDocListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Kept as passed in; getCount reads its size on each call, so changes show up on the next
	 * refresh.
	 */
	private ArrayList<Doctor> doctors;

	public SearchDocListAdapter(Context mContext, ArrayList<Doctor> doctors) {
		this.mContext = mContext;
		this.doctors = doctors;
	}

	@Override
	public int getCount() {
		return doctors.size();
	}

	@Override
	public Doctor getItem(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids follow list order rather than the doctor.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Doctor model = getItem(position);
		// Inflating every time means a row never shows values left from another doctor, at the
		// cost of a new view per call.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.search_doc_list_item, null);
		CircularImage ci_docPhoto = (CircularImage) convertView.findViewById(R.id.ci_docPhoto);// 头像
		TextView tv_docName = (TextView) convertView.findViewById(R.id.tv_docName);// 姓名
		TextView tv_docLevel = (TextView) convertView.findViewById(R.id.tv_docLevel);// 职称
		TextView tv_docHospital = (TextView) convertView.findViewById(R.id.tv_docHospital);// 医院
		TextView departmentTv = (TextView) convertView.findViewById(R.id.departmentTv);// 科室
		TextView recommendTv = (TextView) convertView.findViewById(R.id.recommendTv);// 推荐指数
		TextView tv_docDeatails = (TextView) convertView.findViewById(R.id.tv_docDeatails);

		// Each text field falls back to an empty string when its value is empty, so the row shows
		// blank text rather than leaving the layout's default.
		tv_docName.setText(TextUtils.isEmpty(model.getUserName()) ? "" : model.getUserName());
		tv_docHospital.setText(TextUtils.isEmpty(model.getHospitalName()) ? "" : model.getHospitalName());
		departmentTv.setText(TextUtils.isEmpty(model.getDepartmentName()) ? "" : model.getDepartmentName());
		recommendTv.setText(TextUtils.isEmpty(model.getRecommendIndex()) ? "" : model.getRecommendIndex());
		departmentTv.setText(TextUtils.isEmpty(model.getDepartmentName()) ? "" : model.getDepartmentName());
		tv_docLevel.setText(TextUtils.isEmpty(model.getTechnicalTitle()) ? "" : model.getTechnicalTitle());
		tv_docDeatails.setText(TextUtils.isEmpty(model.getSpeciality()) ? "" : model.getSpeciality());
		// The photo URL is passed without the empty check used for the text fields.
		ci_docPhoto.setImageUrl(model.getPhotoUrl());
		return convertView;
	}
}

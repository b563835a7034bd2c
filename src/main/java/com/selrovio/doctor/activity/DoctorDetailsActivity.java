/*
 * Displays a doctor's full profile from two Serializable Intent extras: "doctor" supplies photo,
 * name, title, hospital and department, and "details" supplies speciality, education and awards.
 * initViews reads both without null checks, and nothing is fetched from the network; the views are
 * filled once in onCreate.
 */
package com.selrovio.doctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.selrovio.doctor.R;
import com.selrovio.doctor.entity.Doctor;
import com.selrovio.doctor.entity.DoctorDetail;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.widget.circleimage.CircularImage;

public class DoctorDetailsActivity extends BaseActivity {

	private Doctor doctor;
	
	private CircularImage ci_docPhoto;
	private TextView nameTv;
	private TextView techniqueTv;// 职称
	private TextView hospitalTv;
	private TextView departmentNameTv;
	private TextView specifyTv;// 擅长
	private TextView educationTv;// 教育经历
	private TextView awardTv;// 获奖经历
	private DoctorDetail doctorDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_details);
		
		// Both extras are read before initViews, which uses them at once.
		doctor = (Doctor) getIntent().getSerializableExtra("doctor");
		doctorDetail = (DoctorDetail) getIntent().getSerializableExtra("details");
		
		initViews();
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		CommonUtils.initTitle(this, true, false, false, "医生详情", "", -1);
		ci_docPhoto = (CircularImage) findViewById(R.id.ci_docPhoto);
		nameTv = findTextViewById(R.id.nameTv);
		techniqueTv = findTextViewById(R.id.techniqueTv);
		hospitalTv = findTextViewById(R.id.hospitalTv);
		departmentNameTv = findTextViewById(R.id.departmentNameTv);
		specifyTv = findTextViewById(R.id.specifyTv);
		educationTv = findTextViewById(R.id.educationTv);
		awardTv = findTextViewById(R.id.awardTv);
		
		// Unlike the text fields, the photo URL is passed as it is, with no empty-string fallback.
		ci_docPhoto.setImageUrl(doctor.getPhotoUrl());
		nameTv.setText(TextUtils.isEmpty(doctor.getUserName()) ? "" : doctor.getUserName());
		techniqueTv.setText(TextUtils.isEmpty(doctor.getTechnicalTitle()) ? "" : doctor.getTechnicalTitle());
		hospitalTv.setText(TextUtils.isEmpty(doctor.getHospitalName()) ? "" : doctor.getHospitalName());
		departmentNameTv.setText(TextUtils.isEmpty(doctor.getDepartmentName()) ? "" : doctor.getDepartmentName());
		// Speciality is taken from the detail object rather than the Doctor, matching what
		// DocInfoActivity shows once its detail loads.
		specifyTv.setText(TextUtils.isEmpty(doctorDetail.getSpeciality()) ? "" : doctorDetail.getSpeciality());
		educationTv.setText(TextUtils.isEmpty(doctorDetail.getEducation()) ? "" : doctorDetail.getEducation());
		awardTv.setText(TextUtils.isEmpty(doctorDetail.getAward()) ? "" : doctorDetail.getAward());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
}

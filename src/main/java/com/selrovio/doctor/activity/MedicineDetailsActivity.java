/*
 * Loads one medicine's details from the server by id and shows them in eight text views. onCreate
 * reads the id from the launching intent, binds the views, then starts the request. The request
 * runs on a background thread while a progress dialog is shown. When the server answers with code
 * 0, the parsed detail is stored in a field and displayed on the UI thread. The dialog is
 * dismissed whatever the outcome.
 */
package com.selrovio.doctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.custom.dialog.CustomDialogUtil;
import com.selrovio.doctor.R;
import com.selrovio.doctor.entity.MedicineITDetail;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;

import java.util.HashMap;

/**
 * 药品详情
 */
public class MedicineDetailsActivity extends BaseActivity {
	
	private MedicineITDetail medicineITDetail;
	private TextView medicineNameTv;
	private TextView brandNameTv;
	private TextView specTv;
	private TextView weightTv;
	private TextView originTv;
	private TextView producerTv;
	private TextView addressTv;
	private TextView liicenseNumberTv;
	/**
	 * Replaced in onCreate by the "medichineId" intent extra and sent as the request's "id"
	 * parameter.
	 */
	private String medichineId = "";
	private Result result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine_details);
		medichineId = getIntent().getStringExtra("medichineId");
		// initViews must run before the request starts, because setUi dereferences every view
		// field it assigns.
		initViews();
		getMedichineDetail();
	}

	private void initViews() {
		CommonUtils.initTitle(this, true, false, false, "药品详情", "", -1);
		medicineNameTv = findTextViewById(R.id.medicineNameTv);
		brandNameTv = findTextViewById(R.id.brandNameTv);
		specTv = findTextViewById(R.id.specTv);
		weightTv = findTextViewById(R.id.weightTv);
		originTv = findTextViewById(R.id.originTv);
		producerTv = findTextViewById(R.id.producerTv);
		addressTv = findTextViewById(R.id.addressTv);
		liicenseNumberTv = findTextViewById(R.id.liicenseNumberTv);

	}
	private void getMedichineDetail() {
		// Shown on the UI thread before the worker starts; the worker dismisses it at the end of
		// run on every path, success or not.
		CustomDialogUtil.showDialog(mContext);
		new Thread() {
			public void run() {
				// 初始化参数
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("id", "" + medichineId);
				String respond = HttpUtils.jsonStrRequest(
						UrlConstants.URL_GETMEDICINEITDETAIL, params);
				// An empty response, JSON that parses to null, or a non-zero code all skip
				// display, so the views keep their layout contents and only the dialog is
				// dismissed.
				if (!TextUtils.isEmpty(respond)) {
					result = JSONUtils.fromJson(respond, Result.class);
					if (result != null) {
						if (result.getCode() == 0) {
							// Assigned before the runnable is posted, so setUi reads the fresh
							// detail.
							medicineITDetail = result
									.getData(MedicineITDetail.class);
							// Views may only be changed on the UI thread, so the display step is
							// posted there rather than run on this worker.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									setUi();
								}
							});

						}
					}

				}
				CustomDialogUtil.dismissDialog();

			};
		}.start();
	}
	private void setUi() {
		// TextUtils.isEmpty is true for both null and "", so a missing field shows as an empty
		// string; the same rule applies to all eight fields.
		medicineNameTv.setText(TextUtils.isEmpty(medicineITDetail
				.getMedicineName()) ? "" : medicineITDetail.getMedicineName());
		brandNameTv.setText(TextUtils.isEmpty(medicineITDetail
				.getBrandName()) ? "" : medicineITDetail.getBrandName());
		specTv.setText(TextUtils.isEmpty(medicineITDetail
				.getSpec()) ? "" : medicineITDetail.getSpec());
		weightTv.setText(TextUtils.isEmpty(medicineITDetail
				.getWeight()) ? "" : medicineITDetail.getWeight());
		originTv.setText(TextUtils.isEmpty(medicineITDetail
				.getOrigin()) ? "" : medicineITDetail.getOrigin());
		producerTv.setText(TextUtils.isEmpty(medicineITDetail
				.getProducer()) ? "" : medicineITDetail.getProducer());
		addressTv.setText(TextUtils.isEmpty(medicineITDetail
				.getAddress()) ? "" : medicineITDetail.getAddress());
		liicenseNumberTv.setText(TextUtils.isEmpty(medicineITDetail
				.getLiicenseNumber()) ? "" : medicineITDetail.getLiicenseNumber());
	}
}

/*
 * Collects feedback text, an optional picture and a phone number, and posts them to the server.
 * Picking a picture opens ChoicePicActivity. The returned file is Base64-encoded and uploaded at
 * once, and the address the server sends back is kept in url. That address is sent later as imgUrl
 * with the feedback. Background threads report through mHandler: message 0 means submitted and
 * closes the screen, 1 means submit failed, 4 shows the uploaded bitmap, and 5 means the upload
 * failed.
 */
package com.selrovio.doctor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.selrovio.doctor.R;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.ImageUtil;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;

import java.util.HashMap;

/**
 * 意见
 * 
 */
public class TipsActivity extends BaseActivity {

	private EditText tipsEt;
	private ImageView addPicIv;
	private EditText phoneEt;
	private Button submitBtn;
	private TextView leftCountTv;
	private Handler mHandler;
	/**
	 * Decoded on the UI thread when a picture returns, but only displayed once the upload succeeds
	 * (message 4).
	 */
	private Bitmap bm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips);
		initViews();
		// Built after initViews because the case-4 branch uses addPicIv.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, "意见已提交！", Toast.LENGTH_LONG).show();
					// Successful submission closes the screen.
					finish();
					break;
				case 1:
					Toast.makeText(mContext, "意见提交失败，请稍后重试！", Toast.LENGTH_LONG)
							.show();
					break;
				case 5:
					Toast.makeText(mContext, "网络异常！", Toast.LENGTH_LONG).show();
					break;
				case 4:
					addPicIv.setImageBitmap(bm);
					break;
				}
			}
		};
	}

	private void initViews() {
		CommonUtils.initTitle(this, true, false, false, "意见", "", -1);
		tipsEt = findEditTextById(R.id.tipsEt);
		addPicIv = findImageViewById(R.id.addPicIv);
		phoneEt = findEditTextById(R.id.phoneEt);
		submitBtn = findButtonById(R.id.submitBtn);
		leftCountTv = findTextViewById(R.id.leftCountTv);

		// Pre-fills the phone field with the number saved in preferences, or an empty string when
		// none is saved.
		phoneEt.setText(BaseApplication.mSpf.getString("user_telephone", ""));

		tipsEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts down from 500. For example, 120 typed characters show 380.
				leftCountTv.setText("(还可以输入" + (500 - s.length()) + "个字)");
			}
		});
	}

	/**
	 * 提交
	 * 
	 * @param view
	 */
	public void submit(View view) {
		setFeedbackInfo();
	}

	/**
	 * 选择图片
	 * 
	 * @param view
	 */
	public void choosePic(View view) {
		Intent intent = new Intent(mContext, ChoicePicActivity.class);
		intent.putExtra("width", 1);
		// Request code 10 is the case onActivityResult handles.
		startActivityForResult(intent, 10);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks leave the image unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				String photoPath = data.getStringExtra("photo_path");
				bm = ImageUtil.getBitmap(photoPath);
				byte[] buffer = ImageUtil.Bitmap2Bytes(bm);
				// Base64.DEFAULT inserts line breaks into the encoded text.
				String imageData = Base64
						.encodeToString(buffer, 0, buffer.length, Base64.DEFAULT);
				// The suffix is the text after the last dot, so "a/b.jpg" gives "jpg". Without a
				// dot, lastIndexOf returns -1 and the whole path is used.
				uploadImage(photoPath.substring(photoPath.lastIndexOf(".") + 1),
						imageData);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Empty until an upload succeeds, so feedback sent without a picture carries an empty imgUrl.
	 */
	String url = "";

	/**
	 * 图片上传
	 */
	private void uploadImage(final String suffix, final String imgData) {
		CustomDialogUtil.showDialog(mContext);
		new Thread() {
			public void run() {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("suffix", suffix);
				params.put("userType", "1");
				String respond = HttpUtils.httpPost(UrlConstants.URL_IMAGESAVE,
						JSONUtils.getJsonParam(params), imgData, mHandler);
				if (respond != null) {
					Result result = JSONUtils.fromJson(respond, Result.class);
					if (result != null && result.getCode() == 0) {
						url = result.getData();
						mHandler.sendEmptyMessage(4);
					} else {
						// A response with a non-zero code is reported the same way as no response.
						mHandler.sendEmptyMessage(5);
					}
				} else {
					mHandler.sendEmptyMessage(5);
				}
				CustomDialogUtil.dismissDialog();
			};
		}.start();

	}

	/**
	 * 设置意见信息
	 */
	private void setFeedbackInfo() {
		// An empty phone field falls back to the stored number, which may itself be empty.
		final String telephone = TextUtils.isEmpty(phoneEt.getText()) ? BaseApplication.mSpf.getString("user_telephone", "") : phoneEt.getText().toString();
		final String message = tipsEt.getText().toString();
		// Only an empty message blocks submission; phone and picture are optional.
		if (TextUtils.isEmpty(message)) {
			Toast.makeText(mContext, "请输入意见内容！", Toast.LENGTH_LONG).show();
		} else {
			CustomDialogUtil.showDialog(mContext);
			new Thread() {
				public void run() {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("telephone", telephone);
					params.put("imgUrl", url);
					params.put("userType", "1");
					params.put("message", message);
					String respond = HttpUtils.jsonStrRequest(
							UrlConstants.URL_SETFEEDBACKINFO, params);
					if (respond != null) {
						Result result = JSONUtils.fromJson(respond,
								Result.class);
						if (result != null && result.getCode() == 0) {
							// url is overwritten with the feedback response's data.
							url = result.getData();
							mHandler.sendEmptyMessage(0);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					} else {
						mHandler.sendEmptyMessage(1);
					}
					CustomDialogUtil.dismissDialog();
				};
			}.start();
		}
	}
}

/*
 * Lets the user rate one record and submit the rating. Three radio buttons are kept mutually
 * exclusive by hand; the chosen one sets appResult and swaps the phrase grid to a matching pair of
 * string and id arrays. Tapping a phrase copies it into the input box. The submit view in the
 * title bar sends recordID, the text, appResult and the comma-joined ids of the checked grid items
 * on a worker thread. On result code 0 it shows a toast and closes the screen.
 */
package com.selrovio.doctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.selrovio.doctor.R;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.MyGridView;
import com.selrovio.doctor.widget.circleimage.CircularImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PublishCommentActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private CircularImage photoCi;
	private TextView nameTv;
	private TextView describleTv;
	private TextView goodAtTv;
	private RadioButton veryGoodRbtn, goodRbtn, notGoodRbtn;
	/**
	 * Holds all three buttons so setRadioStatus can uncheck and grey out every button except the
	 * one just chosen.
	 */
	private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
	private MyGridView commonWordsGv;
	private ArrayAdapter commonWordsAdapter;
	private EditText inputEt;
	/**
	 * Comes from the "recordID" intent extra, so it is null when the extra is absent.
	 */
	private String recordID = "";
	private ArrayList<String> commonWords = new ArrayList<String>();
	private Result result;
	// 提交评价的推荐标识：1：非常赞同，2：点赞，3：不推荐
	private String appResult = "1";

	/**
	 * These two resource ids must always point at the same level (1, 2 or 3). getItemIds indexes
	 * the id array by the phrase's grid position.
	 */
	private int commonWordsArrayId = R.array.commonWordsArrayIds1;
	private int commonWordsArrays = R.array.commonWordsArrays1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recordID = getIntent().getStringExtra("recordID");
		setContentView(R.layout.activity_publish_comment);
		initViews();

	}

	private void initViews() {
		CommonUtils.initTitle(this, true, true, false, "评价", "提交", -1);
		photoCi = (CircularImage) findViewById(R.id.photoCi);
		nameTv = findTextViewById(R.id.nameTv);
		describleTv = findTextViewById(R.id.describleTv);
		goodAtTv = findTextViewById(R.id.goodAtTv);
		veryGoodRbtn = findRadioButtonById(R.id.veryGoodRbtn);
		goodRbtn = findRadioButtonById(R.id.goodRbtn);
		notGoodRbtn = findRadioButtonById(R.id.notGoogRbtn);
		commonWordsGv = (MyGridView) findViewById(R.id.commonWordGv);
		inputEt = findEditTextById(R.id.inputEt);

		// 设置常用语的数据
		radioButtons.add(veryGoodRbtn);
		radioButtons.add(goodRbtn);
		radioButtons.add(notGoodRbtn);
		// The initial phrases come from array 1, matching the default appResult of "1".
		commonWords.addAll(Arrays.asList(getResources().getStringArray(commonWordsArrays)));
		commonWordsAdapter = new ArrayAdapter<String>(mContext, R.layout.common_words_gv_item, R.id.wordTv, commonWords);
		commonWordsGv.setAdapter(commonWordsAdapter);
		// 设置GridView的监听事件
		commonWordsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Replaces the whole input text with the tapped phrase rather than appending to
				// it.
				inputEt.setText(((TextView) view).getText().toString());
			}
		});

		// 设置RadioButton的监听
		veryGoodRbtn.setOnCheckedChangeListener(this);
		goodRbtn.setOnCheckedChangeListener(this);
		notGoodRbtn.setOnCheckedChangeListener(this);
		// 设置提交按钮的监听
		findViewById(R.id.menuTv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				publishComment();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// setRadioStatus unchecks the other buttons, which calls back into this listener with
		// isChecked false. This guard ignores those calls, so only the newly selected button
		// changes state.
		if (isChecked) {
			setRadioStatus(buttonView.getId());
			// 设置不同的常用语
			switch (buttonView.getId()) {
			case R.id.veryGoodRbtn:
				appResult = "1";
				commonWordsArrays = R.array.commonWordsArrays1;
				commonWordsArrayId = R.array.commonWordsArrayIds1;
				break;
			case R.id.goodRbtn:
				appResult = "2";
				commonWordsArrays = R.array.commonWordsArrays2;
				commonWordsArrayId = R.array.commonWordsArrayIds2;
				break;
			case R.id.notGoogRbtn:
				appResult = "3";
				commonWordsArrays = R.array.commonWordsArrays3;
				commonWordsArrayId = R.array.commonWordsArrayIds3;
				break;

			default:
				break;
			}
			// The list is cleared and refilled in place because the adapter holds this same list
			// object. Assigning a new list would leave the grid showing the old phrases.
			commonWords.clear();
			commonWords.addAll(Arrays.asList(getResources().getStringArray(commonWordsArrays)));
			commonWordsAdapter.notifyDataSetChanged();
		}
	}

	// 改变RadioButton得颜色和状态
	private void setRadioStatus(int id) {
		// The button whose id matches gets the highlight colour; every other button is unchecked
		// and given the hint colour.
		for (int i = 0; i < radioButtons.size(); i++) {
			if (radioButtons.get(i).getId() == id) {
				radioButtons.get(i).setTextColor(getResources().getColor(R.color.head_bg_color));
			} else {
				radioButtons.get(i).setChecked(false);
				radioButtons.get(i).setTextColor(getResources().getColor(R.color.hint_text_color));

			}
		}
	}

	// 提交评论
	private void publishComment() {
		// The dialog is shown on the UI thread before the worker starts. The worker closes it
		// after handling the response, including when the response is empty.
		CustomDialogUtil.showDialog(mContext);
		new Thread() {

			@Override
			public void run() {
				HashMap<String, Object> params = new HashMap<>();
				params.put("recordID", recordID);
				params.put("appContent", inputEt.getText().toString());
				params.put("appResult", appResult);
				params.put("itemID", getItemIds());
				String respond = HttpUtils.jsonStrRequest(UrlConstants.URL_SETRECORDAPPRAISE, params);
				// An empty response shows no toast; only the dialog is closed.
				if (!TextUtils.isEmpty(respond)) {
					result = JSONUtils.fromJson(respond, Result.class);
					// Only code 0 counts as published. A non-zero code or JSON that fails to parse
					// shows the retry toast and keeps the screen open.
					if (result != null && result.getCode() == 0) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(mContext, "已发表！", Toast.LENGTH_LONG).show();
								finish();
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(mContext, "未发表，请稍后重试！", Toast.LENGTH_LONG).show();

							}
						});
					}

				}
				CustomDialogUtil.dismissDialog();
			}
		}.start();
	}

	// 获取选中项的id
	private String getItemIds() {
		// Example: with an id array of {11, 12, 13} and grid positions 0 and 2 checked, sb becomes
		// "11,13,".
		int[] ids = getResources().getIntArray(commonWordsArrayId);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < commonWordsGv.getCount(); i++) {
			if (((CheckBox) commonWordsGv.getChildAt(i)).isChecked()) {
				sb.append(ids[i] + ",");
			}
		}
		Log.e("getItemIds", sb.toString());
		// Drops the trailing comma, so "11,13," becomes "11,13". When nothing is checked the
		// result is an empty string.
		return sb.toString().length() > 0 ? sb.toString().substring(0, sb.toString().length() - 1) : "";
	}

}

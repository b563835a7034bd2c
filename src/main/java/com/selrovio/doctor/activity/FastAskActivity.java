/*
 * Lets the user write a question for one of two departments, by typing or by holding a voice
 * button that drives an iFlytek speech recognizer, then posts it to the server. The radio buttons
 * set departmentID and choose which edit box is visible and receives text. The submit item reads
 * that box and sends the department and text on a background thread, finishing the screen on
 * success. Touching voiceRl configures and starts the recognizer; its callbacks show a popup with
 * a volume bar and three staggered blinking lights driven by mRecordLightHandler, and printResult
 * holds result chunks in mIatResults until they end in punctuation.
 */
package com.selrovio.doctor.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialog;
import com.custom.dialog.CustomDialogUtil;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.selrovio.doctor.R;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpUtils;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.JsonParser;
import com.selrovio.doctor.utils.UrlConstants;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FastAskActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
	private CustomDialog customDialog;

	private RadioButton allDepartMentRbt;
	private RadioButton rheumatologyDepartMentRbt;

	private EditText allDepartMentEt;
	private EditText rheumatologyDepartMentEt;

	private RelativeLayout voiceRl;
	private TextView voiceTv;
	private ImageView maiIv;

	/**
	 * Starts at 1, the value onCheckedChanged assigns for allDepartMentRbt; the other button sets
	 * 2, and the number is sent as-is in the submit request.
	 */
	private int departmentID = 1;
	// 引擎类型
	private String mEngineType = "cloud";
	private SpeechRecognizer mIat;// 语音识别对象
	private RecognizerDialog mIatDialog;// 语音识别Dialog
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	private Handler mHandler;

	// 显示语音识别时音量大小的view
	private ImageView mRecordVolume;
	// 三个闪动的小框
	private ImageView mRecordLight_1, mRecordLight_2, mRecordLight_3;
	// 三个小框的动画
	private Animation mRecordLight_1_Animation, mRecordLight_2_Animation, mRecordLight_3_Animation;
	private PopupWindow voicePopWindow;
	// 当前音量
	private int mRecord_Volume = 0;
	/**
	 * Pixel unit for the volume bar height: volumes below 32 map to one to five multiples of it,
	 * while mMAXVolume is used from 32 up.
	 */
	private int mMINVolume;
	private int mMAXVolume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fast_ask_question);
		CommonUtils.initTitle(this, true, true, false, "快速提问", "提交", -1);
		initViews();
		findViewById(R.id.menuTv).setOnClickListener(this);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default:
					;
				}
			}
		};
		// Both the recognizer and the dialog report startup through mInitListener, which toasts
		// any nonzero code.
		mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);
		mIatDialog = new RecognizerDialog(mContext, mInitListener);
		// 最小音量
		mMINVolume = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4.5f, getResources()
						.getDisplayMetrics());
		// The dp values become whole pixels by truncation; at density 2.0, 4.5dp gives 9px and
		// 65dp gives 130px, while at density 1.5, 6.75 truncates to 6px.
		mMAXVolume = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 65f, getResources()
						.getDisplayMetrics());
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		allDepartMentRbt = findRadioButtonById(R.id.allDepartMentRbt);
		rheumatologyDepartMentRbt = findRadioButtonById(R.id.rheumatologyDepartMentRbt);
		allDepartMentEt = findEditTextById(R.id.allDepartMentEt);
		rheumatologyDepartMentEt = findEditTextById(R.id.rheumatologyDepartMentEt);
		voiceRl = findRelativeLayoutById(R.id.voiceRl);
		voiceTv = findTextViewById(R.id.voiceTv);
		maiIv = findImageViewById(R.id.maiIv);

		allDepartMentRbt.setOnCheckedChangeListener(this);
		rheumatologyDepartMentRbt.setOnCheckedChangeListener(this);
		voiceRl.setOnTouchListener(this);
	}

	/**
	 * Called on every touch down just before startListening, so each session starts from cleared
	 * parameters and reapplies engine, JSON result format, language, silence timeouts, punctuation
	 * and the audio dump path.
	 */
	public void setParam() {
		// 清空参数
		mIat.setParameter("params", null);

		// 设置听写引擎
		mIat.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");

		// 设置语言
		String lag = "mandarin";
		// lag is fixed to "mandarin", so the else branch is the one taken: Chinese with the
		// mandarin accent.
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lag);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", "4000");

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mIat.setParameter("vad_eos", "1000");

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", "1");

		// 设置音频保存格式和路径
		mIat.setParameter("audio_format", "wav");
		// Each session writes its audio to the same fixed file under the external storage root.
		mIat.setParameter("asr_audio_path",
				Environment.getExternalStorageDirectory() + "/msc/iat.wav");

		mIat.setParameter("asr_dwa", "0");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any session still running is cancelled before the recognizer is released.
		mIat.cancel();
		mIat.destroy();
	}

	@Override
	protected void onResume() {
		// The page start and end calls use the same name, and onPause ends the page before
		// pausing, keeping each start paired with an end.
		FlowerCollector.onResume(mContext);
		FlowerCollector.onPageStart("renyi");
		super.onResume();
	}

	@Override
	protected void onPause() {
		FlowerCollector.onPageEnd("renyi");
		FlowerCollector.onPause(mContext);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// menuTv is the title bar's submit item, wired to this listener in onCreate.
		case R.id.menuTv:
			String content;
			// Reads the box matching the checked button, which onCheckedChanged keeps as the
			// visible one.
			if (allDepartMentRbt.isChecked()) {
				content = allDepartMentEt.getText().toString();
			} else {
				content = rheumatologyDepartMentEt.getText().toString();
			}
			// TextUtils.isEmpty only rejects null or zero length, so text made of spaces is still
			// submitted.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(mContext, "内容不能为空！", Toast.LENGTH_LONG).show();
				return;
			}
			// Built on the UI thread before the worker starts; final so the anonymous thread can
			// capture it.
			final HashMap<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("departmentID", departmentID);
			paramMap.put("questionDes", content);
			CustomDialogUtil.showDialog(mContext);
			// The request runs off the main thread; each UI change is posted back with
			// runOnUiThread.
			new Thread() {
				public void run() {
					String respond = HttpUtils.jsonStrRequest(
							UrlConstants.URL_SAVEQUESTION, paramMap);
					Result result = JSONUtils.fromJson(respond, Result.class);
					// Only a parsed result with code 0 counts as success; a null result or any
					// other code shows the failure toast and leaves the screen open.
					if (result != null && result.getCode() == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "提问失败！",
										Toast.LENGTH_LONG).show();
							}
						});
					}
					CustomDialogUtil.dismissDialog();
				}
			}.start();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a check event does work, so a button being unchecked leaves the state as set by the
		// one being checked.
		if (isChecked) {
			if (buttonView.getId() == R.id.allDepartMentRbt) {
				departmentID = 1;
				allDepartMentEt.setVisibility(View.VISIBLE);
				rheumatologyDepartMentEt.setVisibility(View.GONE);
			} else {
				rheumatologyDepartMentEt.setVisibility(View.VISIBLE);
				allDepartMentEt.setVisibility(View.GONE);
				departmentID = 2;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Press: reapply parameters, show the pressed look, drop chunks left from an earlier
		// session, then start listening; the popup itself appears later, in onBeginOfSpeech.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
			setParam();
			voiceRl.setBackgroundColor(getResources().getColor(
					R.color.main_tab_gray));
			voiceTv.setTextColor(Color.parseColor("#adaead"));
			maiIv.setImageResource(R.drawable.icon_mai_pressed);
			mIatResults.clear();
			mIat.startListening(mRecognizerListener);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {// 松开
			voiceRl.setBackgroundColor(Color.parseColor("#3cc9ba"));
			voiceTv.setTextColor(Color.parseColor("#ffffff"));
			maiIv.setImageResource(R.drawable.icon_mai_normal);
			if (voicePopWindow != null && voicePopWindow.isShowing())
				voicePopWindow.dismiss();
			mRecordLightHandler.sendEmptyMessage(3);
		}
		// Returning true consumes the press, which keeps the ACTION_UP of the same gesture coming
		// to this view.
		return true;
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.e("renyi", "SpeechRecognizer init() code = " + code);
			// Zero means the engine started; any other code is shown to the user.
			if (code != 0) {
				Toast.makeText(mContext, "初始化失败，错误码：" + code,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 识别监听器。
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			mRecord_Volume = volume;
			Log.e("progress", "volume:" + volume);
			ViewGroup.LayoutParams params = mRecordVolume.getLayoutParams();
			// Bands double in width: volume 5 falls in [4, 8) and gives 3 * mMINVolume, 27px at
			// density 2.0, while 40 gives mMAXVolume; comparing an int with 2.0 or 4.0 gives the
			// same result as comparing with 2 or 4.
			if (mRecord_Volume < 2.0) {
				params.height = mMINVolume;
			} else if (mRecord_Volume >= 2.0 && mRecord_Volume < 4) {
				params.height = mMINVolume * 2;
			} else if (mRecord_Volume >= 4.0 && mRecord_Volume < 8) {
				params.height = mMINVolume * 3;
			} else if (mRecord_Volume >= 8 && mRecord_Volume < 16) {
				params.height = mMINVolume * 4;
			} else if (mRecord_Volume >= 16 && mRecord_Volume < 32) {
				params.height = mMINVolume * 5;
			} else if (mRecord_Volume >= 32) {
				params.height = mMAXVolume;
			}
			Log.e("params.height", "" + params.height);
			mRecordVolume.setLayoutParams(params);
		}

		@Override
		public void onBeginOfSpeech() {
			// A new popup is built for each spoken phrase, and the three lights start 0, 1000 and
			// 2000 ms apart to give a rolling blink.
			showVoicePopWindow();
			mRecordLightHandler.sendEmptyMessageDelayed(0, 0);
			mRecordLightHandler.sendEmptyMessageDelayed(1, 1000);
			mRecordLightHandler.sendEmptyMessageDelayed(2, 2000);

		}

		@Override
		public void onEndOfSpeech() {
			if (voicePopWindow != null && voicePopWindow.isShowing())
				voicePopWindow.dismiss();
			// After speech ends the loading dialog covers the wait for recognition; onResult or
			// onError dismisses it.
			mRecordLightHandler.sendEmptyMessage(3);
			CustomDialogUtil.showDialog(mContext);
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			CustomDialogUtil.dismissDialog();
			// May be called several times per session; isLast is not checked here, and printResult
			// decides when text reaches the edit box.
			printResult(results);
		}

		@Override
		public void onError(SpeechError error) {
			CustomDialogUtil.dismissDialog();
			Toast.makeText(mContext, "请大声说出您的问题!", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	/**
	 * 三个闪动小框的处理Handler
	 */
	Handler mRecordLightHandler = new Handler() {
		// Created at field initialisation on the main thread, so its messages run on the UI
		// thread; what 0 to 2 each show one light with a freshly loaded animation, and 3 stops
		// them.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mRecordLight_1.setVisibility(View.VISIBLE);
				mRecordLight_1_Animation = AnimationUtils.loadAnimation(mContext, R.anim.voice_anim);
				mRecordLight_1.setAnimation(mRecordLight_1_Animation);
				mRecordLight_1_Animation.startNow();
				break;
			case 1:
				mRecordLight_2.setVisibility(View.VISIBLE);
				mRecordLight_2_Animation = AnimationUtils.loadAnimation(mContext, R.anim.voice_anim);
				mRecordLight_2.setAnimation(mRecordLight_2_Animation);
				mRecordLight_2_Animation.startNow();
				break;
			case 2:
				mRecordLight_3.setVisibility(View.VISIBLE);
				mRecordLight_3_Animation = AnimationUtils.loadAnimation(mContext, R.anim.voice_anim);
				mRecordLight_3.setAnimation(mRecordLight_3_Animation);
				mRecordLight_3_Animation.startNow();
				break;
			case 3:
				// Skips a light whose animation was never loaded; once loaded, the field stays
				// set, so later stop messages still reach that view.
				if (mRecordLight_1_Animation != null) {
					mRecordLight_1.clearAnimation();
					mRecordLight_1_Animation.cancel();
					mRecordLight_1.setVisibility(View.GONE);
				}
				if (mRecordLight_2_Animation != null) {
					mRecordLight_2.clearAnimation();
					mRecordLight_2_Animation.cancel();
					mRecordLight_2.setVisibility(View.GONE);
				}
				if (mRecordLight_3_Animation != null) {
					mRecordLight_3.clearAnimation();
					mRecordLight_3_Animation.cancel();
					mRecordLight_3.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * Chunks accumulate by sn and are flushed together; for example, sn 1 with text "我头痛" and sn 2
	 * with "。" join into "我头痛。", which ends in punctuation and is appended, while text without an
	 * ending mark waits for more chunks.
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		// If the JSON cannot be parsed, sn stays null and the chunk is stored under a null key,
		// which HashMap allows.
		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		// LinkedHashMap keeps arrival order, so the chunks not yet in the edit box join in the
		// order they came. A repeated sn replaces its text but keeps its place.
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		// With asr_ptt set to "1" results carry punctuation, and only one of these four full-width
		// marks at the end releases the buffered text.
		if (resultBuffer.toString().endsWith("。")
				|| resultBuffer.toString().endsWith("？")
				|| resultBuffer.toString().endsWith("！")
				|| resultBuffer.toString().endsWith("，")) {
			// The text goes to the box of the checked department, and setSelection puts the cursor
			// after it so the user can keep typing.
			if (allDepartMentRbt.isChecked()) {
				allDepartMentEt.append(resultBuffer.toString());
				allDepartMentEt.setSelection(allDepartMentEt.length());
			} else {
				rheumatologyDepartMentEt.append(resultBuffer.toString());
				rheumatologyDepartMentEt.setSelection(rheumatologyDepartMentEt
						.length());
			}
			// 已加入的结果不再重复加入
			mIatResults.clear();
		}
	}

	/**
	 * 显示PopupWindow
	 */
	private void showVoicePopWindow() {
		// Makes a full-width, half-height popup raised 50px from the bottom edge; each call
		// creates a new window and rebinds the volume bar and light fields to that popup's views.
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		voicePopWindow = new PopupWindow(width, height / 2);

		// 获取自定义布局文件的视图
		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View voice_recognise_view = LayoutInflater.from(mContext).inflate(
				R.layout.popup_voice_recognise, null);

		mRecordVolume = (ImageView) voice_recognise_view
				.findViewById(R.id.voice_recording_volume);
		mRecordLight_1 = (ImageView) voice_recognise_view
				.findViewById(R.id.voice_recordinglight_1);
		mRecordLight_2 = (ImageView) voice_recognise_view
				.findViewById(R.id.voice_recordinglight_2);
		mRecordLight_3 = (ImageView) voice_recognise_view
				.findViewById(R.id.voice_recordinglight_3);

		voicePopWindow.setContentView(voice_recognise_view);
		// 在底部显示
		voicePopWindow.showAtLocation(voiceRl, Gravity.BOTTOM, 0, 50);

		voicePopWindow.setOutsideTouchable(false);
		voicePopWindow.setFocusable(true);
		voicePopWindow.setBackgroundDrawable(new BitmapDrawable());
	}
}

/*
 * Changes the account password in one of two modes chosen by the "isModify" intent extra. When the
 * extra is true, the user proves ownership with a phone number and an SMS code that is generated
 * on the device. When it is false, the user types the current password, which is compared with the
 * saved one. onClick validates the input and hands off to modifyPassword or sendValidate, each of
 * which runs on its own thread. Both threads report back as numbered messages to mHandler, which
 * shows toasts on the UI thread. On success, the saved password is blanked, all activities are
 * closed and the login screen opens.
 */
package com.selrovio.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.selrovio.doctor.R;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.HttpServerApi;
import com.selrovio.doctor.utils.JSONUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改/重置密码
 * 
 */
public class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout rl_username;
	private RelativeLayout rl_currentpassword;
	private LinearLayout codeLl;
	private View view5;
	private EditText et_telephone;
	private EditText et_check;
	private Button bt_check;
	private Button bt_commit;
	private LinearLayout backIv;
	/**
	 * Built in onCreate for 60 seconds ticking every second; started each time a code is requested
	 * and locks the code button while running.
	 */
	private TimeCount time;
	private EditText et_confirmpassword;
	private EditText et_password;
	private EditText et_currentpassword;
	private String telephone;

	private String password;
	private String confirmpassword;

	/**
	 * Stays "" until the first code is generated; isValidate compares the typed code against it.
	 */
	private String validateTemp = "";// 验证码随机生成序列
	/**
	 * Records the number the code was sent to, so a code only passes at commit while the phone
	 * field still holds that same number.
	 */
	private String validatePhone;// 收到验证码的号码
	private String validateText;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Written by the modifyPassword worker thread and then read by it to decide which message to
	 * send.
	 */
	private Result result;

	private boolean isModify = false;// 判断通过验证码重置密码还是凭当前密码修改

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword);
		// Defaults to false when the extra is absent, which selects the current-password mode.
		isModify = getIntent().getBooleanExtra("isModify", false);
		mContext = this;
		initView();
		setHandler();
		time = new TimeCount(60000, 1000);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		et_confirmpassword = (EditText) findViewById(R.id.et_confirmpassword);
		et_password = (EditText) findViewById(R.id.et_password);
		et_currentpassword = (EditText) findViewById(R.id.et_currentpassword);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		et_check = (EditText) findViewById(R.id.et_check);
		bt_check = (Button) findViewById(R.id.bt_check);
		bt_commit = (Button) findViewById(R.id.bt_commit);
		backIv = (LinearLayout) findViewById(R.id.backIv);
		codeLl=findLinearLayoutById(R.id.codeLl);
		
		rl_username=findRelativeLayoutById(R.id.rl_username);
		rl_currentpassword=findRelativeLayoutById(R.id.rl_currentpassword);
		view5=findViewById(R.id.view5);

		backIv.setOnClickListener(this);
		bt_check.setOnClickListener(this);
		bt_commit.setOnClickListener(this);
		// In current-password mode the phone row, code row and divider are hidden; in code mode
		// only the current-password row is hidden.
		if (!isModify) {
			rl_username.setVisibility(View.GONE);
			codeLl.setVisibility(View.GONE);
			view5.setVisibility(View.GONE);
		}else {
			rl_currentpassword.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置获取验证码和修改密码的回调
	 */
	private void setHandler() {
		// Created in onCreate on the main thread, so handleMessage runs there and may show toasts;
		// the worker threads only post what codes to it.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// 修改成功
					Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
					// 销毁所有activity并重新开启LoginActivity
					((BaseApplication) getApplication()).finishAllActivity();
					// Replaces the saved password with an empty string; commit writes it
					// synchronously before the login screen starts.
					BaseApplication.editor.putString("user_password", "")
							.commit();
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				case 1:
					Toast.makeText(mContext, "该手机号已经注册过", Toast.LENGTH_LONG)
							.show();
					break;
				case 2:
					// Only a non-empty obj is shown, and it is cast to String, so every sender of
					// what 2 must put a String in obj.
					if (msg.obj != null && !"".equals(msg.obj)) {
						Toast.makeText(mContext, (String) msg.obj,
								Toast.LENGTH_LONG).show();
					}
					break;
				case 3:// 注册失败
					Toast.makeText(mContext, "注册失败", Toast.LENGTH_LONG).show();
					break;
				case 4:// 获取验证码成功
					Toast.makeText(mContext, "验证码已经成功下发，请注意查收",
							Toast.LENGTH_LONG).show();
					break;
				case 5:// 获取验证码失败
					Toast.makeText(mContext,
							getString(R.string.send_validate_fail),
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};
	}


	/**
	 * Sends the change through HttpServerApi on a worker thread and reports exactly one message: 0
	 * when the response parses with code 0, otherwise 2 with a failure text.
	 */
	private void modifyPassword(final String username, final String password) {
		CustomDialogUtil.showDialog(mContext);
		new Thread() {
			public void run() {
				String respond = HttpServerApi.modifyPassword(username,
						password);
				if (!TextUtils.isEmpty(respond)) {
					result = JSONUtils.fromJson(respond, Result.class);
					if (result != null) {
						if (result.getCode() == 0) {
							mHandler.sendEmptyMessage(0);
						}
					}

				}
				// This is the exact negation of the success path above, so an empty response,
				// unparsable JSON or a non-zero code each yield message 2 and never message 0.
				if (TextUtils.isEmpty(respond) || result == null || result.getCode() != 0) {
					mHandler.sendMessage(mHandler.obtainMessage(2, "修改失败"));
				}
				CustomDialogUtil.dismissDialog();

			};
		}.start();
	}

	/**
	 * 按钮单击事件
	 */
	@Override
	public void onClick(View v) {
		// Read on every click before the switch, so the code check at commit compares the number
		// currently typed, not the one typed when the code was requested.
		telephone = et_telephone.getText().toString();
		switch (v.getId()) {
		case R.id.backIv:
			finish();
			break;
		case R.id.bt_check:// 获取验证码
			// An empty number and a malformed one get different toasts; either way no code is
			// generated and the countdown does not start.
			if (!isMobileNO(telephone)) {
				if ("".equals(telephone)) {
					Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
				}
				break;
			}
			// Order matters: the new code is generated and the number recorded before sending, so
			// the SMS carries the same code that isValidate later checks.
			getValidateTemp();
			validatePhone = telephone;
			time.start();
			sendValidate(telephone, validateTemp);
			break;
		case R.id.bt_commit:// 提交
			String currentPwd=et_currentpassword.getText().toString().trim();
			password = et_password.getText().toString().trim();
			confirmpassword = et_confirmpassword.getText().toString().trim();
			validateText = et_check.getText().toString().trim();
			// Code mode requires a well-formed phone and a matching code; current-password mode
			// instead compares the trimmed input with the "user_password" preference.
			if (isModify) {
				if (!isMobileNO(telephone)) {
					if ("".equals(telephone)) {
						Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
					}
					break;
				}
				if (!isValidate(validateText)) {
					if ("".equals(validateText)) {
						Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(this, "验证码不正确", Toast.LENGTH_LONG).show();
					}
					break;
				}									
			} else {
				if ("".equals(currentPwd)) {
					Toast.makeText(mContext, "当前密码不能为空", Toast.LENGTH_SHORT)
					.show();
					break;
				}
				if (!currentPwd.equals(BaseApplication.mSpf.getString("user_password", ""))) {
					Toast.makeText(mContext, "当前密码不正确！", Toast.LENGTH_SHORT)
					.show();
					break;
				}
			}
			// The new-password checks below apply in both modes once the mode-specific checks have
			// passed.
			if ("".equals(password)) {
				Toast.makeText(mContext, "新密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if ("".equals(confirmpassword)) {
				Toast.makeText(mContext, "确认新密码不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!password.equals(confirmpassword)) {
				Toast.makeText(mContext, "确认密码与密码不一样", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			// Code mode changes the password for the typed number; current-password mode uses the
			// saved "user_telephone" as the account. At this point confirmpassword equals
			// password.
			if (isModify) {
				modifyPassword(telephone, confirmpassword);
			} else {
				modifyPassword(BaseApplication.mSpf.getString("user_telephone", ""), confirmpassword);
			}
			
			break;
		}
	}

	/**
	 * 获取验证码倒计时
	 * 
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			bt_check.setClickable(true);
			bt_check.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the fraction, e.g. 59400 ms left shows 59; the button stays
			// unclickable until onFinish.
			bt_check.setClickable(false);
			bt_check.setText(millisUntilFinished / 1000 + "秒后再试");
		}
	}

	/**
	 * 生成随机验证码
	 */
	private void getValidateTemp() {
		// nextDouble is in [0,1), so times 9 plus 1 lies in [1,10), and times 100000 truncated
		// lies in 100000..999999, always six digits; e.g. 0.5 gives 5.5 and then 550000.
		int x = (int) ((new SecureRandom().nextDouble() * 9 + 1) * 100000);
		// Only exactly 100000 fails this test; in that case the previous code, or "" before the
		// first request, is kept.
		if (x > 100000) {
			this.validateTemp = String.valueOf(x);
		}
	}
	
	/**
	 * 验证验证码是否正确
	 */
	private Boolean isValidate(String inputCode) {
		// The sole caller passes validateText itself, so this is the empty-input check; before any
		// code is sent, validateTemp is "" and any typed code fails the match below.
		if ("".equals(validateText)) {
			return false;
		}
		// 验证码只对收到它的号码有效
		if (validateTemp.equals(inputCode) && telephone.equals(validatePhone)) {
			return true;
		}
		return false;
	}

	/**
	 * 发送验证码
	 */
	private void sendValidate(String telephone, String validateCode) {
		// The network call must stay off the UI thread; any exception escaping getValidateServer
		// becomes message 2 with the network-error string.
		new Thread() {
			public void run() {
				try {
					getValidateServer(telephone, validateCode);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = getString(R.string.network_anomalies);
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * 通过短信网关下发验证码
	 * 
	 */
	private void getValidateServer(String telephone, String validateCode) {

		// The phone number and code are placed in the query string; the message text around the
		// code is sent as written.
		String uriAPI = "http://sms.example:8080/sms.aspx?action=send&userid=YOUR_USER_ID&account=YOUR_ACCOUNT&password=YOUR_PASSWORD&mobile="
				+ telephone
				+ "&content="
				+ "【安康】 "
				+ validateCode
				+ "（重置密码验证码）。一小时内有效，非本人操作，请忽略。&sendTime=&taskName=验证码验证&checkcontent=1&mobilenumber=1&countnumber=1&telephonenumber=0";
		// HttpPost parses the string as a URI, which rejects raw spaces, so they are
		// percent-encoded; other characters are left unchanged.
		uriAPI = uriAPI.replaceAll(" ", "%20");
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The form body carries one fixed pair; all the data the gateway uses travels in the query
		// string.
		params.add(new BasicNameValuePair("name", "this is post"));

		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			// 显示响应
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				Message msg = new Message();
				msg.what = 4;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 5;
				mHandler.sendMessage(msg);
			}
		} catch (ClientProtocolException e) {
			Message msg = new Message();
			msg.what = 5;
			mHandler.sendMessage(msg);
		} catch (UnsupportedEncodingException e) {
			Message msg = new Message();
			msg.what = 5;
			mHandler.sendMessage(msg);
		} catch (IOException e) {
			Message msg = new Message();
			msg.what = 5;
			mHandler.sendMessage(msg);
		} finally {
			// Runs on every path, releasing the client's connections even when execute throws.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * 手机验证
	 * 
	 * @return
	 */
	public boolean isMobileNO(String mobiles) {
		// The regex requires 1, then one of 3, 5 or 8, then nine digits, eleven digits in all;
		// matches tests the whole string, so "13800000000" passes and "12800000000" fails.
		String telRegex = "[1][358]\\d{9}";
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
}

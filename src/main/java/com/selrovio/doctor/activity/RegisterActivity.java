/*
 * Registers a doctor account in two stages: phone verification, then server and chat-SDK signup. A
 * six-digit code is made on the device, remembered along with the phone it was sent to, and
 * delivered through an SMS HTTP request. A 60-second countdown locks the send button meanwhile.
 * Worker threads report results to mHandler as message codes 0 to 5. Code 0 saves the user name
 * and creates the chat account from the phone plus "1" and the password. A QR scan started with
 * request code 10 fills refereeQQ, which is sent with the registration.
 */
package com.selrovio.doctor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.selrovio.doctor.R;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.utils.HttpServerApi;
import com.selrovio.doctor.utils.JSONUtils;
import com.zbar.lib.CaptureActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_username;
	private EditText et_password;
	private EditText et_telephone;
	private EditText et_referee;
	private EditText et_check;
	private Button bt_check;
	private Button bt_reg;
	private ImageView iv_back, scanIv;
	private Handler mHandler;
	private Context mContext;
	/**
	 * validateTemp starts empty and validatePhone starts null, so isValidate cannot pass until a
	 * code has been sent. refereeQQ stays null unless a scan returns a result.
	 */
	private String validateTemp = "", validatePhone, telephone, validateText, password, chatQQ, userName, refereeQQ;
	private TimeCount time;
	private Result result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mContext = this;
		initView();
		setHandler();
		// Counts down 60000 ms in 1000 ms steps. TimeCount uses this to lock the send button and
		// show the seconds left.
		time = new TimeCount(60000, 1000);

	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		et_referee = (EditText) findViewById(R.id.et_referee);
		et_check = (EditText) findViewById(R.id.et_check);
		bt_check = (Button) findViewById(R.id.bt_check);
		bt_reg = (Button) findViewById(R.id.bt_reg);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		scanIv = findImageViewById(R.id.scanIv);
		iv_back.setOnClickListener(this);
		bt_check.setOnClickListener(this);
		bt_reg.setOnClickListener(this);
		scanIv.setOnClickListener(this);
	}

	/**
	 * 初始化Handler
	 */
	private void setHandler() {
		// Created in onCreate on the main thread, so handleMessage runs there and can show toasts.
		// Codes: 0 registered, 1 phone already used, 2 error text in obj, 3 other server code, 4
		// SMS sent, 5 SMS failed.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, "注册成功", Toast.LENGTH_LONG).show();
					// The user name is saved to preferences before the chat account is created, so
					// it is kept even if the chat signup fails.
					BaseApplication.mSpf.edit().putString("user_name", userName).commit();
					register();
					break;
				case 1:
					Toast.makeText(mContext, "该手机号已经注册过", Toast.LENGTH_LONG).show();
					break;
				case 2:
					// A missing or empty obj falls back to the generic service_data_formal text.
					if (msg.obj == null || "".equals(msg.obj)) {
						Toast.makeText(mContext, getString(R.string.service_data_formal), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
					}
					break;
				case 3:
					Toast.makeText(mContext, "注册失败", Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(mContext, "验证码已经成功下发，请注意查收", Toast.LENGTH_LONG).show();
					break;
				case 5:
					Toast.makeText(mContext, getString(R.string.send_validate_fail), Toast.LENGTH_LONG).show();
					break;
				default:
					Log.i("renyi", "Unhandled msg - " + msg.what);
				}
			}
		};
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Re-read on every click, so isValidate compares against the number typed at the moment of
		// registering. If that number differs from validatePhone, the check fails.
		telephone = et_telephone.getText().toString();
		switch (v.getId()) {
		// 返回
		case R.id.iv_back:
			finish();
			break;
		// 获取验证码
		case R.id.bt_check:
			if (isMobileNO(telephone)) {
				// 获取验证码临时值
				getValidateTemp();
				// 验证码只对收到它的号码有效
				validatePhone = telephone;
				// 开始计算时间
				time.start();
				// 发送验证码
				sendValidate(telephone, validateTemp);
			} else {
				if ("".equals(telephone)) {
					Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
				}
			}
			break;
		// 扫描二维码
		case R.id.scanIv:
			Intent intent = new Intent(mContext, CaptureActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 10);
			break;
		case R.id.bt_reg:
			password = et_password.getText().toString().trim();
			userName = et_username.getText().toString().trim();
			validateText = et_check.getText().toString().trim();
			// Example: phone 13800000000 gives the chat account id 138000000001.
			chatQQ = telephone +"1";

			if (isMobileNO(telephone)) {
				if ("".equals(password)) {
					Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (isValidate(validateText)) {
						setRegisterDoctor(telephone, password, userName, refereeQQ);
					} else {
						if ("".equals(validateText)) {
							Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, "验证码不正确", Toast.LENGTH_LONG).show();
						}
					}
				}
			} else {
				if ("".equals(telephone)) {
					Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a progress dialog and runs the server call on a worker thread. Any exception becomes
	 * message 2 with the network_anomalies text.
	 */
	private void setRegisterDoctor(final String phone, final String pwd, final String name, final String refereeQQ) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在提交注册");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					setRegisterDoctorServer();
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = getString(R.string.network_anomalies);
					mHandler.sendMessage(msg);
				}
				pd.dismiss();
			}
		}.start();
	}

	/**
	 * 注册得服务器的通讯
	 */
	private void setRegisterDoctorServer() {
		// 与服务器交互
		String respond = HttpServerApi.setRegisterDoctor(telephone, password, userName, refereeQQ);
		// Reads the telephone, password, userName and refereeQQ fields set by the last register
		// click. Code 0 maps to message 0, code 1 to message 1, and any other code to message 3. A
		// null response or unparsable JSON maps to message 2.
		if (respond != null) {
			// 从json数据解析结果
			result = JSONUtils.fromJson(respond, Result.class);
			if (result != null) {
				if (result.getCode() == 0) {
					mHandler.sendEmptyMessage(0);
				} else if (result.getCode() == 1) {
					mHandler.sendEmptyMessage(1);
				} else {
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = getString(R.string.network_anomalies);
				mHandler.sendMessage(msg);
			}
		} else {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = getString(R.string.network_anomalies);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 注册环信
	 */
	public void register() {
		// Creates the chat account on a worker thread and posts all UI work back with
		// runOnUiThread. The dialog is dismissed only while the activity is not finishing.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getResources().getString(R.string.Is_the_registered));
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// 调用sdk注册方法
					EMChatManager.getInstance().createAccountOnServer(chatQQ, password);
					runOnUiThread(new Runnable() {
						public void run() {
							if (!isFinishing())
								pd.dismiss();
							// 保存用户名
							BaseApplication.getInstance().setUserName(chatQQ);
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.Registered_successfully), Toast.LENGTH_LONG).show();
							finish();
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (!isFinishing())
								pd.dismiss();
							int errorCode = e.getErrorCode();
							// 根据SDK错误码提示
							if (errorCode == -1001) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1015) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.User_already_exists), Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1021) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.registration_failed_without_permission), Toast.LENGTH_SHORT).show();
							} else if (errorCode == -1025) {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.illegal_user_name), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.Registration_failed) + e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}).start();

	}

	/**
	 * 返回按钮响应事件
	 */
	public void back(View v) {
		// Same effect as the iv_back branch of onClick.
		finish();
	}

	/**
	 * 生成六位随机数
	 */
	private void getValidateTemp() {
		// nextInt(900000) yields 0 to 899999, so x falls between 100000 and 999999 and always has
		// six digits. When x is exactly 100000, validateTemp keeps its previous value.
		int x = 100000 + new SecureRandom().nextInt(900000);
		if (x > 100000) {
			validateTemp = String.valueOf(x);
		}
	}

	/**
	 * 判断输入的验证码
	 */
	private Boolean isValidate(String inputCode) {
		// True only when the input is non-empty, equals the last generated code, and the current
		// phone equals the number that code was sent to.
		Boolean b;
		if ("".equals(inputCode)) {
			b = false;
		} else if (validateTemp.equals(inputCode) && telephone.equals(validatePhone)) {
			b = true;
		} else {
			b = false;
		}
		return b;
	}

	/**
	 * 给指定手机号码发送验证码
	 */
	private void sendValidate(final String telephone, final String validateCode) {
		// Runs the SMS request off the UI thread. Exceptions that escape getValidateServer become
		// message 2.
		new Thread() {
			@Override
			public void run() {
				try {
					getValidateServer(telephone, validateCode);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = getString(R.string.network_anomalies);
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 给服务器发送消息通知服务器发送验证码
	 */
	private void getValidateServer(String telephone, String validateCode) {
		// 创建要请求的资源
		String uriAPI = "http://xtx.telhk.cn:8080/sms.aspx?action=send&userid=YOUR_USER_ID&account=YOUR_ACCOUNT&password=YOUR_PASSWORD&mobile=" + telephone
				+ "&content=【仁医】欢迎注册仁医平台，验证码是：" + validateCode
				+ "&sendTime=&taskName=验证码验证&checkcontent=1&mobilenumber=1&countnumber=1&telephonenumber=0";
		// 创建获取请求的对象
		HttpPost httpRequest = new HttpPost(uriAPI);
		// 存放请求的对象
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The form body carries only this one fixed pair; the phone and code travel in the URL
		// query.
		params.add(new BasicNameValuePair("name", "this is post"));
		HttpResponse httpResponse;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// HTTP 200 sends message 4. Any other status, or any of the three caught exceptions, sends
		// message 5.
		try {
			// 请求的设置
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 发送请求
			httpResponse = httpClient.execute(httpRequest);
			// 判断是否发送或获取请求得到资源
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
			// Runs on success and failure alike, so each call releases the client it created.
			httpClient.getConnectionManager().shutdown();
		}

	}

	/**
	 * onTick locks the send button and shows the whole seconds left, for example 42000 ms left
	 * shows 42. onFinish unlocks it and restores its label.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish()
		{
			bt_check.setClickable(true);
			bt_check.setText("获取验证码");
		}
		@Override
		public void onTick(long millisUntilFinished)
		{
			bt_check.setClickable(false);
			bt_check.setText(millisUntilFinished / 1000 + "秒后再试");
		}
	}

	public boolean isMobileNO(String mobiles) {
		// matches() must cover the whole string: a 1, then 3, 5 or 8, then nine digits, for 11
		// digits in all. For example, 13912345678 passes and 17912345678 fails.
		String telRegex = "[1][358]\\d{9}";
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		}
		else
		{
			return mobiles.matches(telRegex);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the scan started with request code 10 is handled. Characters 4 to 7 of the code are
		// replaced by four asterisks in the display, so "123456789012" shows as "1234****9012". A
		// code of length 8 or less keeps only its first four characters, so "12345" shows as
		// "1234****".
		if(resultCode == RESULT_OK && requestCode == 10){
			refereeQQ = data.getStringExtra("code");
			et_referee.setText(refereeQQ.substring(0,Math.min(4,refereeQQ.length())) + "****"+refereeQQ.substring(Math.min(8,refereeQQ.length()),refereeQQ.length()));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

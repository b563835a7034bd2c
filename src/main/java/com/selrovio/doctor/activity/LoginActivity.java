/*
 * Signs a user in by phone number and password, then signs the same account into the chat service
 * and opens the main screen. A tap on the login button validates the inputs and starts a worker
 * thread that posts the credentials. The parsed reply is kept in the result field, and a code is
 * sent to mHandler, which runs on the UI thread. On code 0 the handler saves the account to shared
 * preferences and calls login. The login callback loads local groups, conversations and
 * placeholder contacts before starting MainActivity.
 */
package com.selrovio.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.selrovio.doctor.R;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.entity.Result;
import com.selrovio.doctor.entity.User;
import com.selrovio.doctor.michat.RenyiHXSDKHelper;
import com.selrovio.doctor.michat.applib.controller.HXSDKHelper;
import com.selrovio.doctor.michat.chat.db.UserDao;
import com.selrovio.doctor.michat.chat.utils.CommonUtils;
import com.selrovio.doctor.utils.HttpServerApi;
import com.selrovio.doctor.utils.ImageLoaderUtil;
import com.selrovio.doctor.utils.JSONUtils;
import com.selrovio.doctor.utils.UrlConstants;
import com.selrovio.doctor.widget.circleimage.CircularImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录页面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "LoginActivity";
	public static final int REQUEST_CODE_SETNICK = 1;
	private EditText et_telephone;
	private EditText et_password;
	private TextView tv_reg;
	private TextView tv_password;
	private Button bt_login;
	/**
	 * Set to true when a login request starts; the chat login's onError only shows its message
	 * while this is set.
	 */
	private boolean progressShow;
	private boolean autoLogin = false;

	/**
	 * Copied from the inputs when login is tapped. The worker thread sends these fields, and
	 * mHandler saves them, rather than the getLogin arguments.
	 */
	private String telephone;
	private String password;

	private Context mContext;
	/**
	 * Parsed server reply. The worker thread writes it before sending code 0, and mHandler reads
	 * it to extract the User.
	 */
	private Result result;

	private CircularImage im_login_photo;
	private String chatQQ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		setContentView(R.layout.activity_login);

		im_login_photo = (CircularImage) findViewById(R.id.im_login_photo);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_reg = (TextView) findViewById(R.id.tv_reg);
		tv_password = (TextView) findViewById(R.id.tv_password);

		im_login_photo.setImageUrl(BaseApplication.mSpf.getString("photo_url",
				""));

		// Prefills the inputs from the values mHandler saved after the last successful login. This
		// runs before the text watcher is attached, so the restored password is not cleared.
		et_telephone
				.setText(BaseApplication.mSpf.getString("user_telephone", ""));
		et_password.setText(BaseApplication.mSpf.getString("user_password", ""));

		tv_reg.setOnClickListener(this);
		tv_password.setOnClickListener(this);

		bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(this);

		et_telephone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit of the phone number clears the password, so a remembered password is
				// not reused for a changed number.
				et_password.setText(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		if (BaseApplication.getInstance().getUserName() != null) {

		}

		// Fetches the saved photo path appended to UrlConstants.PICURL and keeps the decoded
		// bitmap in BaseApplication.userPhoto; load failures are ignored.
		ImageLoaderUtil.getImageLoaderInstance().loadImage(
				UrlConstants.PICURL
						+ BaseApplication.mSpf.getString("photo_url", ""),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						BaseApplication.userPhoto = loadedImage;
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

	}

	/**
	 * Shows the loading dialog and runs getLoginServer off the UI thread because it makes a
	 * blocking network call. Any exception thrown there becomes message 3 with the network error
	 * text. The parameters are not read; getLoginServer uses the fields of the same name.
	 */
	private void getLogin(final String telephone, final String password) {
		CustomDialogUtil.showDialog(mContext);
		progressShow = true;
		new Thread() {
			@Override
			public void run() {
				try {
					LoginActivity.this.getLoginServer();
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = getString(R.string.network_anomalies);
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Sends the stored credentials and maps the reply onto mHandler codes: 0 for success, 1 for an
	 * unknown user, 2 for a wrong password. Code 3 carries the network-error text when the reply
	 * is null or cannot be parsed. On 1, 2 and 3 the dialog is closed here; on 0 it stays up until
	 * the chat login reports back.
	 */
	private void getLoginServer() {
		String respond = HttpServerApi.getLogin(telephone, password);

		if (respond != null) {
			result = JSONUtils.fromJson(respond, Result.class);

			if (result != null) {
				if (result.getCode() == 0) {
					mHandler.sendEmptyMessage(0);
				} else if (result.getCode() == 1) {
					Message msg = new Message();// 用户不存在
					msg.what = 1;
					mHandler.sendMessage(msg);
					CustomDialogUtil.dismissDialog();
				} else if (result.getCode() == 2) {
					Message msg = new Message();// 密码错误
					msg.what = 2;
					mHandler.sendMessage(msg);
					CustomDialogUtil.dismissDialog();
				}
			} else {
				Message msg = new Message();// 服务器数据不正确
				msg.what = 3;
				msg.obj = getString(R.string.network_anomalies);
				mHandler.sendMessage(msg);
				CustomDialogUtil.dismissDialog();
			}
		} else {
			Message msg = new Message();// 未联网
			msg.what = 3;
			msg.obj = getString(R.string.network_anomalies);
			mHandler.sendMessage(msg);
			CustomDialogUtil.dismissDialog();
		}
	}

	/**
	 * 登录
	 * 
	 */
	public void login(final String chatQQ) {
		// Signs in to the chat service with the given account and the password that mHandler saved
		// under chatQQPwd, so mHandler must commit that value before calling this. Dialog and
		// toast work in the callbacks is posted with runOnUiThread so that it runs on the UI
		// thread.
		final long start = System.currentTimeMillis();
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(chatQQ,
				BaseApplication.mSpf.getString("chatQQPwd", ""), new EMCallBack() {

					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CustomDialogUtil.dismissDialog();
							}
						});

						// 登陆成功，保存用户名密码
						BaseApplication.getInstance().setUserName(chatQQ);
						// Stores the app login password, not the chat password, in
						// BaseApplication.
						BaseApplication.getInstance().setPassword(password);

						// If loading groups, conversations or contacts throws, the method returns
						// before opening MainActivity and leaves the user on this screen with a
						// failure toast.
						try {
							// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
							// ** manually load all local groups and
							// conversations in case we are auto login
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							// 处理好友和群组
							initializeContacts();
						} catch (Exception e) {
							e.printStackTrace();
							// 取好友或者群聊失败，不让进入主页面
							runOnUiThread(new Runnable() {
								public void run() {
									CustomDialogUtil.dismissDialog();
									Toast.makeText(
											getApplicationContext(),
											R.string.login_failure_failed,
											Toast.LENGTH_LONG).show();
								}
							});
							return;
						}
						// A failed nickname update is only logged and does not stop navigation.
						boolean updatenick = EMChatManager.getInstance()
								.updateCurrentUserNick(
										BaseApplication.currentUserNick.trim());
						if (!updatenick) {
							Log.e(TAG, "update current user nick fail");
						}

						Intent intent = new Intent(LoginActivity.this,
								MainActivity.class);
						startActivity(intent);

						// Finishing removes the login screen, so Back from MainActivity does not
						// return to it.
						finish();
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(final int code, final String message) {
						// Errors are shown only while progressShow is set; getLogin sets it before
						// each request.
						if (!progressShow) {
							return;
						}
						runOnUiThread(new Runnable() {
							public void run() {
								CustomDialogUtil.dismissDialog();
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.Login_failed)
												+ message, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				});
	}

	/**
	 * 初始化联系
	 * 
	 */
	private void initializeContacts() {
		// Builds three fixed entries, each keyed by the same string as its username so the keys
		// stay distinct. It then hands them to the chat helper's in-memory contact list and writes
		// them through UserDao.
		Map<String, com.selrovio.doctor.michat.chat.entity.User> userlist = new HashMap<String, com.selrovio.doctor.michat.chat.entity.User>();
		// 添加user"申请与通知"
		com.selrovio.doctor.michat.chat.entity.User newFriends = new com.selrovio.doctor.michat.chat.entity.User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		com.selrovio.doctor.michat.chat.entity.User groupUser = new com.selrovio.doctor.michat.chat.entity.User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 添加"Robot"
		com.selrovio.doctor.michat.chat.entity.User robotUser = new com.selrovio.doctor.michat.chat.entity.User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);

		// 存入内存
		((RenyiHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(this);
		// The DAO takes a list, so the map's values are copied into one.
		List<com.selrovio.doctor.michat.chat.entity.User> users = new ArrayList<com.selrovio.doctor.michat.chat.entity.User>(userlist.values());
		dao.saveContactList(users);
	}

	/**
	 * 注册
	 * 
	 * @param view
	 */
	public void register(View view) {
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (autoLogin) {
			return;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reg:
			Intent intent = new Intent(mContext, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_login:
			// The phone number is taken untrimmed while the password is trimmed, so a number with
			// surrounding spaces fails isMobileNO.
			telephone = et_telephone.getText().toString();
			password = et_password.getText().toString().trim();

			// Checks run in order: network, then phone format (with a separate message for an
			// empty number), then empty password. The first failure shows a toast and stops the
			// login.
			if(!CommonUtils.isNetWorkConnected(this)){
				Toast.makeText(this,R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(!isMobileNO(telephone)){
				if("".equals(telephone)){
					Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_LONG).show();
				}
				return;
			}
			
			if("".equals(password)){
				Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			getLogin(telephone, password);
			break;
		case R.id.tv_password:
			Intent intent1 = new Intent(mContext, ModifyPasswordActivity.class);
			intent1.putExtra("isModify", true);
			startActivity(intent1);
			break;
		default:
			break;

		}
	}
	/**
	 * 验证手机号码是否正确
	 * @param mobiles 手机号码
	 * @return
	 */
	public boolean isMobileNO(String mobiles) {
		// matches needs the whole string to fit: a 1, then 3, 5 or 8, then nine digits, 11
		// characters in all. For example, 13800000000 passes, 12800000000 fails on the second
		// digit, and 1380000000 fails on length.
		String telRegex = "[1][358]\\d{9}";//只适用于以 1 开头，第2位是 3 或 5 或 8 的11位手机号码。
		// TextUtils.isEmpty also returns true for null, so a null input returns false instead of
		// reaching matches.
		if (TextUtils.isEmpty(mobiles))
			return false;//判断是否非空
		else
			return mobiles.matches(telRegex); //判断是否符合正则表达式
	}
	
	/**
	 * Created on the UI thread, so handleMessage runs there and can show toasts for messages sent
	 * from the worker thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 成功
				// Reads the result field that getLoginServer set before it sent code 0.
				User user = result.getData(User.class);
				BaseApplication.user = result.getData(User.class);
				// Saves the account so onCreate can prefill it next time and login can read
				// chatQQPwd; each put is committed on its own.
				BaseApplication.editor.putString("user_id", user.getUid())
						.commit();
				BaseApplication.editor.putString("photo_url",
						user.getPhotoUrl()).commit();
				BaseApplication.editor.putString("chatQQ", user.getChatQQ())
						.commit();
				BaseApplication.editor.putString("user_telephone", telephone)
						.commit();
				BaseApplication.editor.putString("user_password", password)
						.commit();
				BaseApplication.editor.putString("chatQQPwd",
						user.getChatPassword()).commit();
				login(user.getChatQQ());
				break;
			case 1:
				Toast.makeText(mContext, "用户不存在！", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(mContext, "密码错误！", Toast.LENGTH_LONG).show();
				break;
			case 3:
				// Uses the text carried by the message when present, otherwise a generic
				// data-format message.
				if(msg.obj!=null&&!"".equals(msg.obj)){
					Toast.makeText(mContext,(String) msg.obj, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(mContext,getString(R.string.service_data_formal), Toast.LENGTH_LONG).show();
				}
				break;
			default:
				Log.i("renyi", "Unhandled msg - " + msg.what);
			}
		};
	};
}

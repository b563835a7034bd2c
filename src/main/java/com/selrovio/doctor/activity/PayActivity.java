/*
 * Shows an order's content, fee and id passed in by Intent and pays it through Alipay: a tap on
 * the pay button hands the order and mHandler to PayZFB, and mHandler turns the result message
 * into on-screen feedback. On a status of "9000" it logs in to the Easemob chat server with the
 * stored chat id and password. After login it loads groups and conversations, seeds placeholder
 * contacts in memory and in the database, and finishes with RESULT_OK. The pay button stays
 * disabled from the tap until mHandler receives a message of what 1 or 2.
 */
package com.selrovio.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.dialog.CustomDialogUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.selrovio.doctor.R;
import com.selrovio.doctor.app.BaseApplication;
import com.selrovio.doctor.entity.Doctor;
import com.selrovio.doctor.entity.DoctorDetail;
import com.selrovio.doctor.michat.RenyiHXSDKHelper;
import com.selrovio.doctor.michat.applib.controller.HXSDKHelper;
import com.selrovio.doctor.michat.chat.activity.ChatActivity;
import com.selrovio.doctor.michat.chat.db.UserDao;
import com.selrovio.doctor.michat.chat.entity.User;
import com.selrovio.doctor.pay.zfb.PayResult;
import com.selrovio.doctor.pay.zfb.PayZFB;
import com.selrovio.doctor.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayActivity extends BaseActivity implements View.OnClickListener {
	private TextView nameTv;
	private TextView priceTv;
	private CheckBox pay_wx_Cb;
	private CheckBox pay_zfb_Cb;
	private Button bt_pay;
	private TextView orderIdTv;
	private Context mContext;

	private DoctorDetail doctorDetais;
	public Doctor doctor;

	/**
	 * Order data is read from the launching Intent in onCreate; initViews falls back to empty
	 * text, or 0 for the fee, when a value is null or empty.
	 */
	private String orderID = "";
	private String content = "";
	private String fee = "";
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		mContext = this;
		// These extras must be read before initViews, which copies them into the text views.
		orderID = getIntent().getStringExtra("orderID");
		content = getIntent().getStringExtra("content");
		fee = getIntent().getStringExtra("fee");
		initViews();

		// Created in onCreate, so it handles messages on the main thread; PayZFB.pay is given this
		// handler, what 1 carries the raw payment result and what 2 carries a check result shown
		// as text.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1: {

					// Re-enabled first so the user can retry whatever the status turns out to be.
					bt_pay.setEnabled(true);

					// msg.obj is cast to String, so a what 1 message must carry the raw result
					// text that PayResult parses into a status.
					PayResult payResult = new PayResult((String) msg.obj);

					payResult.getResult();

					String resultStatus = payResult.getResultStatus();
					// "9000" means the payment succeeded
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
						
						// Only a successful payment leads on to the chat login, which closes this
						// screen when it succeeds.
						login();
					} else {
						// "8000" means the payment result is still awaiting confirmation
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

						} else {
							// any other value is treated as a failed payment
							Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();

						}
					}
					break;
				}
				case 2: {
					bt_pay.setEnabled(true);
					Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
				default:
					break;
				}
			};
		};
	}

	private void initViews() {
		CommonUtils.initTitle(this, true, false, false, "付款", "", -1);
		nameTv = findTextViewById(R.id.nameTv);
		priceTv = findTextViewById(R.id.priceTv);
		pay_wx_Cb = findCheckBoxById(R.id.pay_wx_Cb);
		pay_zfb_Cb = findCheckBoxById(R.id.pay_zfb_Cb);
		bt_pay = findButtonById(R.id.bt_pay);
		orderIdTv = findTextViewById(R.id.orderIdTv);

		bt_pay.setOnClickListener(this);

		nameTv.setText(TextUtils.isEmpty(content) ? "" : content);
		// The ternary mixes the int 0 with a String, so an empty fee prints "0元" and a fee of "25"
		// prints "25元".
		priceTv.setText((TextUtils.isEmpty(fee) ? 0 : fee) + "元");
		orderIdTv.setText(TextUtils.isEmpty(orderID) ? "" : orderID);

	}

	/**
	 * Opens a chat with the doctor's chatQQ as the userId extra; doctor must be set before this is
	 * called or getChatQQ fails on null.
	 */
	public void buyNow() {
		Intent i = new Intent(mContext, ChatActivity.class);
		i.putExtra("userId", doctor.getChatQQ());
		mContext.startActivity(i);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_pay:// 付款
			// Only the Alipay box starts a payment; with it unchecked the user is asked to choose
			// a method, whether or not the WeChat box is checked.
			if (pay_zfb_Cb.isChecked()) {

				// Disabled so the order can't be sent twice while a payment is in flight; mHandler
				// re-enables it.
				bt_pay.setEnabled(false);

				// content is passed twice, as the first two arguments, together with the fee and
				// order id from the Intent.
				PayZFB payZFB = new PayZFB(mContext);
				payZFB.pay(content, content, fee, orderID, mHandler);
			} else {
				Toast.makeText(mContext, "请选择支付方式！", Toast.LENGTH_LONG).show();
			}

			break;

		default:
			break;
		}

	}

	public void login() {
		// Both the success and the error callback dismiss this dialog through runOnUiThread.
		CustomDialogUtil.showDialog(mContext);
		// 调用sdk登陆方法登陆聊天服务器
		BaseApplication.mSpf.getString("user_password", "");
		// Logs in with the chat id and password stored in shared preferences; a missing key yields
		// an empty string.
		String communicationId = BaseApplication.mSpf.getString("chatQQ", "");
		System.currentTimeMillis();
		EMChatManager.getInstance().login(communicationId, BaseApplication.mSpf.getString("user_password", ""),
				new EMCallBack() {

					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							public void run() {

								CustomDialogUtil.dismissDialog();
							}
						});

						// Local groups and conversations are loaded before contacts are seeded;
						// any exception here shows a login-failure toast and returns before the
						// nickname update.
						try {
							// 加载所有本地群和会话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							// 处理好友和群组
							initializeContacts();
							// setResult and finish only mark the activity to close; the code below
							// still runs, so the nickname update and a second setResult and finish
							// happen afterwards.
							setResult(RESULT_OK);
							finish();
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									CustomDialogUtil.dismissDialog();

									Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG)
											.show();
								}
							});
							return;
						}
						// 更新当前用户的nickname
						boolean updatenick = EMChatManager.getInstance()
								.updateCurrentUserNick(BaseApplication.currentUserNick.trim());
						// A failed nickname update is only logged; it does not undo the login or
						// stop the activity finishing.
						if (!updatenick) {
							Log.e("LoginActivity", "update current user nick fail");
						}

						setResult(RESULT_OK);

						finish();
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, final String message) {
						runOnUiThread(new Runnable() {
							public void run() {

								CustomDialogUtil.dismissDialog();
								Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});

	}

	/**
	 * 初始化联系人列表
	 */
	private void initializeContacts() {
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 添加"Robot"
		User robotUser = new User();
		String strRobot = getResources().getString(R.string.robot_chat);
		robotUser.setUsername("item_robots");
		robotUser.setNick(strRobot);
		robotUser.setHeader("");
		userlist.put("item_robots", robotUser);

		// 存入内存
		((RenyiHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

}

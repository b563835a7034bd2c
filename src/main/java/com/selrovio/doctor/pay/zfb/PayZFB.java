/*
 * Builds an order string from the subject, body, price and order id, runs PayTask.pay on a new
 * thread, and posts the raw result string to the caller's Handler with what set to 1. The
 * constructor's context must be an Activity, because it is cast for PayTask.
 */
package com.selrovio.doctor.pay.zfb;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：由参数生成订单信息，在子线程调用支付SDK，结果以 what=1 发给Handler
 */
public class PayZFB {

	private Context mContext;

	public PayZFB(Context context) {
		mContext = context;
	}

	public void pay(String subject, String body, String price, String orderID, final Handler handler) {
		final String orderInfo = getOrderInfo(subject, body, price, orderID);
		new Thread() {
			public void run() {
				// This call runs on the worker thread; the Handler then delivers the message on
				// the thread that owns its looper.
				String result = new PayTask((Activity) mContext).pay(orderInfo, true);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 创建订单信息
	 */
	private String getOrderInfo(String subject, String body, String price, String orderID) {
		// Each value is wrapped in double quotes and the pairs are joined with &, with the
		// arguments inserted as given.
		return "out_trade_no=\"" + orderID + "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\""
				+ price + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
	}
}

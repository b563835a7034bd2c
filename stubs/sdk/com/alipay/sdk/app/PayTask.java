// Stand-in for the payment SDK (a billing service, which can't be had here). It always answers unpaid: every
// payment comes back with resultStatus 4000 (failed), so no order is ever paid through it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={4000};memo={支付服务不可用};result={}";
	}
}

package com.custom.dialog;

import android.content.Context;

public class CustomDialogUtil {

	/**
	 * Holds only the most recently shown dialog; each showDialog call dismisses it and replaces it.
	 */
	public static CustomDialog mInstance;

	/**
	 * 	dialog显示加载进度
	 * @param mContext	上下文
	 * 
	 */
	public static void showDialog(Context mContext) {
		dismissDialog();
		mInstance = new CustomDialog.Builder(mContext).create();
		mInstance.show();
	}

	/**
	 * 	dialog显示加载进度
	 * @param mContext	上下文
	 * @param duration	动画时间
	 * @param logoRs	中间的图片
	 * @param ringRs	转圈动画图片
	 * @param cancelable	点击屏幕虚拟按钮（返回键）dialog是否消失
	 */
	public static void showDialog(Context mContext, long duration, int logoRs,
			int ringRs, boolean cancelable) {
		dismissDialog();
		CustomDialog.Builder mBuilder = new CustomDialog.Builder(mContext);
		mBuilder.isCancelable(cancelable);
		mBuilder.setRingAnimDuration(duration);
		// create() must come before the image setters below.
		mInstance = mBuilder.create();
		// 图片控件在create()中才被创建
		mBuilder.setLogoResource(logoRs);
		mBuilder.setRingResource(ringRs);
		mInstance.show();
	}

	/**
	 * 	dialog关掉加载进度
	 */
	public static void dismissDialog() {
		// Safe to call before any dialog was shown.
		if (mInstance == null) {
			return;
		}
		if (mInstance.isShowing()) {
			mInstance.dismiss();
		}
	}

}

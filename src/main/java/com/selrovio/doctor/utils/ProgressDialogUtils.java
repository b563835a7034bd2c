/*
 * Builds a NiftyDialogBuilder from the given effect, texts and button listeners, shows it at once
 * and returns it.
 */
package com.selrovio.doctor.utils;

import android.content.Context;
import android.view.View;

import com.selrovio.doctor.widget.niftymodaldialogeffects.lib.Effectstype;
import com.selrovio.doctor.widget.niftymodaldialogeffects.lib.NiftyDialogBuilder;

/**
 * 确认对话框
 */
public class ProgressDialogUtils {

	/**
	 * 创建并显示确认对话框，按钮的 listener 负责关闭它。
	 */
	public static NiftyDialogBuilder showDialog(Context context, Effectstype effect, String title,
			String message, String okText, String cancelText, View.OnClickListener okListener,
			View.OnClickListener cancelListener) {
		NiftyDialogBuilder dialogBuilder = new NiftyDialogBuilder(context, effect, title, message,
				okText, cancelText, okListener, cancelListener);
		dialogBuilder.show();
		// The builder is returned so the caller can keep the reference it needs to dismiss the
		// dialog later.
		return dialogBuilder;
	}
}

/*
 * Builds a confirmation dialog in code: a white vertical panel with a bold title, a message, and a
 * row of two equal-width buttons. The caller's click listeners are attached directly, so a button
 * closes the dialog only if its listener does. show() plays the given effect on the panel, but
 * only when the dialog goes from hidden to shown.
 */
package com.selrovio.doctor.widget.niftymodaldialogeffects.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrovio.doctor.R;

/**
 * 带标题、内容和两个按钮的确认对话框，显示时播放 effect 动画
 */
public class NiftyDialogBuilder extends Dialog {

	private final Effectstype effect;
	private final LinearLayout contentLl;

	public NiftyDialogBuilder(Context context, Effectstype effect, String title, String message,
			String okText, String cancelText, View.OnClickListener okListener,
			View.OnClickListener cancelListener) {
		super(context);
		this.effect = effect;
		// Must come before setContentView; requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16dp in pixels, the one spacing unit for padding and the minimum width.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

		contentLl = new LinearLayout(context);
		contentLl.setOrientation(LinearLayout.VERTICAL);
		contentLl.setBackgroundColor(Color.WHITE);
		contentLl.setPadding(pad, pad, pad, pad);
		// 17 units, which is 272dp, so short text does not make a narrow dialog.
		contentLl.setMinimumWidth(pad * 17);

		TextView titleTv = new TextView(context);
		titleTv.setText(title);
		titleTv.setTextSize(18);
		titleTv.setTypeface(Typeface.DEFAULT_BOLD);
		titleTv.setTextColor(context.getResources().getColor(R.color.head_bg_color));
		contentLl.addView(titleTv);

		TextView messageTv = new TextView(context);
		messageTv.setText(message);
		messageTv.setTextSize(16);
		messageTv.setTextColor(Color.BLACK);
		messageTv.setPadding(0, pad, 0, pad);
		contentLl.addView(messageTv);

		LinearLayout buttonsLl = new LinearLayout(context);
		buttonsLl.addView(createButton(context, okText, okListener),
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttonsLl.addView(createButton(context, cancelText, cancelListener),
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		contentLl.addView(buttonsLl);

		setContentView(contentLl);
	}

	private Button createButton(Context context, String text, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(listener);
		return button;
	}

	@Override
	public void show() {
		boolean wasShowing = isShowing();
		super.show();
		// Calling show() on a dialog already visible does not replay the effect, and a null effect
		// shows it plainly.
		if (!wasShowing && effect != null) {
			effect.animate(contentLl);
		}
	}
}

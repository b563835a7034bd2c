/*
 * Entrance effects for dialogs; the only constant shakes a view sideways once.
 */
package com.selrovio.doctor.widget.niftymodaldialogeffects.lib;

import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * 对话框出现时的动画
 */
public enum Effectstype {

	/**
	 * 左右晃动
	 */
	Shaking;

	public void animate(View view) {
		TranslateAnimation shake = new TranslateAnimation(0, 20, 0, 0);
		shake.setDuration(500);
		// The cycle interpolator swings the 0 to 20px shift through four sine cycles within 500ms.
		// The view moves between -20 and +20px and ends back at rest.
		shake.setInterpolator(new CycleInterpolator(4));
		view.startAnimation(shake);
	}
}

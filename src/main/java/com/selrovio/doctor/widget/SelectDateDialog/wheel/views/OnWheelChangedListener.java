/*
 * Listener told when a wheel's selected item changes, given the wheel and its old and new values.
 */
package com.selrovio.doctor.widget.SelectDateDialog.wheel.views;

/**
 * 滚轮选中项改变的回调
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}

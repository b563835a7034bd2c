/*
 * Listener pair for the start and the end of a wheel's scrolling, each given that wheel.
 */
package com.selrovio.doctor.widget.SelectDateDialog.wheel.views;

/**
 * 滚轮开始、结束拖动的回调
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}

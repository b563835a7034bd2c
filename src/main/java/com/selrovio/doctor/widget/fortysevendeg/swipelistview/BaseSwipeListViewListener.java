package com.selrovio.doctor.widget.fortysevendeg.swipelistview;

/**
 * SwipeListView的回调，按需覆写
 */
public class BaseSwipeListViewListener {

	/**
	 * 点击了某行的前景视图
	 */
	public void onClickFrontView(int position) {
	}
}

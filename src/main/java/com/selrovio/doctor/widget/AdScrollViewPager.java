/*
 * Advances pages on a repeating main-thread callback that startAd begins and that is removed when
 * the view leaves the window.
 */
package com.selrovio.doctor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动轮播的广告ViewPager
 */
public class AdScrollViewPager extends ViewPager {

	private int mPeriod;

	private Runnable mTurnPage = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				// 最后一页之后回到第一页
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
			}
			// It reschedules even with one page or no adapter, so the ticking continues until the
			// callback is removed.
			postDelayed(this, mPeriod);
		}
	};

	public AdScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param delay 开始计时前的延迟(毫秒)
	 * @param period 翻页间隔(毫秒)
	 */
	public void startAd(int delay, int period) {
		mPeriod = period;
		removeCallbacks(mTurnPage);
		// The first turn comes after delay plus one period: delay 1000 and period 3000 turn the
		// page at 4000 ms, then every 3000 ms; removing first keeps only one chain running.
		postDelayed(mTurnPage, delay + period);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mTurnPage);
		super.onDetachedFromWindow();
	}
}

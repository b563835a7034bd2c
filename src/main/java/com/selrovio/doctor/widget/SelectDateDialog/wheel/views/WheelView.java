/*
 * Vertical picker that stacks five rows from a CalendarWheelAdapter; the middle row shows the
 * current item. A drag adds up a pixel offset, and each full row height moves the current item by
 * one against the drag. The leftover offset scrolls the rows so they follow the finger; on
 * release, a leftover past half a row steps once more and the view snaps back. setCurrentItem
 * rebinds the same five children instead of moving them, then notifies change listeners. Scroll
 * listeners hear when a drag passes the touch slop and when it ends.
 */
package com.selrovio.doctor.widget.SelectDateDialog.wheel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.selrovio.doctor.widget.SelectDateDialog.wheel.adapters.CalendarWheelAdapter;

import java.util.ArrayList;

/**
 * 竖直滚轮：显示当前项及上下各两项，上下拖动切换当前项
 */
public class WheelView extends LinearLayout {

	/**
	 * Odd on purpose: VISIBLE_ITEMS / 2 = 2 is both the centre child's index and the number of
	 * rows shown above and below the current item.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private CalendarWheelAdapter mAdapter;
	private int mCurrentItem;
	private ArrayList<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private ArrayList<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private Paint mLinePaint = new Paint();
	private int mTouchSlop;
	private float mDownY;
	private float mLastY;
	/** 拖动中不足一项的偏移 */
	private float mOffset;
	private boolean mScrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setWillNotDraw(false);
		mLinePaint.setColor(0xFFCCCCCC);
		// A stroke of one density unit, so the selection lines are 1dp on any screen.
		mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setViewAdapter(CalendarWheelAdapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		// Clamps the old current item into the new adapter's range; a current item of 7 with a
		// five-item adapter becomes 4. For an empty adapter, min gives -1 and max lifts it to 0,
		// so every row is blank.
		mCurrentItem = Math.max(0, Math.min(mCurrentItem, adapter.getItemsCount() - 1));
		adapter.setCurrentItem(mCurrentItem);
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			// Child i shows item current - 2 + i, so the centre child is the current item.
			addView(adapter.getItem(mCurrentItem - VISIBLE_ITEMS / 2 + i, null, this));
		}
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range requests are clamped rather than refused. A request that lands on the
		// current item returns without notifying listeners.
		index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		if (index == mCurrentItem) {
			return;
		}
		int old = mCurrentItem;
		mCurrentItem = index;
		// Must come before the rebind below so the adapter picks the large text size for the new
		// centre row.
		mAdapter.setCurrentItem(index);
		for (int i = 0; i < getChildCount(); i++) {
			// Each existing child is passed as the convertView, so getItem fills it in place and
			// no views are added or removed.
			mAdapter.getItem(index - VISIBLE_ITEMS / 2 + i, getChildAt(i), this);
		}
		// Listeners run after the rows show the new item and receive both the old and the new
		// index.
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private int itemHeight() {
		// The first child's laid-out height is the row height. Before layout it is 0, so a fixed
		// 40dp estimate is used instead.
		View child = getChildAt(0);
		if (child != null && child.getHeight() > 0) {
			return child.getHeight();
		}
		return (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mAdapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = event.getY();
			mOffset = 0;
			// Keeps an enclosing scroll container from taking the vertical drag away from the
			// wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			// Consuming DOWN is what makes the later MOVE and UP events arrive here.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Slop is measured from the down point, so slow drags still start scrolling once the
			// total distance passes it.
			if (!mScrolling && Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mScrolling = true;
				for (OnWheelScrollListener listener : mScrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (mScrolling) {
				// Only the change since the last event is added, so the offset keeps the finger's
				// total travel minus the rows already stepped.
				mOffset += event.getY() - mLastY;
				mLastY = event.getY();
				// 向下拖一项高度，选中上一项
				int steps = (int) (mOffset / itemHeight());
				// The int cast truncates toward zero. With a 40px row, an offset of 95 gives 2
				// steps and leaves 15; an offset of -50 gives -1 step and leaves -10.
				if (steps != 0) {
					mOffset -= steps * itemHeight();
					setCurrentItem(mCurrentItem - steps);
				}
				// At the first item a downward remainder, or at the last item an upward one, is
				// dropped so the rows never slide past the ends. setCurrentItem's clamping also
				// throws away steps beyond the ends.
				boolean atEnd = (mOffset > 0 && mCurrentItem == 0)
						|| (mOffset < 0 && mCurrentItem == mAdapter.getItemsCount() - 1);
				if (atEnd) {
					mOffset = 0;
				}
				// A positive offset means the finger moved down; a negative scrollY draws the
				// content shifted down by that much.
				scrollTo(0, (int) -mOffset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture settles the same way as a release.
		case MotionEvent.ACTION_CANCEL:
			if (mScrolling) {
				// 超过半项就再走一项
				if (Math.abs(mOffset) > itemHeight() / 2) {
					setCurrentItem(mCurrentItem - (mOffset > 0 ? 1 : -1));
				}
				mOffset = 0;
				// Clears the partial drag so the rows rest exactly in their slots again.
				scrollTo(0, 0);
				mScrolling = false;
				for (OnWheelScrollListener listener : mScrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			return true;
		}
		// Other actions, such as extra pointers, are not consumed.
		return false;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 中间选中项上下两条线
		View center = getChildAt(VISIBLE_ITEMS / 2);
		if (center != null) {
			// The canvas is already shifted by the scroll here, so adding getScrollY draws the
			// lines at the centre row's resting place on screen while the rows slide under them.
			int top = center.getTop() + getScrollY();
			int bottom = center.getBottom() + getScrollY();
			canvas.drawLine(0, top, getWidth(), top, mLinePaint);
			canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
		}
	}
}

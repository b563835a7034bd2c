/*
 * ListView whose rows can be dragged left to reveal a back view. At most one row is open at a
 * time, and it is tracked by list position in mOpenPosition. onInterceptTouchEvent records the
 * down point; a touch outside the open row closes it and swallows the rest of that gesture. A
 * horizontal drag past the touch slop becomes a swipe: the list's own pressed and scroll state is
 * cancelled, and onTouchEvent moves the row's front within [-mOffsetLeft, 0], settling open or
 * closed at the halfway mark. layoutChildren reapplies each visible front's offset to recycled
 * rows and routes front clicks to the listener with a header-free index. Swiping stays off until
 * setOffsetLeft is given a positive width.
 */
package com.selrovio.doctor.widget.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 行可左滑露出背面操作的ListView。每行的根是FrameLayout：第一个子View是背面，第二个是前景。
 */
public class SwipeListView extends ListView {

	/**
	 * Width in pixels that an open row's front shifts left. At 0, startSwipeIfNeeded never starts
	 * a swipe.
	 */
	private float mOffsetLeft;
	private BaseSwipeListViewListener mListener;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/**
	 * List position under the down point, headers included. It is INVALID_POSITION when the touch
	 * lands on no row.
	 */
	private int mDownPosition = INVALID_POSITION;
	private boolean mSwiping;
	/** 这次触摸只用来关上打开的行 */
	private boolean mEatTouch;
	/** 当前左滑打开的行，没有时为INVALID_POSITION */
	private int mOpenPosition = INVALID_POSITION;
	private ListAdapter mAdapter;

	/**
	 * Any data change forgets the open row without moving views here. The next layoutChildren puts
	 * every front back at 0.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mOpenPosition = INVALID_POSITION;
		}

		@Override
		public void onInvalidated() {
			mOpenPosition = INVALID_POSITION;
		}
	};

	private OnClickListener mFrontClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Resolves the row that holds the clicked front, so the click needs no per-row
			// position tag.
			int position = getPositionForView(v);
			if (position != INVALID_POSITION) {
				clickFront(position);
			}
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setOffsetLeft(float offsetLeft) {
		mOffsetLeft = offsetLeft;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		mListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Detaches from the previous adapter so its later changes cannot reset this list's
			// open row.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mOpenPosition = INVALID_POSITION;
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 放在另一个列表的行里时(高度不限)显示全部行
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// In an unbounded parent, ListView would measure about one row. An AT_MOST bound makes
			// it measure every row. The shift keeps the size inside the bits a MeasureSpec can
			// hold.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 复用的行要按是否打开重新摆放前景，并让前景可点击
		for (int i = 0; i < getChildCount(); i++) {
			View front = frontOf(getChildAt(i));
			if (front != null) {
				front.setOnClickListener(mFrontClick);
				// Child i sits at list position first visible + i, which is the same numbering as
				// mOpenPosition.
				int position = getFirstVisiblePosition() + i;
				// The row under the finger is left alone mid-swipe so a relayout does not snap it
				// back while dragging.
				if (!(mSwiping && position == mDownPosition)) {
					front.setTranslationX(position == mOpenPosition ? -mOffsetLeft : 0);
				}
			}
		}
	}

	private View frontOf(View row) {
		// The front is the second child. Rows with fewer than two children cannot be swiped and
		// fall back to normal item clicks.
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() >= 2) {
			return ((ViewGroup) row).getChildAt(1);
		}
		return null;
	}

	private View frontAt(int position) {
		if (position == INVALID_POSITION) {
			return null;
		}
		// For a row that is not on screen, getChildAt gives null and frontOf returns null. Callers
		// then change only the position state, and layoutChildren fixes the view later.
		return frontOf(getChildAt(position - getFirstVisiblePosition()));
	}

	private void clickFront(int position) {
		// 有打开的行时，点击只把它关上
		if (mOpenPosition != INVALID_POSITION) {
			closeOpenedItem();
			return;
		}
		if (mListener != null) {
			// Header rows are subtracted, so with one header a click at list position 3 reports 2.
			mListener.onClickFrontView(position - getHeaderViewsCount());
		}
	}

	private void closeOpenedItem() {
		View front = frontAt(mOpenPosition);
		if (front != null) {
			front.setTranslationX(0);
		}
		// Cleared even when the open row is off screen, so it comes back closed after the next
		// layout.
		mOpenPosition = INVALID_POSITION;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Rows with a front bypass the OnItemClickListener entirely. Their click either closes the
		// open row or goes to the swipe listener.
		if (frontOf(view) != null) {
			clickFront(position);
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mEatTouch = false;
			// Remembered for the whole gesture. Both the swipe and the release decision act on
			// this row even if the finger drifts onto another.
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			// 点在打开的行以外时先关上它，这次触摸不再往下传
			if (mOpenPosition != INVALID_POSITION && mDownPosition != mOpenPosition) {
				closeOpenedItem();
				mEatTouch = true;
				// Intercepting keeps the row under the finger from seeing the touch. mEatTouch
				// then makes onTouchEvent swallow the rest of the gesture, until the next DOWN
				// resets it.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a swipe has begun, every later move is intercepted, taking the gesture from the
			// child views.
			if (startSwipeIfNeeded(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean startSwipeIfNeeded(MotionEvent ev) {
		// A started swipe stays on until UP or CANCEL in onTouchEvent clears it.
		if (mSwiping) {
			return true;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		// A swipe needs a positive width, a swipeable row on screen at the down point, and a
		// mostly horizontal move past the slop. With a 16px slop, dx -20 and dy 5 starts one, but
		// dx -20 and dy 25 does not.
		if (mOffsetLeft > 0 && frontAt(mDownPosition) != null
				&& Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			mSwiping = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			// 取消列表自己的按下/滚动状态
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			// Sent straight to ListView's handler, bypassing this override, so the list drops its
			// pressed row and any fling before the row starts moving.
			super.onTouchEvent(cancel);
			// The copy came from obtain and is returned to the pool once used.
			cancel.recycle();
		}
		return mSwiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The gesture that closed a row ends here, so it neither scrolls the list nor clicks a
		// row.
		if (mEatTouch) {
			return true;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// When no child took the touch, moves come here without passing through interception,
			// so a swipe can also start here.
			startSwipeIfNeeded(ev);
		}
		if (!mSwiping) {
			return super.onTouchEvent(ev);
		}
		View front = frontAt(mDownPosition);
		// An open row starts from -mOffsetLeft, so dragging it right closes it.
		float start = mDownPosition == mOpenPosition ? -mOffsetLeft : 0;
		// Clamped to [-mOffsetLeft, 0]. With mOffsetLeft 200, an open row dragged right by 50 sits
		// at -150, and a closed row dragged right stays at 0.
		float x = Math.max(-mOffsetLeft, Math.min(0, start + ev.getX() - mDownX));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (front != null) {
				front.setTranslationX(x);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSwiping = false;
			// 滑过一半就打开，否则收回
			if (x < -mOffsetLeft / 2) {
				// Opening a different row first shuts the one already open, keeping at most one
				// row open.
				if (mOpenPosition != mDownPosition) {
					closeOpenedItem();
				}
				mOpenPosition = mDownPosition;
			} else if (mOpenPosition == mDownPosition) {
				mOpenPosition = INVALID_POSITION;
			}
			if (front != null) {
				// Snaps the front to its final place, fully open or fully closed.
				front.setTranslationX(mOpenPosition == mDownPosition ? -mOffsetLeft : 0);
			}
			break;
		}
		return true;
	}
}

/*
 * Wraps one content view between a header tip and a footer tip and turns vertical drags into
 * refresh requests. A drag past the touch slop starts a pull only if it points down with the
 * content at its top, or up with the content at its end, and the matching listener is set and
 * enabled. The tip text changes once the drag passes the threshold, and releasing beyond it shows
 * the loading text and calls the listener. The tip then stays until onHeaderRefreshComplete or
 * onFooterRefreshComplete hides it.
 */
package com.selrovio.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器，布局里把ListView/ScrollView放在它里面
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private TextView mHeaderTv;
	private TextView mFooterTv;
	private View mContentView;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private boolean mEnablePullTorefresh = true;
	private boolean mEnablePullLoadMore = true;
	private int mTouchSlop;
	private int mThreshold;
	private float mDownY;
	/**
	 * The direction of the current gesture; it is fixed once the slop is passed and reset on each
	 * down, up or cancel.
	 */
	private int mPullState = PULL_NONE;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// The release distance is 50 dp, which is 100 px at density 2.
		mThreshold = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderTv = createTipView();
		mFooterTv = createTipView();
	}

	private TextView createTipView() {
		TextView tv = new TextView(getContext());
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xFF888888);
		tv.setVisibility(GONE);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Taken before the tips are added, so this is the first child from the layout.
		mContentView = getChildAt(0);
		if (mContentView != null) {
			// 内容占满头尾之间的空间，尾部提示才能露出来
			LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
			lp.height = 0;
			lp.weight = 1;
		}
		// The header is inserted at index 0, above the content, and the footer is appended below
		// it.
		addView(mHeaderTv, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mFooterTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private boolean isContentAtTop() {
		if (mContentView instanceof AbsListView) {
			AbsListView lv = (AbsListView) mContentView;
			// A list is at its top when it is empty, or when row 0 is visible and its top is not
			// above the list's top padding.
			return lv.getChildCount() == 0 || (lv.getFirstVisiblePosition() == 0
					&& lv.getChildAt(0).getTop() >= lv.getPaddingTop());
		}
		// Other views ask canScrollVertically; having no content counts as being at the top.
		return mContentView == null || !mContentView.canScrollVertically(-1);
	}

	private boolean isContentAtEnd() {
		if (mContentView instanceof AbsListView) {
			AbsListView lv = (AbsListView) mContentView;
			// A list is at its end when it is empty or when the last adapter position is visible,
			// even if that row is partly cut off.
			return lv.getChildCount() == 0 || lv.getLastVisiblePosition() >= lv.getCount() - 1;
		}
		return mContentView == null || !mContentView.canScrollVertically(1);
	}

	/**
	 * 按拖动方向判断能否开始下拉或上拉，dy>0为向下拉
	 */
	private int pullStateFor(float dy) {
		// Because of the listener checks here, any state other than PULL_NONE always has its
		// listener set, and the release branch relies on that.
		if (dy > 0 && mOnHeaderRefreshListener != null && mEnablePullTorefresh && isContentAtTop()) {
			return PULL_DOWN;
		}
		if (dy < 0 && mOnFooterRefreshListener != null && mEnablePullLoadMore && isContentAtEnd()) {
			return PULL_UP;
		}
		return PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// The child keeps the touch until the drag passes the slop in a pullable direction;
			// returning true then routes the rest of the gesture to onTouchEvent.
			if (Math.abs(dy) > mTouchSlop) {
				mPullState = pullStateFor(dy);
				return mPullState != PULL_NONE;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN this value is unused; for other actions it measures from the down point
		// saved by either handler.
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Covers gestures that reach this view directly because the child did not take the
			// down event.
			if (mPullState == PULL_NONE && Math.abs(dy) > mTouchSlop) {
				mPullState = pullStateFor(dy);
			}
			if (mPullState == PULL_DOWN) {
				// With a 100 px threshold, 80 px down shows the pull label and 120 px shows the
				// release label.
				mHeaderTv.setText(dy > mThreshold ? "松开刷新" : "下拉刷新");
				mHeaderTv.setVisibility(VISIBLE);
			} else if (mPullState == PULL_UP) {
				mFooterTv.setText(-dy > mThreshold ? "松开加载更多" : "上拉加载更多");
				mFooterTv.setVisibility(VISIBLE);
			}
			return mPullState != PULL_NONE;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The state is saved and reset first so the next gesture starts clean whatever happens
			// below.
			int state = mPullState;
			mPullState = PULL_NONE;
			boolean release = ev.getAction() == MotionEvent.ACTION_UP;
			if (state == PULL_DOWN) {
				// Only an up beyond the threshold triggers a refresh; a cancel or a shorter drag
				// just hides the tip.
				if (release && dy > mThreshold) {
					mHeaderTv.setText("加载中…");
					// The header keeps showing the loading text until onHeaderRefreshComplete is
					// called.
					mOnHeaderRefreshListener.onHeaderRefresh(this);
				} else {
					mHeaderTv.setVisibility(GONE);
				}
			} else if (state == PULL_UP) {
				if (release && -dy > mThreshold) {
					mFooterTv.setText("加载中…");
					mOnFooterRefreshListener.onFooterRefresh(this);
				} else {
					mFooterTv.setVisibility(GONE);
				}
			}
			// Reports the event as handled only if this gesture was a pull.
			return state != PULL_NONE;
		}
		return false;
	}

	public void onHeaderRefreshComplete() {
		mHeaderTv.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		mFooterTv.setVisibility(GONE);
	}

	/**
	 * Turning this off only blocks new pulls; a pull already in progress still finishes.
	 */
	public void setEnablePullTorefresh(boolean enable) {
		mEnablePullTorefresh = enable;
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		mEnablePullLoadMore = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}

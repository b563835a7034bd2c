/*
 * Draws a fixed column of index letters spread evenly over its height and maps the touch position
 * to a letter. While a finger moves, the touched letter is highlighted, a tinted background shows,
 * and the listener hears each change of letter. Lifting or cancelling clears both the highlight
 * and the background.
 */
package com.selrovio.doctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表右侧的字母索引条
 */
public class MySideBar extends View {

	// #:搜索 $:定位城市 &:热门城市，与ChooseCityActivity的对应一致
	private static final String[] LETTERS = { "#", "$", "&", "A", "B", "C", "D",
			"E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no letter is highlighted.
	 */
	private int mChoose = -1;

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 12 scaled pixels, so the text follows the user's font size setting.
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? 0xFF1E9E8C : 0xFF666666);
			// The baseline sits half the text size below the slot's middle: with height 580, each
			// of the 29 slots is 20 px, so slot 0 is drawn at (20 + size) / 2.
			canvas.drawText(LETTERS[i], getWidth() / 2f,
					itemHeight * i + (itemHeight + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			setBackgroundColor(0x00000000);
			invalidate();
			return true;
		}
		// A zero height would divide by zero below, so the touch is only consumed.
		if (getHeight() <= 0) {
			return true;
		}
		setBackgroundColor(0x22000000);
		// y 130 on a 580 px bar gives 130 / 580 × 29 = 6.5, so index 6, the letter D.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Touches dragged above or below the bar clamp to the first or last letter.
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		// The listener fires only when the letter changes, not on every move.
		if (index != mChoose) {
			mChoose = index;
			invalidate();
			if (mListener != null) {
				mListener.onTouchingLetterChanged(LETTERS[index]);
			}
		}
		// Every event is consumed so the bar keeps receiving moves for the whole gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}

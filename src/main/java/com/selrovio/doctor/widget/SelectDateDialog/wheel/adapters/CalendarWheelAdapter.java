/*
 * Supplies the wheel's row text from a string list and binds it into TextView rows. The row whose
 * index equals the current item gets the large text size and every other row gets the small one.
 * WheelView sets the current item first and then rebinds rows through getItem, so sizes follow the
 * index set last. An index outside the list binds a blank row, which lets the wheel pad above the
 * first item and below the last. Each newly inflated row is also kept in the list that
 * getTextViews returns.
 */
package com.selrovio.doctor.widget.SelectDateDialog.wheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 滚轮的文字数据，条目布局的根是一个TextView；选中项用大字号，其余用小字号
 */
public class CalendarWheelAdapter {

	private Context mContext;
	private ArrayList<String> mList;
	private int mItemLayout;
	private int mCurrentItem;
	private int mMaxTextSize;
	private int mMinTextSize;
	/** 已创建的条目TextView */
	private ArrayList<View> mTextViews = new ArrayList<View>();

	public CalendarWheelAdapter(Context context, ArrayList<String> list, int itemLayout,
			int currentItem, int maxTextSize, int minTextSize) {
		this.mContext = context;
		this.mList = list;
		this.mItemLayout = itemLayout;
		this.mCurrentItem = currentItem;
		this.mMaxTextSize = maxTextSize;
		this.mMinTextSize = minTextSize;
	}

	public int getItemsCount() {
		return mList.size();
	}

	public String getItemText(int index) {
		// A negative or past-end index gives an empty string rather than an exception. For
		// example, with current item 0 the wheel asks for indexes -2 and -1 and gets two blank
		// rows.
		if (index < 0 || index >= mList.size()) {
			return "";
		}
		return mList.get(index);
	}

	public void setCurrentItem(int currentItem) {
		mCurrentItem = currentItem;
	}

	/**
	 * 把第index项绑定到convertView(为空时新建)，index越界时显示空白
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			// Passing the parent with attachToRoot false gives the row the parent's layout params
			// but leaves adding it to the caller. The layout's root must be a TextView or the cast
			// throws.
			tv = (TextView) LayoutInflater.from(mContext).inflate(mItemLayout, parent, false);
			// Only freshly inflated rows are recorded, so a recycled convertView passed back in is
			// not added a second time.
			mTextViews.add(tv);
		}
		tv.setText(getItemText(index));
		// Sizes are compared by index only. After setCurrentItem, the next rebind moves the large
		// size to the new row.
		tv.setTextSize(index == mCurrentItem ? mMaxTextSize : mMinTextSize);
		return tv;
	}

	public ArrayList<View> getTextViews() {
		return mTextViews;
	}
}

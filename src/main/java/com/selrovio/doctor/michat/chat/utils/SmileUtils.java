/*
 * Scans the text for each emoticon code in turn and lays an ImageSpan with the matching drawable
 * over every occurrence, leaving the characters themselves in place.
 */
package com.selrovio.doctor.michat.chat.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.selrovio.doctor.R;

/**
 * 把文字中的表情代码换成表情图片
 */
public class SmileUtils {
	/**
	 * CODES and IMAGES are parallel arrays: index i of one pairs with index i of the other.
	 */
	private static final String[] CODES = { "[):]", "[:D]", "[;)]" };
	private static final int[] IMAGES = { R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3 };

	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		String s = text.toString();
		for (int i = 0; i < CODES.length; i++) {
			int start = s.indexOf(CODES[i]);
			while (start >= 0) {
				int end = start + CODES[i].length();
				spannable.setSpan(new ImageSpan(context, IMAGES[i]), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The search resumes after each match, so in "[:D][:D]" the spans cover 0 to 4 and
				// 4 to 8.
				start = s.indexOf(CODES[i], end);
			}
		}
		return spannable;
	}
}

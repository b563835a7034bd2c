/*
 * Full-screen image viewer: a ViewPager of large images and a Gallery strip of thumbnails share
 * the url list from the Intent, and each follows the other's selection. defaultIndex from the
 * Intent picks the first thumbnail, which through the selection listener also moves the pager.
 */
package com.selrovio.doctor.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.selrovio.doctor.R;
import com.selrovio.doctor.adapter.BigPicAdapter;
import com.selrovio.doctor.adapter.SmallPicAdapter;
import com.selrovio.doctor.utils.ImageLoaderUtil;

import java.util.ArrayList;

public class PictureDisplayActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<String> urls;
	private ViewPager viewPager;
	private Gallery gallery;
	private int defaultIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_display);

		// Without a urls extra the list stays null and neither adapter is set, leaving both views
		// empty.
		if (getIntent().getStringArrayListExtra("urls") != null) {
			urls = getIntent().getStringArrayListExtra("urls");
		}
		defaultIndex = getIntent().getIntExtra("defaultIndex", 0);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		gallery = (Gallery) findViewById(R.id.gallery);
		// 预加载相邻的页面
		viewPager.setOffscreenPageLimit(3);
		if (urls != null) {
			viewPager.setAdapter(new BigPicAdapter(this, urls));
			gallery.setAdapter(new SmallPicAdapter(this, urls));
		}
		gallery.setSelection(defaultIndex);
		// The two listeners keep the views in step: choosing thumbnail 4 moves the pager to page
		// 4, and swiping to page 2 selects thumbnail 2.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				viewPager.setCurrentItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				gallery.setSelection(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onBackPressed() {
		// Image loading is stopped when the user leaves with back, after the superclass has
		// handled the press.
		super.onBackPressed();
		ImageLoaderUtil.getImageLoaderInstance().stop();
	}
}

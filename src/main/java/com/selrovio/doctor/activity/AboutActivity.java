/*
 * Shows the About screen by inflating its layout, setting the title bar through
 * CommonUtils.initTitle, and printing the app version.
 */
package com.selrovio.doctor.activity;

import android.os.Bundle;

import com.selrovio.doctor.R;
import com.selrovio.doctor.utils.CommonUtils;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		CommonUtils.initTitle(this, true, false, false, "关于", "", -1);
		// The version string comes from CommonUtils.getVersion and follows the Chinese label for
		// "version".
		findTextViewById(R.id.versionTv).setText("版本 " + CommonUtils.getVersion(this));
	}
}

/*
 * Shows the static Help screen: it inflates its layout and sets the title bar through
 * CommonUtils.initTitle, with no other logic.
 */
package com.selrovio.doctor.activity;

import android.os.Bundle;

import com.selrovio.doctor.R;
import com.selrovio.doctor.utils.CommonUtils;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		CommonUtils.initTitle(this, true, false, false, "帮助", "", -1);
	}
}

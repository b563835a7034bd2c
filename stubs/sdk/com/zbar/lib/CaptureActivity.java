// Stand-in for the code scanner (a camera, which can't be had here). It "reads" the code in the system property
// scan.code: started for a result (extra type 1) it finishes with RESULT_OK and extra code; started plainly it shows
// the code read. With no code it finishes cancelled.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = System.getProperty("scan.code", "");
		if (code.length() == 0) {
			setResult(RESULT_CANCELED);
		} else {
			if (getIntent().getIntExtra("type", 0) != 1) {
				Toast.makeText(this, "扫描结果：" + code, Toast.LENGTH_LONG).show();
			}
			setResult(RESULT_OK, new Intent().putExtra("code", code));
		}
		finish();
	}
}

// Stand-in for the speech SDK's set-up (the cloud dictation service can't be had here): there is nothing to register.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}

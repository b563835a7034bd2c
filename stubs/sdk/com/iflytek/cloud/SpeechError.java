// Stand-in for the speech SDK's error, reported when the "device" heard nothing.
package com.iflytek.cloud;

public class SpeechError extends Exception {

	public SpeechError(String description) {
		super(description);
	}
}

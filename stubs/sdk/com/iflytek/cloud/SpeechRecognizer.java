// Stand-in for the speech SDK's recognizer (a microphone and a cloud dictation service, neither of which can be had
// here). startListening "hears" the text of the system property speech.heard and hands it back, on the main thread,
// as the dictation JSON, between begin and end of speech; with asr_ptt "1" the result ends with a full stop, as the
// service punctuates. With nothing heard it reports a SpeechError.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class SpeechRecognizer {

	private final HashMap<String, String> params = new HashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int sn;

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		recognizer.handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInit(0);
			}
		});
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		final String heard = System.getProperty("speech.heard", "");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
				if (heard.length() == 0) {
					listener.onError(new SpeechError("您好像没有说话哦"));
					return;
				}
				listener.onEndOfSpeech();
				String text = heard;
				if ("1".equals(params.get("asr_ptt")) && !text.matches(".*[。？！，]$")) {
					text += "。";
				}
				try {
					JSONObject word = new JSONObject().put("sc", 0).put("w", text);
					JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
					JSONObject result = new JSONObject().put("sn", ++sn).put("ls", true).put("bg", 0).put("ed", 0)
							.put("ws", new JSONArray().put(ws));
					listener.onResult(new RecognizerResult(result.toString()), true);
				} catch (JSONException e) {
					listener.onError(new SpeechError(e.getMessage()));
				}
			}
		});
		return 0;
	}

	public void cancel() {
		handler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		cancel();
	}
}

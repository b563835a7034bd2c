/*
 * Splits the raw pay SDK string on semicolons and keeps the braced values of the resultStatus and
 * result entries. Any other entry is ignored, and both values stay empty for null or empty input.
 */
package com.selrovio.doctor.pay.zfb;

import android.text.TextUtils;

/**
 * 支付结果：解析 resultStatus={..};result={..};memo={..}
 */
public class PayResult {

	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String item : rawResult.split(";")) {
			// resultStatus is tested first because it also starts with "result".
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// The value runs from just after key={ to the last closing brace, so resultStatus={x}
		// gives x.
		return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}

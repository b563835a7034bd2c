/*
 * Downloads and opens the file of a chat file message. The FileMessageBody comes from the
 * "msgbody" extra, and its remote URL is saved to its local path, with a share-secret header only
 * when the body has a secret. Progress callbacks move the progress bar. Success opens the file and
 * closes the screen, and failure deletes the partial file, shows a toast and closes it.
 */
package com.selrovio.doctor.michat.chat.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.selrovio.doctor.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 显示下载的文件
 */
public class ShowNormalFileActivity extends BaseActivity {
	/**
	 * The download target, used by both the success and the error callbacks.
	 */
	private File file;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		FileMessageBody messageBody = getIntent().getParcelableExtra("msgbody");
		file = new File(messageBody.getLocalUrl());
		Map<String,String> headers = new HashMap<String, String>();
		// An empty or null secret adds no header.
		if(!TextUtils.isEmpty(messageBody.getSecret())){
			headers.put("share-secret",messageBody.getSecret());
		}
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(),messageBody.getLocalUrl(),headers, new EMCallBack() {

					@Override
					public void onSuccess() {
						// Each callback switches to the UI thread before it touches views or
						// finishes the activity.
						runOnUiThread(new Runnable() {
							public void run() {
								FileUtils.openFile(file, ShowNormalFileActivity.this);
								// The screen closes once the file has been handed to its viewer.
								ShowNormalFileActivity.this.finish();
							}
						});

					}

					@Override
					public void onProgress(final int progress, String status) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressBar.setProgress(progress);

							}
						});
					}

					@Override
					public void onError(int error, final String msg) {
						runOnUiThread(new Runnable() {
							public void run() {
								// Deletes whatever part of the file was written, so a broken file
								// is not left at the local path.
								if (file != null && file.exists() && file.isFile())
									file.delete();
								String failedText = getResources().getString(R.string.Failed_to_download_file);
								// The error message from the SDK is appended to the localized
								// failure text.
								Toast.makeText(ShowNormalFileActivity.this, failedText + msg, Toast.LENGTH_SHORT).show();
								ShowNormalFileActivity.this.finish();
							}
						});
					}
				});
	}
}

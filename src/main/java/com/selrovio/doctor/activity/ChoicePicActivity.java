/*
 * Opens the system gallery picker and turns the picked image Uri into a file path. It returns that
 * path to the caller as the photo_path extra with RESULT_OK. A cancel, a missing Uri or a path
 * that cannot be resolved gives RESULT_CANCELED instead. The activity finishes after the first
 * result, so it never shows a screen of its own.
 */
package com.selrovio.doctor.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * 从相册选择图片,返回图片路径 photo_path;取消则不返回结果
 */
public class ChoicePicActivity extends BaseActivity {

	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Launch the picker only on a fresh start. After recreation the earlier request is still
		// pending, and launching again would open a second picker.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		// Request code, result code and a non-null data Uri must all match. Otherwise path stays
		// null and the caller gets a cancel.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			path = getPath(data.getData());
		}
		if (path != null) {
			Intent result = new Intent();
			result.putExtra("photo_path", path);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/**
	 * 图片Uri转文件路径
	 */
	private String getPath(Uri uri) {
		// A file: Uri already carries the path, so no content query is needed.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Other Uris are resolved by querying the DATA column. The path stays null if the provider
		// returns no cursor or an empty one.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}
}

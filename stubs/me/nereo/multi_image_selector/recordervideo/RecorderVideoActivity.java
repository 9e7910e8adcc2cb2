/*
 * Stand-in for the video recorder screen of the MultiImageSelector fork the app used, which no
 * registry serves. It records through the system camera (ACTION_VIDEO_CAPTURE) into a new
 * MediaStore video and finishes with RESULT_OK and the recorded file's path in the String extra
 * "path"; RESULT_CANCELED when nothing was recorded or there is no camera app.
 */
package me.nereo.multi_image_selector.recordervideo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

public class RecorderVideoActivity extends Activity {

	public static final String EXTRA_PATH = "path";

	private static final int REQUEST_VIDEO = 1;
	private static final String STATE_URI = "video_uri";

	private Uri videoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			videoUri = savedInstanceState.getParcelable(STATE_URI);
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) == null) {
			Toast.makeText(this, "没有可用的摄像头", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DISPLAY_NAME, "video_" + System.currentTimeMillis() + ".mp4");
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		try {
			videoUri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		} catch (RuntimeException e) {
			videoUri = null;
		}
		if (videoUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		startActivityForResult(intent, REQUEST_VIDEO);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_URI, videoUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_VIDEO) {
			return;
		}
		String path = null;
		if (resultCode == RESULT_OK) {
			// our own MediaStore row, or the one the camera app made when it ignored EXTRA_OUTPUT
			path = pathOf(videoUri);
			if ((path == null || !new File(path).exists()) && data != null && data.getData() != null) {
				path = pathOf(data.getData());
			}
		}
		if (path != null && new File(path).exists()) {
			Intent result = new Intent();
			result.putExtra(EXTRA_PATH, path);
			setResult(RESULT_OK, result);
		} else {
			if (videoUri != null) {
				getContentResolver().delete(videoUri, null, null);
			}
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private String pathOf(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri, new String[] { MediaStore.Video.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			return null;
		} catch (RuntimeException e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}

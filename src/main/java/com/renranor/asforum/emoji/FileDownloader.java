package com.renranor.asforum.emoji;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads a file through the system download manager into the public Download folder, with a
 * notification that stays after it has finished.
 */
public class FileDownloader {
	private Context context;

	private FileDownloader(Context context) {
		this.context = context;
	}

	public static FileDownloader getInstance(Context context) {
		return new FileDownloader(context);
	}

	/** The file keeps the last segment of the URL as its name. */
	public void startDownload(String url) {
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
		((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}

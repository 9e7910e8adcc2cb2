/*
 * Checks a remote file for a newer app version and, with the user's consent, downloads and
 * installs the new APK. checkUpdate fetches UpdateInfo on a background thread and then sends
 * message 1000 to the handler, which compares version codes and shows the update dialog.
 * Confirming that dialog starts download, which streams the APK to external storage while
 * advancing a progress dialog and then posts installAfterDownload. installApk runs on the
 * handler's thread, checks the archive's package and signatures, and opens the system installer.
 * updateInfo and progressDialog are fields shared across these threads and steps.
 */
package com.renranor.asforum.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.renranor.asforum.emoji.LoadingDialog;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.androidannotations.annotations.EBean;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@EBean
public class AppUpdater {

	/**
	 * This class never assigns loadingDialog, so it must be set before checkUpdate runs, as
	 * SingletonAppUpdater does in its constructor.
	 */
	LoadingDialog loadingDialog;

	private Activity activity;

	private UpdateInfo updateInfo;
	private ProgressDialog progressDialog;

	/**
	 * @param context 必须activity的context
	 */
	public AppUpdater(Context context) {
		// A non-Activity context throws ClassCastException here; the activity is used for dialogs,
		// package queries, startActivity and finish.
		activity = (Activity) context;
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that builds this
	 * updater, so message 1000 and the install Runnable run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Only checkUpdate sends 1000, and only after updateInfo has been assigned.
			case 1000:
				loadingDialog.cancelDialog();
				if (hasNewVersion()) {
					showUpdateDialog();
				} else {
					StringUtils.showToast("已是最新版，无需更新！");
				}

				break;
			}
		};
	};

	/**
	 * Compares the remote code, parsed as an int, with the installed versionCode; for example,
	 * remote "12" against installed 11 gives true, and equal codes give false.
	 */
	private boolean hasNewVersion() {
		int remoteVersionCode = Integer.parseInt(updateInfo.getVersionCode());
		Log.i("update", remoteVersionCode + "");
		return remoteVersionCode > getVersionCode();
	}

	/**
	 * Returns 0 when the package lookup fails, so any remote code above 0 then counts as newer.
	 */
	private int getVersionCode() {
		int versionCode = 0;
		try {
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private String getVersionName() {
		String versionName = "未知";
		try {
			versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private void showUpdateDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("请升级APP至版本" + updateInfo.getVersionName());
		builder.setMessage("当前版本：" + getVersionName() + " ,发现新版本：" + updateInfo.getVersionName() + " ,请及时更新！");
		// Because the dialog cannot be cancelled, only the two buttons dismiss it.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 判断SD卡是否存在，并且可读写
				if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					TagLogger.getInstance("").info(updateInfo.getDownloadUrl());
					// The APK is written to the external storage root, so the download starts only
					// when that storage is mounted.
					download(updateInfo.getDownloadUrl());

				} else {
					Toast.makeText(activity, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The cancel button only closes the dialog; no update state changes.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int i) {
			}
		});

		builder.create().show();
	}

	/**
	 * Called from the download thread; posting moves the progress-dialog cancel and the install
	 * onto the handler's thread.
	 */
	private void installAfterDownload() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressDialog.cancel();
				installApk();
			}
		});
	}

	public void checkUpdate() {
		// 检查客户端版本更新
		loadingDialog.showWithMessage("正在检查版本更新..");
		loadingDialog.setTouchOutsideCancelable(false);
		loadingDialog.disableSearchKey();
		// The network fetch runs off the handler's thread, and its result returns through message
		// 1000.
		new Thread() {
			@Override
			public void run() {
				try {
					UpdateChecker checker = new UpdateChecker(activity);
					updateInfo = checker.fetch();
					// Sent only when fetch() returns normally; on an exception the catch closes the
					// dialog and says that the check failed.
					handler.sendEmptyMessage(1000);
				} catch (Exception e) {
					loadingDialog.cancelDialog();
					StringUtils.showToast("检查更新失败！");
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Called by the update dialog's confirm button with the URL taken from updateInfo.
	 */
	void download(final String url) {
		// progressDialog is kept in a field so that the catch blocks and installAfterDownload can
		// cancel it later.
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载");
		progressDialog.setMessage("请稍候...");
		progressDialog.setProgress(0);
		progressDialog.show();

		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// The content length becomes the progress maximum, and progress is the number
					// of bytes written so far; for a 3000-byte file read in full 1024-byte chunks,
					// progress goes 1024, 2048, 3000.
					int length = (int) entity.getContentLength(); // 获取文件大小
					progressDialog.setMax(length);
					is = entity.getContent();
					if (is != null) {
						// installApk opens the file by this same name, so the two names must stay
						// identical.
						File file = new File(Environment.getExternalStorageDirectory(), "万学论坛.apk");
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							progressDialog.setProgress(count);
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();

					}
					// Reached only when no exception was thrown; the install is posted, not run on
					// this thread.
					installAfterDownload();
				} catch (ClientProtocolException e) {
					progressDialog.cancel();
					StringUtils.showToast("下载失败！");
					e.printStackTrace();
				} catch (IOException e) {
					progressDialog.cancel();
					StringUtils.showToast("下载失败！");
					e.printStackTrace();
				} finally {
					// The finally block closes both streams on every path; closing a
					// FileOutputStream a second time has no effect.
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Accepts the archive only when it parses, carries at least one signature, declares this app's
	 * package name, and has a signature array equal to the installed app's. Arrays.equals compares
	 * the arrays element by element in order, and any lookup failure returns false.
	 */
	private boolean isSignedLikeInstalledApp(File apk) {
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !activity.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	void installApk() {
		File apk = new File(Environment.getExternalStorageDirectory(), "万学论坛.apk");
		// On a failed check, the downloaded file is deleted and the user sees the download-failed
		// toast.
		if (!isSignedLikeInstalledApp(apk)) {
			apk.delete();
			StringUtils.showToast("下载失败！");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK starts the installer in its own task, and this activity finishes right after.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

}

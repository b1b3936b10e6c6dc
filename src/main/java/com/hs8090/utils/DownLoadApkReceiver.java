/*
 * Hands the APK download to the system DownloadManager and registers a fresh receiver instance
 * that remembers the returned download id. When a completion broadcast for that id arrives, the
 * receiver unregisters itself and opens the package installer on the file's content URI.
 */
package com.hs8090.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * 新版本下载: startRequest 交给系统 DownloadManager 下载 APK，并在代码中注册本接收器;
 * 下载完成(ACTION_DOWNLOAD_COMPLETE)后打开安装界面
 */
public class DownLoadApkReceiver extends BroadcastReceiver {

	private long downloadId = -1;

	public static void startRequest(Context context, String url) {
		// The application context is used so the receiver outlives the calling screen.
		Context app = context.getApplicationContext();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle("下载新版本");
		request.setMimeType("application/vnd.android.package-archive");
		request.setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, "ssm_update.apk");
		DownLoadApkReceiver receiver = new DownLoadApkReceiver();
		receiver.downloadId = dm.enqueue(request);
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// The overload that takes a flag exists from API 33; the exported flag lets the system's
		// download broadcast reach the receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			app.registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Completion broadcasts arrive for every download on the device, so other ids are ignored.
		if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
			return;
		}
		Context app = context.getApplicationContext();
		// The receiver is unregistered before the result is checked, so a failed download also
		// leaves no receiver behind.
		app.unregisterReceiver(this);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri apk = dm.getUriForDownloadedFile(downloadId);
		if (apk == null) {// 下载失败
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(apk, "application/vnd.android.package-archive");
		// NEW_TASK is needed to start an activity from an application context; the read grant lets
		// the installer open the URI.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		app.startActivity(install);
	}
}

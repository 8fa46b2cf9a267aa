/*
 * Posts the update library's notifications under two fixed ids. A later notification with the same
 * id replaces the earlier one. The new-version notice opens CheckUpdateAcitivty. The download slot
 * shows progress updates until the completion notice replaces it, and a tap on that notice goes
 * back to CheckUpdateService. All notices get the app's icon from builder and are posted through
 * the system NotificationManager.
 */
package com.qihoo.appstore.updatelib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * The update library's notifications: a new version, and one download's progress and end.
 */
class NotificationHelper {

	/**
	 * One id per kind of notice, so only one download's progress can be shown at a time.
	 */
	static final int ID_NEW_UPDATE = 1;
	static final int ID_DOWNLOAD = 2;

	/** Its tap opens the update prompt. */
	static void notifyNewUpdate(Context context, AppInfo info) {
		Intent intent = new Intent(context, CheckUpdateAcitivty.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("UpdateInfo", info);
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent gets the new
		// extras, so a tap carries the latest AppInfo.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notify(context, ID_NEW_UPDATE, builder(context, "发现新版本 " + info.versionName, info.updateDesc)
				.setContentIntent(pi).setAutoCancel(true));
	}

	static void notifyDownloadProgress(Context context, String title, long sent, long total) {
		// For example, sent 512 of total 2048 gives 100*512/2048 = 25. A total of 0 or -1
		// (unknown) shows 0% and an indeterminate bar. The notice stays ongoing, so it cannot be
		// swiped away during the download.
		int percent = total > 0 ? (int) (100 * sent / total) : 0;
		notify(context, ID_DOWNLOAD, builder(context, title, "正在下载 " + percent + "%")
				.setOngoing(true).setProgress(100, percent, total <= 0));
	}

	/** Its tap asks the service to install the file, or open the app store with it. */
	static void notifyDownloadComplete(Context context, DownloadInfo info, File dest) {
		Intent intent = new Intent(context, CheckUpdateService.class);
		intent.setAction(CheckUpdateService.ACTION_INSTALL_OR_OPEN_APPSTORE);
		// The file's Uri and APK type go with the DownloadInfo, so the service knows what to
		// install or open.
		intent.setDataAndType(Uri.fromFile(dest), Utils.APK_MIME);
		intent.putExtra("DownloadInfo", info);
		PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Whether the file exists is checked once, when the notice is posted. The tap intent is
		// the same in both cases.
		notify(context, ID_DOWNLOAD, builder(context, info.title, dest.exists() ? "下载完成,点击安装" : "下载失败")
				.setContentIntent(pi).setAutoCancel(true));
	}

	private static Notification.Builder builder(Context context, String title, String text) {
		return new Notification.Builder(context).setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title).setContentText(text);
	}

	private static void notify(Context context, int id, Notification.Builder builder) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
	}
}

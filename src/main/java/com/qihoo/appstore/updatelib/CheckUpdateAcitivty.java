/*
 * Shows the update prompt as a dialog for the AppInfo in the "UpdateInfo" extra. The download
 * button queues the new APK through CheckUpdateService with automatic install. Every dismissal
 * finishes the activity, so no empty screen is left behind the dialog.
 */
package com.qihoo.appstore.updatelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The update prompt for the "UpdateInfo" extra: the user downloads the new version or leaves.
 */
public class CheckUpdateAcitivty extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starter must put an AppInfo under "UpdateInfo", as
		// NotificationHelper.notifyNewUpdate does.
		final AppInfo info = getIntent().getParcelableExtra("UpdateInfo");
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("发现新版本 " + info.versionName)
				.setMessage(info.updateDesc)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// With package "com.a" and version code 12, the file is named
						// "com.a_12.apk".
						DownloadInfo download = Utils.newDownloadInfo(CheckUpdateAcitivty.this, info, info.downloadUrl,
								info.packageName + "_" + info.versionCode + ".apk");
						download.autoInstall = true;
						CheckUpdateService.startDownload(CheckUpdateAcitivty.this, download, null);
					}
				})
				.setNegativeButton("取消", null)
				.create();
		// This runs after either button or the back key closes the dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}
}

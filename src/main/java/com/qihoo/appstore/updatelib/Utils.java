package com.qihoo.appstore.updatelib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Package facts, file places and the installer and app store hand-offs of the update library.
 */
public class Utils {

	static final String APK_MIME = "application/vnd.android.package-archive";

	/** The update server's check address: a setting, pointed elsewhere before a check. */
	public static String CheckUpdateUrl = "http://update.appstore.example/checkupdate";

	/** Asks for packageName with its installed version code, -1 where it is not installed. */
	static String getCheckUpdateUrl(Context context, String packageName) {
		PackageInfo installed = getPackageInfo(context, packageName);
		// For example "com.example.game" at version 12 gives CheckUpdateUrl +
		// "?pname=com.example.game&vc=12". The package name is escaped with Uri.encode.
		return CheckUpdateUrl + "?pname=" + Uri.encode(packageName) + "&vc=" + (installed != null ? installed.versionCode : -1);
	}

	/** A file in the cache named after the url, where a download lands before it is moved. */
	static String getUpdateTempFile(Context context, String url) {
		// The same url always gives the same file. The name holds the hex of url.hashCode(), so a
		// negative hash shows eight digits, such as "ffffffff" for -1.
		return new File(context.getCacheDir(), "update_" + Integer.toHexString(url.hashCode()) + ".tmp").getPath();
	}

	static void installApk(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed to start an activity from a context that is not an activity, such as a service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), APK_MIME);
		context.startActivity(intent);
	}

	static boolean isPackageInstalled(Context context, String packageName) {
		return getPackageInfo(context, packageName) != null;
	}

	/** Whether packageName is this app and versionCode newer than the one installed. */
	static boolean isMyNewPackage(Context context, String packageName, int versionCode) {
		PackageInfo installed = getPackageInfo(context, context.getPackageName());
		// False where packageName is another app's, or where versionCode is equal or older.
		return context.getPackageName().equals(packageName) && installed != null && versionCode > installed.versionCode;
	}

	static boolean isMyNewVersion(Context context, AppInfo info) {
		return isMyNewPackage(context, info.packageName, info.versionCode);
	}

	/**
	 * Opens the app store on packageName where it is installed; otherwise downloads the app store,
	 * which is installed and then opened.
	 */
	static void startAppStoreToUpdate(Context context, AppInfo info, String packageName, boolean autoDownload) {
		if (UpdateManager.isAppStoreInstalled(context)) {
			// setPackage keeps the intent to the app store, so no other market handles the market:
			// link.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			intent.setPackage(UpdateManager.APP_STORE_PACKAGE);
			intent.putExtra("autoDownload", autoDownload);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			// The app store lands as "appstore.apk" in the same update folder.
			DownloadInfo download = newDownloadInfo(context, info, info.appStoreDownloadUrl, "appstore.apk");
			download.autoInstallAndOpen = true;
			CheckUpdateService.startDownload(context, download, null);
		}
	}

	/** A download of url into the app's update folder, shown in the notifications. */
	static DownloadInfo newDownloadInfo(Context context, AppInfo info, String url, String fileName) {
		DownloadInfo download = new DownloadInfo();
		download.updateInfo = info;
		download.downloadUrl = url;
		// The path is files/update/fileName. The folder is not created here.
		download.file = new File(new File(context.getFilesDir(), "update"), fileName).getPath();
		// The title is the app's label, a space, then versionName, for example "Game 1.2".
		download.title = context.getApplicationInfo().loadLabel(context.getPackageManager()) + " " + info.versionName;
		download.showNotification = true;
		return download;
	}

	private static PackageInfo getPackageInfo(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}

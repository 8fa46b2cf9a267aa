/*
 * Prepares the native runtime for the whole app. The static block loads the h5accelerator library
 * when the class is first used. init then sets up the sound and accelerometer helpers, hands the
 * OS release, device model and app version to the native network layer, and passes the game
 * resource, app and APK paths to native code. It registers the callback bridge last. All of these
 * steps receive the application context rather than the caller's context.
 */
package com.ucweb.h5runtime;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ucweb.h5runtime.accelerometer.H5AcceleromenterHelper;
import com.ucweb.h5runtime.jni.H5NativeApi;
import com.ucweb.h5runtime.jni.H5RuntimeCallbackMessage;
import com.ucweb.h5runtime.jni.NetNativeApi;
import com.ucweb.h5runtime.sound.H5SoundHelper;

import java.io.File;

public class H5RuntimeApp {
	static {
		System.loadLibrary("h5accelerator");
	}

	private static final String TAG = "H5RuntimeApp";

	public final static void init(Context ctx, String version) {
		
		// Using the application context keeps the helpers set up below from holding on to a
		// short-lived activity.
		Context context = ctx.getApplicationContext();
		
		H5SoundHelper.init(context);
		H5AcceleromenterHelper.init(context);

		String versionName = version;
		// A null version reaches native code as an empty string.
		if (versionName == null) {
			versionName = "";
		}
		Log.i(TAG, "Version " + version);
		// 初始化网络层c代码
		NetNativeApi.init(context, android.os.Build.VERSION.RELEASE, android.os.Build.MODEL, versionName);
		setGlobalPath(context);

		// 初始化接口回调
		H5RuntimeCallbackMessage.init(context);
	}

	/**
	 * Resolves to the Games folder under the app's external files directory, for example
	 * .../files/Games/. When getExternalFilesDir returns null, because external storage is
	 * unavailable, the root is the empty string.
	 */
	private static String getAppRoot(Context ctx) {
		String appRoot = "";
		File basdir = ctx.getExternalFilesDir(null);
		if (null != basdir) {
			appRoot = basdir.getAbsolutePath() + "/Games/";
		}
		return appRoot;
	}

	/**
	 * Builds exactly the same path as getAppRoot, so native code receives the same folder twice.
	 */
	private static String getGameResRoot(Context ctx) {
		String gameRoot = "";
		File basdir = ctx.getExternalFilesDir(null);
		if (null != basdir) {
			gameRoot = basdir.getAbsolutePath() + "/Games/";
		}
		Log.i(TAG, "getGameResRoot " + gameRoot);
		return gameRoot;
	}

	/**
	 * APK参数设置
	 */
	private static void setGlobalPath(Context ctx) {
		// 资源目录初始化
		final String gameRoot = getGameResRoot(ctx);
		final String appRoot = getAppRoot(ctx);
		// 设置全局路径
		H5NativeApi.nativeSetGlobalPath(gameRoot, appRoot);
		H5NativeApi.nativeSetGameResPaths(gameRoot, appRoot);

		setApkPath(ctx);
	}

	private static void setApkPath(Context ctx) {

		// 把APK所在路径传给native层
		PackageManager packMgmr = ctx.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packMgmr
					.getApplicationInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Without the APK path native code cannot reach packaged assets, so failing to look up
			// the app's own package stops start-up with an unchecked exception.
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		H5NativeApi.nativeSetPaths(applicationInfo.sourceDir);
	}
}

/*
 * Launcher activity that forwards a game URL to the game screen. On create it records itself in a
 * static field and reads the "url" extra, defaulting to "index.js". Native code turns that value
 * into the request URL, and H5GameActivity is started for a result. The screen orientation comes
 * from the URL's setOrientation query parameter. When a result of RESULT_OK arrives, the game is
 * reopened from the stored originUrl, which setOpenGameUrl can replace beforehand.
 */
package com.ucweb.h5runtime;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ucweb.h5runtime.jni.H5NativeApi;
import com.ucweb.h5runtime.jni.H5RuntimeCallbackMessage;

public class H5runtimeActivity extends Activity {

	private String originUrl;
	public Uri uri;

	/**
	 * Static handle to the live instance. It is set in initRunEnviroment, cleared in onDestroy,
	 * and null while no instance exists.
	 */
	public static H5runtimeActivity runtimeInstance = null;

	private static final String TAG = "H5runtimeActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initRunEnviroment();
	}

	public final static int REQUEST_CODE_START_GAME = 3;

	/**
	 * 初始化运行环境
	 */
	private void initRunEnviroment() {
		runtimeInstance = this;
		bootstrap();
	}

	private void bootstrap() {
		Intent intent = getIntent();
		if (null == intent) {
			intent = new Intent();
		}
		originUrl = intent.getStringExtra("url");

		if (null == originUrl) {

			// Default entry script when no URL is passed, so uri becomes the relative path
			// index.js with no query at all.
			originUrl = "index.js";
		}
		Log.i(TAG, "url: " + originUrl);
		if (null != originUrl) {
			// uri must be parsed before openGame runs, because openGame reads its query.
			uri = Uri.parse(originUrl);
			String url = H5NativeApi.nativeInitCurrentRequestUrl(originUrl);
			openGame(url, originUrl, true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A game or browser screen that returns OK causes the game to be reopened without the
		// bootstrap flag.
		if (resultCode == RESULT_OK) {
			if (null == originUrl) {
				// With no URL to reopen, the activity finishes and also ends the whole app
				// process.
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			} else {
				uri = Uri.parse(originUrl);
				String url = H5NativeApi.nativeInitCurrentRequestUrl(originUrl);
				Log.i(TAG, " game url is " + originUrl);
				// The reopen passes an empty originUrl and false for the bootstrap flag, unlike
				// the first launch.
				openGame(url, "", false);
			}
		}
	}

	public void setOpenGameUrl(String url) {
		this.originUrl = url;
	}

	/**
	 * Requires uri to be set already. A setOrientation value of exactly "landscape", or no value
	 * at all, gives landscape; any other value, for example "portrait", gives portrait.
	 */
	public void openGame(String url, String oringinUrl, boolean isBoostrap) {
		// 设置横竖屏切换
		String oritation = uri.getQueryParameter("setOrientation");

		boolean islandscape = true;
		if (null == oritation) {
			islandscape = true;
		} else if (oritation.equals("landscape")) {
			islandscape = true;

		} else {
			islandscape = false;
		}
		Log.i(TAG, "openGame originUrl is " + oringinUrl + "  islandscape "
				+ islandscape);
		if (islandscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// 打开游戏
		Intent intent = new Intent();
		intent.setClass(this, H5GameActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("originUrl", oringinUrl);
		intent.putExtra("isBoostrap", isBoostrap);
		intent.putExtra("landscape", islandscape);
		// If an H5GameActivity already exists in the task, the activities above it are cleared
		// instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Started for a result so that onActivityResult runs when the game screen finishes.
		startActivityForResult(intent, REQUEST_CODE_START_GAME);
		// 界面切换动画
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		runtimeInstance = null;
		super.onDestroy();
		// 去除接口的监听
		H5RuntimeCallbackMessage.setH5RuntimeCallback(null);
	}

}

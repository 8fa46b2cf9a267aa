/*
 * Static forwarders from native code to a single registered AppCallback, each passing its
 * arguments through unchanged. Only the most recently set listener receives events; while none is
 * set, or after null is set, every message is dropped without notice.
 */
package com.ucweb.h5runtime.jni;

public class AppCallbcakMessage {
	/**
	 * Shared by all forwarders, which call it on whatever thread invokes them, with no thread
	 * switch.
	 */
	private static AppCallback sAppCallbackable = null;
	public static void setAppCallbackable(AppCallback appCallbackable) {
		sAppCallbackable = appCallbackable;
	}
	public static void onAppOpenMessage(String url) {
		if (sAppCallbackable != null) {
			sAppCallbackable.onAppOpen(url);
		}
	}
	public static void onAppOpenedMessage(String url, int ret) {
		if (sAppCallbackable != null) {
			sAppCallbackable.onAppOpened(url, ret);
		}
	}
	public static void onAppUpdateMessage(String url) {
		if (sAppCallbackable != null) {
			sAppCallbackable.onAppUpdate(url);
		}
	}
	public static void onAppCompletedMessage(String url) {
		if (sAppCallbackable != null) {
			sAppCallbackable.onAppCompleted(url);
		}
	}
	public static void onAppProcessMessage(String url, int total, int load) {
		if (sAppCallbackable != null) {
			sAppCallbackable.onAppProcess(url, total, load);
		}
	}
	public static void onAppErrorMessage(String url, int error, String data) {
		if (sAppCallbackable != null) {
			sAppCallbackable.onAppError(url, error, data);
		}
	}
}

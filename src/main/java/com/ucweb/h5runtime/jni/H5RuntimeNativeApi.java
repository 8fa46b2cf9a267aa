/*
 * Native notifications back to the runtime after downloads, browser opening and activity starts,
 * plus file hashing, SDK results, release and exit.
 */
package com.ucweb.h5runtime.jni;

public class H5RuntimeNativeApi {
	public native static void nativeOnDownloadedResCallback();
	public native static void nativeOnOpenBrowserCallback();
	public native static void nativeOnStartActivityCallback(String strUrl);
  public native static String nativeMD5File(String path);
	public native static void nativeRelease();
	public native static void nativeExit();
  public native static void natvieSDKCallback(int type, String tag);
}

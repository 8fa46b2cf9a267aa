/*
 * Native calls to open, pause or update an app, and to get its background path, each taking the
 * app's startup string.
 */
package com.ucweb.h5runtime.jni;

public class AppNativeApi {
    public native static void nativeAppOpen(String AppStartUp);
    public native static void nativeAppPause(String AppStartUp);
    public native static void nativeAppUpdate(String AppStartUp);
    public native static String nativeGetAppBgPath(String AppStartUp);
}

/*
 * Native setters that pass path settings and the current request URL to the runtime;
 * nativeInitCurrentRequestUrl also returns a string.
 */
package com.ucweb.h5runtime.jni;

public class H5NativeApi {
    public native static void nativeSetPaths(String paths);
    public native static String nativeInitCurrentRequestUrl(String url);
    public native static void nativeSetGlobalPath(String onlinePath, String localPath);
    public native static void nativeSetGameResPaths(String localPath, String onlinePath);
}

/*
 * Listener for an app's lifecycle keyed by URL: opening, opened with a result, updating, load
 * progress, completion and errors.
 */
package com.ucweb.h5runtime.jni;

public interface AppCallback {
	public void onAppOpen(String url);
	public void onAppOpened(String url, int ret);
	public void onAppUpdate(String url);
	public void onAppCompleted(String url);
	public void onAppProcess(String url, int total, int load);
	public void onAppError(String url, int error, String str);
}

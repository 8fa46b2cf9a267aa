/*
 * Host-side handlers for requests from the runtime: message boxes, text entry, select lists,
 * browser and game launches, activities, script errors, hiding loading, shortcuts and process
 * termination. Only onCreateUcAppShortCut returns a value, a boolean.
 */
package com.ucweb.h5runtime.jni;

public interface H5RuntimeCallback {
	void onShowMessageBox(String strMessage);
	void onShowEditText(String strDefaultText, String strTitle, int keyboardType);
	void onOpenBrowser(String strUrl);
	void onStartActivity(String strLocalPath);
	void onJavaScriptError(String errorMsg);
	void onOpenGame(String strUrl);
	void onTerminateProcess();
	void onHideLoading();
	boolean onCreateUcAppShortCut(String strStartupUrl, String strAppName,
			String storeUrl, boolean urlIsMarket);
	void onDetachSelectListMessage();
	void onShowSelectList(String jsonData, String defaultText, String title);
}

package com.qihoo.appstore.updatelib;

import android.content.Context;
import android.util.Log;

/**
 * The update library's switches and facts about the phone.
 */
public class UpdateManager {

	/**
	 * Both the installed check and the store's detail intent use this package name.
	 */
	static final String APP_STORE_PACKAGE = "com.qihoo.appstore";

	/** Debug logging follows the log level set for the tag "CheckUpdateService". */
	public static boolean isDebug() {
		return Log.isLoggable("CheckUpdateService", Log.DEBUG);
	}

	public static boolean isAppStoreInstalled(Context context) {
		return Utils.isPackageInstalled(context, APP_STORE_PACKAGE);
	}
}

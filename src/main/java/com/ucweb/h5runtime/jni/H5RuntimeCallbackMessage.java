/*
 * Routes runtime requests to a single H5RuntimeCallback and runs selected work on the main thread.
 * init stores the application context and a Handler on its main looper. Most forwarders call the
 * registered callback directly on the calling thread and do nothing when none is set.
 * callJavaMessage instead goes through runOnUiThread to invoke ReflectionInvokeHelper.callJava on
 * the main thread.
 */
package com.ucweb.h5runtime.jni;

import android.content.Context;
import android.os.Handler;

import com.ucweb.h5runtime.utility.ReflectionInvokeHelper;

public class H5RuntimeCallbackMessage {
	private static Context sContext = null;
	private static Handler sHandler = null;
	private static H5RuntimeCallback sH5RuntimeCallbackable = null;

	/**
	 * A null ctx leaves both fields unset; the application context is kept rather than ctx itself.
	 */
	public static void init(Context ctx) {
		if (ctx != null) {
			sContext = ctx.getApplicationContext();
			sHandler = new Handler(sContext.getMainLooper());
		}
	}
	public static void setH5RuntimeCallback(H5RuntimeCallback h5RuntimeCallbackable) {
		sH5RuntimeCallbackable = h5RuntimeCallbackable;
	}
	public static void showMessageBoxMessage(String strMessage) {
		if (sH5RuntimeCallbackable != null) {
			sH5RuntimeCallbackable.onShowMessageBox(strMessage);
		}
	}
	public static void showEditTextMessage(String strDefaultText, String strTitle, int keyboardType) {
		if (sH5RuntimeCallbackable != null) {
			sH5RuntimeCallbackable.onShowEditText(strDefaultText, strTitle, keyboardType);
		}
	}
	public static void openBrowserMessage(String strUrl) {
		if (sH5RuntimeCallbackable != null) {
			sH5RuntimeCallbackable.onOpenBrowser(strUrl);
		}
	}
	public static void startActivityMessage(String strLocalPath) {
		if (sH5RuntimeCallbackable != null) {
			sH5RuntimeCallbackable.onStartActivity(strLocalPath);
		}
	}
  /**
   * Off the main thread the call is posted, so this returns before callJava runs; on the main
   * thread callJava finishes before this returns.
   */
  public static void callJavaMessage(final String jsonArgs,
			final int callbackId) {
		runOnUiThread(new Runnable() {
			public void run() {
				ReflectionInvokeHelper.callJava(jsonArgs, callbackId);
			}
		});
	}
	/**
	 * init must have run with a non-null context first, because sContext and sHandler are read
	 * without a null check. Actions posted from other threads run later, in posting order, on the
	 * main looper.
	 */
	public final static void runOnUiThread(Runnable action) {
		if (Thread.currentThread() != sContext.getMainLooper().getThread()) {
			sHandler.post(action);
		} else {
			action.run();
		}
	};
	
	public static void javaScriptErrorMessage(String errorMsg) {
		if (sH5RuntimeCallbackable != null) {
			sH5RuntimeCallbackable.onJavaScriptError(errorMsg);
		}
	}
	public static void openGameMessage(String strUrl) {
		if (sH5RuntimeCallbackable != null) {
			sH5RuntimeCallbackable.onOpenGame(strUrl);
		}
	}
	public static void terminateProcessMessage() {
		if (sH5RuntimeCallbackable != null) {
			sH5RuntimeCallbackable.onTerminateProcess();
		}
	}
	public static void invokeSDKMessage(final int type, final String str) {
		runOnUiThread(new Runnable() {
			public void run() {
		  }
		});
	}
	public static void hideLoadingMessage() {
		if (sH5RuntimeCallbackable != null) {
			sH5RuntimeCallbackable.onHideLoading();
		}
	}
	/**
	 * Returns false when no callback is registered, otherwise the callback's own answer.
	 */
	public static boolean createUcAppShortCutMessage(String strStartupUrl, String strAppName,
			String storeUrl, boolean urlIsMarket) {
		boolean bRet = false;
		if (sH5RuntimeCallbackable != null) {
			bRet = sH5RuntimeCallbackable.onCreateUcAppShortCut(strStartupUrl, strAppName, storeUrl, urlIsMarket);
		}
		
		return bRet;
	}
	public static void showSelectListMessage(String jsonData, String defaultText, String title) {
		if (sH5RuntimeCallbackable != null) {
			sH5RuntimeCallbackable.onShowSelectList(jsonData, defaultText, title);
		}
	}
	public static void detachSelectListMessage() {
		if (sH5RuntimeCallbackable != null) {
			sH5RuntimeCallbackable.onDetachSelectListMessage();
		}
	}
}

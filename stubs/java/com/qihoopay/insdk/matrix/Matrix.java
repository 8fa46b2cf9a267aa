/*
 * Stand-in for the channel SDK's entry point (the real sign-in and pay service is outside this
 * project and is not rebuilt). It answers each intent by its "function_code", on the main thread,
 * through the caller's callback:
 *   1, 14  sign-in and account switch: a fresh one-time code
 *   2      pay: unpaid (error_code -1), unless a test's own call to answer() sets another answer
 *   9      quit: the choice to leave the game (which 2)
 *   11     anti-addiction: status 2 for the signed-in user
 * answer(functionCode, json) replaces the answer for a code; answer(functionCode, null) restores it.
 */
package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Matrix {

	private static final Map<Integer, String> answers = new HashMap<Integer, String>();

	public static void init(Activity activity, boolean isLandscape, IDispatcherCallback callback) {
	}

	public static void destroy(Context context) {
	}

	public static void answer(int functionCode, String json) {
		if (json == null) {
			answers.remove(functionCode);
		} else {
			answers.put(functionCode, json);
		}
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		execute(context, intent, callback);
	}

	public static void execute(Context context, final Intent intent, final IDispatcherCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(answerFor(intent));
			}
		});
	}

	/** The app key from the application's meta-data "QHOPENSDK_APPKEY", or null without one. */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.getString("QHOPENSDK_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static String answerFor(Intent intent) {
		int functionCode = intent.getIntExtra("function_code", 0);
		if (answers.containsKey(functionCode)) {
			return answers.get(functionCode);
		}
		try {
			switch (functionCode) {
			case 1:
			case 14:
				return new JSONObject().put("errno", 0)
						.put("data", new JSONObject().put("code", UUID.randomUUID().toString())).toString();
			case 2:
				return new JSONObject().put("error_code", -1).put("error_msg", "unpaid").toString();
			case 9:
				return new JSONObject().put("which", 2).put("label", "exit").toString();
			case 11:
				JSONObject user = new JSONObject().put("qid", intent.getStringExtra("qihoo_user_id")).put("status", 2);
				return new JSONObject().put("error_code", 0)
						.put("content", new JSONObject().put("ret", new JSONArray().put(user))).toString();
			default:
				return new JSONObject().put("error_code", 1).put("error_msg", "unknown function_code " + functionCode).toString();
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}

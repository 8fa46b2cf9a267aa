/*
 * Stand-in for the channel's push SDK (outside this project): init registers this install once
 * and keeps its register id in the app's preferences.
 */
package com.qihoo.psdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class QPushAgent {

	private static final String PREFS = "qpush";
	private static final String REGISTER_ID = "register_id";

	public static void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains(REGISTER_ID)) {
			prefs.edit().putString(REGISTER_ID, UUID.randomUUID().toString()).commit();
		}
	}

	/** Null until init has run. */
	public static String getRegisterId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(REGISTER_ID, null);
	}
}

/*
 * Replacement for the analytics SDK (outside this project): every call is recorded in the log
 * under the tag "TalkingDataGA", with its values, where a run reads it.
 */
package com.tendcloud.tenddata;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class TalkingDataGA {

	static final String TAG = "TalkingDataGA";

	public static void onEvent(String eventId, Map<String, Object> eventData) {
		record("onEvent " + eventId + " " + new TreeMap<String, Object>(eventData));
	}

	static void record(String call) {
		Log.i(TAG, call);
	}
}

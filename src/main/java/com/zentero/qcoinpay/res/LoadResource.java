package com.zentero.qcoinpay.res;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * The pay views' art, shipped in the app's assets under qcoinpay/ and loaded by file name.
 */
public final class LoadResource {

	private static final String DIR = "qcoinpay/";
	private static LoadResource sInstance;

	private final Context mContext;

	private LoadResource(Context context) {
		mContext = context;
	}

	public static synchronized LoadResource getInstance(Activity activity) {
		if (sInstance == null) {
			// Holds the application context, not the activity. The first caller's context serves
			// every later caller.
			sInstance = new LoadResource(activity.getApplicationContext());
		}
		return sInstance;
	}

	/** Null where the app has no such picture. */
	public Drawable getResourceDrawable(String name) {
		try {
			// Names are relative to assets/qcoinpay/, so "btn.png" opens qcoinpay/btn.png.
			InputStream in = mContext.getAssets().open(DIR + name);
			try {
				return new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(in));
			} finally {
				// The stream is closed after decoding, also when decoding throws.
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public void loadViewBackgroundDrawable(View view, String name) {
		view.setBackgroundDrawable(getResourceDrawable(name));
	}

	/** A background that shows pressed when pressed, focused when focused, and normal otherwise. */
	public void loadViewBackgroundDrawable(View view, String normal, String pressed, String focused) {
		StateListDrawable states = new StateListDrawable();
		// The first matching state wins, so pressed beats focused. The empty set, added last,
		// matches every other state.
		states.addState(new int[] { android.R.attr.state_pressed }, getResourceDrawable(pressed));
		states.addState(new int[] { android.R.attr.state_focused }, getResourceDrawable(focused));
		states.addState(new int[0], getResourceDrawable(normal));
		view.setBackgroundDrawable(states);
	}
}

package com.zentero.qcoinpay;

import android.content.Context;
import android.view.View;

/**
 * Sizes and view ids for the pay views, which are built in code.
 */
public final class DensityUtils {

	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** An id that no other view of the app holds. */
	public static int generateViewId() {
		return View.generateViewId();
	}
}

package com.zentero.qcoinpay;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sizes and view ids for the pay views, which are built in code.
 */
public final class DensityUtils {

	/** Ids below aapt's 0x7f000000 range, so no resource id is given twice; works on every SDK. */
	private static final AtomicInteger sNextViewId = new AtomicInteger(1);

	public static int dip2px(Context context, float dip) {
		// Rounds to the nearest pixel: 10 dip at density 1.5 gives 15.5, then 15.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** An id that no other view of the app holds. */
	public static int generateViewId() {
		while (true) {
			int id = sNextViewId.get();
			// Wraps from 0x00FFFFFF back to 1, so ids stay positive. A lost compareAndSet retries.
			int next = id + 1 > 0x00FFFFFF ? 1 : id + 1;
			if (sNextViewId.compareAndSet(id, next)) {
				return id;
			}
		}
	}
}

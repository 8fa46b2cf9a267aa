package com.zentero.qcoinpay;

/**
 * The pay views' texts, by StringIds id.
 */
public final class StringResolver {

	private static final String[] TEXTS = {
		"支付", // StringIds.app_title
		"确定", // StringIds.confirm
	};

	public static String getString(int id) {
		// An id outside the table throws ArrayIndexOutOfBoundsException.
		return TEXTS[id];
	}
}

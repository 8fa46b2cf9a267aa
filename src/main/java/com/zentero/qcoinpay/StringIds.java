package com.zentero.qcoinpay;

/**
 * Ids of the pay views' texts, which StringResolver answers.
 */
public final class StringIds {
	/**
	 * Each id is its text's index in StringResolver.TEXTS, so both keep the same order.
	 */
	public static final int app_title = 0;
	public static final int confirm = 1;
}

/*
 * Replacement for the analytics SDK's currency events (outside this project); calls are recorded
 * by TalkingDataGA.
 */
package com.tendcloud.tenddata;

public class TDGAVirtualCurrency {

	public static void onReward(double virtualCurrencyAmount, String reason) {
		TalkingDataGA.record("onReward " + virtualCurrencyAmount + " " + reason);
	}

	public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
			double virtualCurrencyAmount, String paymentType) {
		TalkingDataGA.record("onChargeRequest " + orderId + " " + iapId + " " + currencyAmount + " " + currencyType
				+ " " + virtualCurrencyAmount + " " + paymentType);
	}

	public static void onChargeSuccess(String orderId) {
		TalkingDataGA.record("onChargeSuccess " + orderId);
	}
}

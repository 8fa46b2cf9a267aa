/*
 * Fixed server, app, merchant and key settings, held as public constants for other code to read.
 */
package com.uc.sdk;

public class DownjoySdkConfig {

	public static final String serverSeqNum = "1";// 服务器 1 / 2.....

	public static final String appId = "YOUR_APP_ID"; // 应用编号
	public static final String merchantId = "YOUR_MERCHANT_ID"; //商户编号
	public static final String appKey = "YOUR_APP_KEY";
	public static final String paymentKey = "YOUR_PAYMENT_KEY"; // 密码

}

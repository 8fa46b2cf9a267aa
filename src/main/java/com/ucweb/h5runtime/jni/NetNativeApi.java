/*
 * Gives native code a description of the current network connection and a string of device and
 * network details, through one instance created by init. init stores the instance before calling
 * the native NetInit with the OS version, model and version, so sInstance is already set while
 * NetInit runs.
 */
package com.ucweb.h5runtime.jni;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetNativeApi {
	public static NetNativeApi sInstance = null;

	private Context mCtx;

	private NetNativeApi(Context ctx) {
		mCtx = ctx.getApplicationContext();
	}

	public static void init(Context ctx, String OsVer, String model,
			String version) {
		sInstance = new NetNativeApi(ctx);
		sInstance.NetInit(OsVer, model, version);
	}

	/**
	 * Returns a backtick-separated string led by a digit. It is 0 for no usable network, 1 for
	 * Wi-Fi and 2 for another connection. It is 3 for a mobile link whose name holds "wap", or
	 * holds "#777" while a default proxy host exists, followed by the name and, when both are set,
	 * the proxy host:port. Any exception is logged and the value built so far, starting at "0", is
	 * returned.
	 */
	public String getNetConnection() {
		String snetInfo = "0";

		try {
			ConnectivityManager cm = (ConnectivityManager) mCtx
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (null != cm) {

				NetworkInfo netinfo = cm
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				TelephonyManager telManager = (TelephonyManager) mCtx
						.getSystemService(Context.TELEPHONY_SERVICE);
				String imsi = telManager.getSubscriberId();
				// Taken only when the subscriber ID starts with "46003" and the mobile network is
				// connected, giving 2 plus that network's extra info if any.
				if (null != imsi
						&& !imsi.startsWith("46000")
						&& !imsi.startsWith("46002")
						&& !imsi.startsWith("46007")
						&& !imsi.startsWith("46001")
						&& imsi.startsWith("46003")
						&& (netinfo.getDetailedState() == DetailedState.CONNECTED)) {
					snetInfo = (netinfo.getExtraInfo() == null) ? "2" : "2" + "`" + netinfo.getExtraInfo().trim().toLowerCase();
				} else {
					// For example, an active mobile network with extra info " Net " and no "wap"
					// gives "2`net"; a Wi-Fi network replaces this with "1`wifi".
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

					if (null == activeNetwork || !activeNetwork.isAvailable()) {
						snetInfo = "0";
					} else {
						int networkType = activeNetwork.getType();
						String subnetworkName = activeNetwork.getExtraInfo();
						subnetworkName = (subnetworkName == null) ? "" : subnetworkName
								.trim().toLowerCase();
						
						snetInfo = "2";
						if (!"".equals(subnetworkName)) {
							snetInfo += ("`" + subnetworkName);
						}
						if (ConnectivityManager.TYPE_WIFI == networkType) {
							snetInfo = "1" + "`" + "wifi";
						}
						else if (ConnectivityManager.TYPE_MOBILE == networkType
								&& (subnetworkName.contains("wap") || ((subnetworkName
										.contains("#777") && Proxy
										.getDefaultHost() != null)))) {
							snetInfo = "3" + "`" + subnetworkName;

							int port = Proxy.getDefaultPort();
							String host = Proxy.getDefaultHost();
							if (null != host && port > 0) {
								snetInfo += "`" + Proxy.getDefaultHost() + ":"
										+ Proxy.getDefaultPort();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.i("NetApi", "GetConnection Exception " + e.getMessage());
			e.printStackTrace();
		}

		return snetInfo;
	}

	/**
	 * Joins key:value fields with carets: Wi-Fi RSSI, as an absolute value, and MAC first, then
	 * telephony and build fields. A section is left out when its system service is null, and null
	 * getter results appear as the text null.
	 */
	public String getExtendInformation() {
		StringBuilder extendInfo = new StringBuilder();
		WifiManager wifi_service = (WifiManager) mCtx
				.getSystemService(Context.WIFI_SERVICE);
		if (null != wifi_service) {
			WifiInfo wifiInfo = wifi_service.getConnectionInfo();
			if (null != wifiInfo) {
				extendInfo.append("RSSI:" + Integer.toString(Math.abs(wifiInfo.getRssi())) + "^");
				extendInfo.append("MAC:" + wifiInfo.getMacAddress() + "^");
			}
		}

		TelephonyManager telephonyManager = (TelephonyManager) mCtx
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != telephonyManager) {
			extendInfo.append("IMEI:" + telephonyManager.getDeviceId() + "^");
			extendInfo.append("IMSI:" + telephonyManager.getSubscriberId());
			extendInfo.append("^DSV:" + telephonyManager.getDeviceSoftwareVersion());
			extendInfo.append("^NT:" + telephonyManager.getNetworkType());
			extendInfo.append("^PT:"+ telephonyManager.getPhoneType());			 
			extendInfo.append("^SO:" + telephonyManager.getSimOperator());
			extendInfo.append("^PM:" + android.os.Build.MODEL);
			extendInfo.append("^SDK:" + android.os.Build.VERSION.SDK);
			extendInfo.append("^OS:" + android.os.Build.VERSION.RELEASE);
		}
		
		return extendInfo.toString();
	}

	public native void NetInit(String osVer, String model, String version);
}

/*
 * Builds short device descriptions: a platform label from the SDK level, a device identifier made
 * once and cached in private shared preferences, and the top CPU frequency read from sysfs.
 * getInfo joins the label and the identifier with one space.
 */
package com.ucweb.h5runtime.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

public class SystemInfoUtility {
	public static final String CONFIG="config";
	/**
	 * 获取设备的信息
	 */
	public static String getInfo(Activity activity) {
		return getPlatform() + " " + getUUID(activity);
	}
	
	/**
	 * 获取设备的唯一标志
	 */
	public static String getUUID(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		String uuid = sp.getString("UUID", "");
		// An empty stored value means no identifier exists yet; once saved, later calls return it
		// without touching telephony or settings.
		if (uuid.equals("")) {
			TelephonyManager telephonyManager = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice, tmSerial, androidId; 
			tmDevice = "" + telephonyManager.getDeviceId();
			tmSerial = "" + telephonyManager.getSimSerialNumber(); 
			androidId = ""+ android.provider.Settings.Secure.getString(activity.getContentResolver(), 
						android.provider.Settings.Secure.ANDROID_ID); 
			// The ANDROID_ID hash becomes the most significant half, and the device id hash and
			// SIM serial hash fill the top and bottom of the other half. The mask stops sign
			// extension: a serial hash of -1 becomes 0x00000000FFFFFFFF, so the OR keeps the
			// device id bits.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL)); 
			SharedPreferences.Editor editor = sp.edit();
			uuid = deviceUuid.toString();
			editor.putString("UUID", uuid);
			editor.commit();
		}
		return uuid;
	}
	
	/**
	 * 读取系统CPU的最高频率
	 * @return 以MHz为单位的CPU频率
	 */
	public static String getMaxCpuFreq() {
		String result = "";
		try {
			FileReader fr = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			BufferedReader br = new BufferedReader(fr);
			String text = br.readLine();
			br.close();
			result = text.trim();
			int cpukhz = Integer.parseInt(result);
			// The file holds kHz, so "1500000" gives 1500 MHz by integer division.
			int cpumhz = cpukhz / 1000;
			result = cpumhz + "";
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result.trim();
	}
	
	/**
	 * 获取操作系统平台
	 */
	public static String getPlatform() {
		String devices;
		int v = android.os.Build.VERSION.SDK_INT;
		// Only API levels 8 to 16 get a version number; any other level maps to plain "Android".
		switch (v) {
			case   8: devices = "Android2.2"; break;
			case   9: devices = "Android2.3"; break;
			case  10: devices = "Android2.3.3"; break;
			case  11: devices = "Android3.0"; break;
			case  12: devices = "Android3.1"; break;
			case  13: devices = "Android3.2"; break;
			case  14: devices = "Android4.0"; break;
			case  15: devices = "Android4.0.3"; break;
			case  16: devices = "Android4.1"; break;
			default:  devices = "Android"; break;
		}

		return devices;
	}
}

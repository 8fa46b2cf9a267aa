/*
 * Static wrapper around one H5Accelerometer that remembers whether the sensor was switched on.
 * This lets onResume and onPause restart or stop it only when wanted. init must run first, because
 * every other method uses the instance it creates.
 */
package com.ucweb.h5runtime.accelerometer;

import android.content.Context;

public class H5AcceleromenterHelper {

	private static H5Accelerometer h5Accelerometer;
	/**
	 * Only enableAccelerometer and disableAccelerometer change this flag; the lifecycle calls only
	 * read it.
	 */
	private static boolean accelerometerEnabled;

	public static void init(Context context) {

		h5Accelerometer = new H5Accelerometer(context);
	}

	public static void enableAccelerometer() {

		accelerometerEnabled = true;
		h5Accelerometer.enable();
	}

	public static void setAccelerometerInterval(float interval) {
		h5Accelerometer.setInterval(interval);
	}

	public static void disableAccelerometer() {
		accelerometerEnabled = false;
		h5Accelerometer.disable();
	}

	public static void onResume() {
		if (accelerometerEnabled) {
			h5Accelerometer.enable();
		}
	}

	public static void onPause() {
		if (accelerometerEnabled) {
			h5Accelerometer.disable();
		}
	}

}

package com.ucweb.h5runtime.accelerometer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ucweb.h5runtime.egl.H5GLSurfaceView;

/**
 * Listens to the accelerometer while enabled and queues each reading to the engine on the GL
 * thread.
 */
public class H5Accelerometer implements SensorEventListener {

	private final SensorManager sensorManager;
	/** A SensorManager delay, then the sampling period in microseconds that setInterval gives. */
	private int rate = SensorManager.SENSOR_DELAY_GAME;
	private boolean enabled = false;

	public H5Accelerometer(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void enable() {
		// registerListener takes either a SENSOR_DELAY constant or a period in microseconds, so
		// rate can hold either.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), rate);
		enabled = true;
	}

	public void disable() {
		sensorManager.unregisterListener(this);
		enabled = false;
	}

	/**
	 * interval is in seconds; a listener already registered is registered again at the new rate.
	 */
	public void setInterval(float interval) {
		// For example, 0.02 seconds gives 20000 microseconds, about 50 readings a second.
		rate = (int) (interval * 1000000);
		if (enabled) {
			disable();
			enable();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Queued rather than passed to the engine here, so the engine sees readings on the GL
		// thread.
		H5GLSurfaceView.queueOnSensorChanged(event.values[0], event.values[1], event.values[2], event.timestamp);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public static native void onSensorChanged(float x, float y, float z, long timestamp);
}

package com.qihoo.appstore.updatelib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Like IntentService, but each start runs onHandleIntent on a worker thread of its own, so one
 * request can come in while another runs; the service stops once all are done.
 */
public abstract class MultiIntentService extends Service {

	private final String mName;
	private final AtomicInteger mRunning = new AtomicInteger();
	private volatile int mLastStartId;

	public MultiIntentService(String name) {
		mName = name;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Keeps the newest start id, so the stopSelf below names the latest start.
		mLastStartId = startId;
		mRunning.incrementAndGet();
		// One new thread per start, named for example "name[3]". Nothing limits how many run at
		// once.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					onHandleIntent(intent);
				} finally {
					// stopSelf(id) is ignored while a later start is still to be handled.
					if (mRunning.decrementAndGet() == 0) {
						stopSelf(mLastStartId);
					}
				}
			}
		}, mName + "[" + startId + "]").start();
		// A request lost with the process is not delivered again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected abstract void onHandleIntent(Intent intent);
}

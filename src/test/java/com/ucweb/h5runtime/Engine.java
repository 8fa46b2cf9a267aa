package com.ucweb.h5runtime;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as the launcher does, and reads what reached the engine stand-in. */
public class Engine {

	/**
	 * This is the launcher from the last startGame; tests hand game results back to it.
	 */
	public static H5runtimeActivity runtime;

	/** The launcher activity with url (none: no extra), then the game screen that it starts. */
	public static ActivityController<H5GameActivity> startGame(String url) {
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), H5runtimeActivity.class);
		if (url != null) {
			launch.putExtra("url", url);
		}
		runtime = Robolectric.buildActivity(H5runtimeActivity.class, launch).setup().get();
		// The launcher starts the game screen for result. The plain started intent is consumed
		// next, so later reads of the launcher's starts move past it.
		Intent game = shadowOf(runtime).getNextStartedActivityForResult().intent;
		shadowOf(runtime).getNextStartedActivity();
		return Robolectric.buildActivity(H5GameActivity.class, game).setup();
	}

	public static List<String> lines(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	public static List<String> lines() {
		return lines("h5accelerator");
	}

	/** Runs the main looper until line reaches the engine, for up to five seconds. */
	public static void await(String line) {
		await("h5accelerator", line);
	}

	public static void await(final String tag, final String line) {
		// On a timeout, the failure message lists everything logged under the tag.
		if (!waitFor(() -> lines(tag).contains(line))) {
			fail("not logged under " + tag + ": " + line + "\nlogged: " + lines(tag));
		}
	}

	/** Runs the main looper until condition holds, for up to five seconds. */
	public static boolean waitFor(BooleanSupplier condition) {
		// The deadline uses wall-clock time so background threads get real time. Each round idles
		// the main looper before checking, so posted work runs first.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt status is restored, and polling goes on until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		return false;
	}
}

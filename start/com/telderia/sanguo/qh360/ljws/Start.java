package com.telderia.sanguo.qh360.ljws;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.uc.sdk.SDKHelper;
import com.ucweb.h5runtime.H5GameActivity;
import com.ucweb.h5runtime.H5runtimeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.server.LoginServer;

/**
 * Starts the app in Robolectric as the phone would: the manifest's launcher activity with the
 * optional -Durl, then the game screen that it starts; prints what reached the engine stand-in.
 * Run with: mvn test -Dtest=Start [-Durl=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The server must be up and SDKInfoUrl pointed at it before the launcher starts, so that
		// sign-in reaches loopback.
		LoginServer loginServer = new LoginServer();
		SDKHelper.SDKInfoUrl = loginServer.sdkInfoUrl();
		Intent launch = new Intent(Intent.ACTION_MAIN).setClass(org.robolectric.RuntimeEnvironment.getApplication(),
				H5runtimeActivity.class);
		// Without -Durl the launch intent carries no url extra.
		if (System.getProperty("url") != null) {
			launch.putExtra("url", System.getProperty("url"));
		}
		H5runtimeActivity runtime = Robolectric.buildActivity(H5runtimeActivity.class, launch).setup().get();
		Intent game = shadowOf(runtime).getNextStartedActivity();
		System.out.println("started " + game.getComponent().getClassName() + " " + game.getExtras());
		H5GameActivity activity = Robolectric.buildActivity(H5GameActivity.class, game).setup().get();
		// The pause lets background work such as HTTP calls finish. Idling then runs the callbacks
		// posted to the main looper, including the Matrix answers.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("game screen " + (activity.isFinishing() ? "finished" : "running"));
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("h5accelerator")) {
			System.out.println("engine: " + item.msg);
		}
		// This is not reached if an earlier step throws.
		loginServer.stop();
	}
}

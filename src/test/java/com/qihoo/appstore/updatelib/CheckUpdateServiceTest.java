/*
 * Tests the update library's check and download service under Robolectric, against a local update
 * server that a fresh UpdateServer provides for each test. A test publishes a package version on
 * that server, or none, calls a static entry point of CheckUpdateService, and then hands the start
 * intent that the entry point recorded to the service built in setUp. Robolectric only records
 * started services and does not run them, which is why this hand-off is needed. Results reach a
 * queue through a ResultReceiver, and next() drains that queue by result code; code 19 carries
 * each run's final result, and a download sends 17 and 18 before it. Notifications and started
 * activities are then read back from the shadows.
 */
package com.qihoo.appstore.updatelib;

import static com.ucweb.h5runtime.Engine.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class CheckUpdateServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final String pkg = app.getPackageName();
	/** The app's own package as aapt builds it: a real archive of this package, version 1. */
	private final Path apk = Paths.get(System.getProperty("resource.apk"));
	/**
	 * Each entry pairs a result code with its bundle. The queue is unbounded, so results sent from
	 * the service's background work pile up until a test polls them.
	 */
	private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
	/**
	 * With a null handler, onReceiveResult runs directly on whatever thread sends the result,
	 * without posting to any looper.
	 */
	private final ResultReceiver receiver = new ResultReceiver(null) {
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Copies the bundle so the test reads the values as they were when the result was
			// sent.
			results.add(new Object[] { resultCode, new Bundle(resultData) });
		}
	};
	private UpdateServer server;
	private CheckUpdateService service;

	@Before
	public void setUp() throws Exception {
		server = new UpdateServer();
		// Points the library at this test's server before the service is created and before any
		// check runs.
		Utils.CheckUpdateUrl = server.checkUpdateUrl();
		// One service instance serves every start intent of a test, so state it keeps between
		// onStartCommand calls, such as a running download, carries across the steps of that test.
		service = Robolectric.buildService(CheckUpdateService.class).create().get();
	}

	@After
	public void tearDown() {
		// Stops the server after each test, so the next test's server starts with nothing
		// published.
		server.stop();
	}

	/** Hands what the library started to the service, as the system does. */
	private void runStartedService() {
		// getNextStartedService removes the intent from the recorded list, so each call consumes
		// exactly one start made by the library.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(CheckUpdateService.class.getName(), start.getComponent().getClassName());
		service.onStartCommand(start, 0, 1);
	}

	/**
	 * Skips queued results whose code differs and fails after five seconds with nothing queued.
	 * For example, with the queue holding 17, 18, 18, 19, next(19) discards the first three
	 * entries and returns the last.
	 */
	private Bundle next(int resultCode) throws InterruptedException {
		while (true) {
			Object[] result = results.poll(5, TimeUnit.SECONDS);
			assertNotNull("no result " + resultCode, result);
			if ((Integer) result[0] == resultCode) {
				return (Bundle) result[1];
			}
		}
	}

	private Notification notification(int id) {
		// Returns null when no notification with this id was posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void newerVersionOpensThePromptOrNotifies() throws Exception {
		// Publishes version code 2, which is above the version 1 that the archive holds.
		server.publish(pkg, 2, "1.1.0", "新武将", apk);
		// The fourth argument is false here, and the update shows as the prompt activity; the
		// second check below passes true and gets a notification instead.
		CheckUpdateService.checkUpdate(app, pkg, false, receiver, true);
		runStartedService();
		// An error_code of -1 marks a successful check.
		Bundle result = next(19);
		assertEquals(-1, result.getInt("error_code"));
		AppInfo info = result.getParcelable("UpdateInfo");
		assertTrue(info.isNewVersion);
		assertEquals(server.downloadUrl(pkg), info.downloadUrl);
		// The prompt is started from background work, so waitFor pumps the main looper until it
		// shows up.
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		Intent prompt = shadowOf(app).getNextStartedActivity();
		assertEquals(CheckUpdateAcitivty.class.getName(), prompt.getComponent().getClassName());
		assertEquals("1.1.0", ((AppInfo) prompt.getParcelableExtra("UpdateInfo")).versionName);
		// The prompt's download starts the new version's download, installed when done.
		Robolectric.buildActivity(CheckUpdateAcitivty.class, prompt).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// The download is started as another service intent carrying a DownloadInfo; only that
		// intent is inspected here, and the download itself is not run.
		DownloadInfo download = shadowOf(app).getNextStartedService().getParcelableExtra("DownloadInfo");
		assertEquals(server.downloadUrl(pkg), download.downloadUrl);
		assertTrue(download.autoInstall);

		CheckUpdateService.checkUpdate(app, pkg, true, receiver, true);
		runStartedService();
		next(19);
		// getSavedIntent reads the intent wrapped in the notification's PendingIntent.
		Intent tap = shadowOf(notification(NotificationHelper.ID_NEW_UPDATE).contentIntent).getSavedIntent();
		assertEquals(CheckUpdateAcitivty.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void sameVersionIsNoUpdate() throws Exception {
		// Publishes the same version code as the archive, so the check answers with no new version
		// and opens no prompt.
		server.publish(pkg, 1, "1.0.0", "", apk);
		CheckUpdateService.checkUpdate(app, pkg, false, receiver, true);
		runStartedService();
		Bundle result = next(19);
		assertEquals(-1, result.getInt("error_code"));
		assertFalse(((AppInfo) result.getParcelable("UpdateInfo")).isNewVersion);
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	@Test
	public void failingServerAnswersErrorCodeTwo() throws Exception {
		// With nothing published, the check ends with error code 2 and the message below.
		CheckUpdateService.checkUpdate(app, pkg, false, receiver, true);
		runStartedService();
		Bundle result = next(19);
		assertEquals(2, result.getInt("error_code"));
		assertEquals("HTTP response is null", result.getString("error_msg"));
	}

	/**
	 * Builds a request with notification and auto-install both on; its AppInfo comes from an empty
	 * JSON object and carries only the package name.
	 */
	private DownloadInfo download(String url, File dest) {
		DownloadInfo info = new DownloadInfo();
		info.updateInfo = new AppInfo(new org.json.JSONObject());
		info.updateInfo.packageName = pkg;
		info.downloadUrl = url;
		info.file = dest.getPath();
		info.title = "三国 1.1.0";
		info.showNotification = true;
		info.autoInstall = true;
		return info;
	}

	@Test
	public void downloadReportsProgressAndInstalls() throws Exception {
		server.publish(pkg, 2, "1.1.0", "", apk);
		File dest = new File(app.getFilesDir(), "update/new.apk");
		CheckUpdateService.startDownload(app, download(server.downloadUrl(pkg), dest), receiver);
		runStartedService();
		// The start result reports max 0, while the final result reports the archive's size in
		// bytes.
		assertEquals(0, next(17).getLong("max"));
		Bundle progress = next(18);
		Bundle done = next(19);
		assertEquals(-1, done.getInt("error_code"));
		assertEquals(Files.size(apk), done.getLong("max"));
		// The downloaded file must match the published archive byte for byte.
		assertArrayEquals(Files.readAllBytes(apk), Files.readAllBytes(dest.toPath()));
		// Auto-install starts an ACTION_VIEW on the downloaded path with the APK MIME type.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Utils.APK_MIME, install.getType());
		assertEquals(dest.getPath(), install.getData().getPath());
		assertNotNull(progress);

		// The completion notification's tap installs a package newer than the one installed.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = 0;
		// The completion notification's tap goes back to this service with
		// ACTION_INSTALL_OR_OPEN_APPSTORE.
		Intent tap = shadowOf(notification(NotificationHelper.ID_DOWNLOAD).contentIntent).getSavedIntent();
		assertEquals(CheckUpdateService.ACTION_INSTALL_OR_OPEN_APPSTORE, tap.getAction());
		// The tap intent is fed to the service directly; because the installed version was lowered
		// to 0 above, the downloaded file counts as newer and the install view is started again.
		service.onStartCommand(tap, 0, 2);
		assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
		assertEquals(dest.getPath(), shadowOf(app).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void downloadWithoutAFileIsRefusedAndLaterChecksRun() throws Exception {
		// The URL is never fetched, because the missing file path is refused first.
		DownloadInfo info = download("http://update.example/a.apk", new File(app.getFilesDir(), "a.apk"));
		info.file = null;
		CheckUpdateService.startDownload(app, info, receiver);
		runStartedService();
		Bundle refused = next(19);
		assertEquals(2, refused.getInt("error_code"));
		assertEquals("DownloadInfo or file path is null", refused.getString("error_msg"));
		// A later check still reaches the server and answers as the empty-server case does, so the
		// refusal leaves nothing behind that would block later work.
		CheckUpdateService.checkUpdate(app, pkg, false, receiver, true);
		runStartedService();
		assertEquals("HTTP response is null", next(19).getString("error_msg"));
	}

	@Test
	public void checkDuringADownloadIsSkipped() throws Exception {
		// Holds the slow server's response so the download stays in progress while the check runs.
		CountDownLatch release = new CountDownLatch(1);
		byte[] body = Files.readAllBytes(apk);
		// Port 0 lets the system pick a free loopback port.
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/", exchange -> {
			try {
				// Waits at most five seconds, so a test that fails before countDown does not hold
				// the server thread indefinitely.
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that await cleared when it threw.
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		slow.start();
		try {
			// Publishes a newer version, so a check that did run would send a result.
			server.publish(pkg, 2, "1.1.0", "", apk);
			// The URL is built from the bound address, so it follows whatever port was picked.
			String url = "http://" + slow.getAddress().getAddress().getHostAddress() + ":" + slow.getAddress().getPort() + "/a.apk";
			CheckUpdateService.startDownload(app, download(url, new File(app.getFilesDir(), "update/a.apk")), receiver);
			runStartedService();
			// Waiting for the start result makes sure the download is running before the check is
			// sent.
			next(17);
			CheckUpdateService.checkUpdate(app, pkg, false, receiver, true);
			runStartedService();
			// A check made during a download sends no result at all within half a second; it is
			// skipped rather than answered with an error.
			assertNull(results.poll(500, TimeUnit.MILLISECONDS));
			release.countDown();
			// The next final result comes from the download that was just released, since the
			// skipped check sends none.
			assertEquals(-1, next(19).getInt("error_code"));
		} finally {
			// Stops the server without waiting for exchanges still in progress.
			slow.stop(0);
		}
	}
}

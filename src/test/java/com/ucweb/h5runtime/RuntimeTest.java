/*
 * Tests the Java side of the H5 runtime under Robolectric. What the runtime passes to native code
 * is read from log lines under the engine's tag, through Engine.lines and Engine.await. Most tests
 * start the launcher and the game screen with startGame, then drive runtime callback messages,
 * views, sensors, media and system shadows, and check the log, started intents, dialogs and
 * notifications. Some call helpers directly with no game screen: text bitmaps, network info,
 * device id, game files and storage volumes.
 */
package com.ucweb.h5runtime;

import static com.ucweb.h5runtime.Engine.await;
import static com.ucweb.h5runtime.Engine.lines;
import static com.ucweb.h5runtime.Engine.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.telderia.sanguo.utils.FileUtils;
import com.ucweb.h5accelerator.R;
import com.ucweb.h5runtime.accelerometer.H5AcceleromenterHelper;
import com.ucweb.h5runtime.activity.H5BrowserActivity;
import com.ucweb.h5runtime.activity.H5ErrorActivity;
import com.ucweb.h5runtime.egl.H5GLSurfaceView;
import com.ucweb.h5runtime.font.H5Bitmap;
import com.ucweb.h5runtime.jni.H5RuntimeCallbackMessage;
import com.ucweb.h5runtime.jni.NetNativeApi;
import com.ucweb.h5runtime.sound.H5SoundHelper;
import com.ucweb.h5runtime.utility.StorageManagerEx;
import com.ucweb.h5runtime.utility.StorageVolumeEx;
import com.ucweb.h5runtime.utility.SystemInfoUtility;
import com.ucweb.h5runtime.widget.H5EditText;
import com.ucweb.h5runtime.widget.H5SelectList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RuntimeTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * The game screen's content root holds one container whose children the tests reach by index:
	 * 1 is cast to the edit text and 2 to the select list.
	 */
	private static View gameView(Activity game, int index) {
		return ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
	}

	@Test
	public void appStartHandsPathsAndVersionToTheEngine() {
		// The engine's game directory is the external files directory followed by "/Games/".
		String games = app.getExternalFilesDir(null).getAbsolutePath() + "/Games/";
		// These lines come from application startup, so this test starts no game screen; NetInit
		// carries the OS release, the device model and the version name.
		assertTrue(lines().contains("NetInit " + android.os.Build.VERSION.RELEASE + " " + android.os.Build.MODEL + " 1.0.0"));
		assertTrue(lines().contains("nativeSetGlobalPath " + games + " " + games));
		assertTrue(lines().contains("nativeSetPaths " + app.getApplicationInfo().sourceDir));
	}

	@Test
	public void launchHandsTheUrlAndOrientationToTheGame() {
		// With no url extra, the game gets index.js, landscape and the bootstrap flag.
		Intent game = startGame(null).get().getIntent();
		assertEquals("index.js", game.getStringExtra("url"));
		assertTrue(game.getBooleanExtra("landscape", false));
		assertTrue(game.getBooleanExtra("isBoostrap", false));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Engine.runtime.getRequestedOrientation());

		// A setOrientation=portrait query turns landscape off and sets portrait orientation, while
		// originUrl keeps the whole url.
		H5GameActivity portrait = startGame("game.js?setOrientation=portrait").get();
		assertEquals("game.js?setOrientation=portrait", portrait.getIntent().getStringExtra("originUrl"));
		assertFalse(portrait.getIntent().getBooleanExtra("landscape", true));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());
		await("nativeInitCurrentRequestUrl game.js?setOrientation=portrait");

		// A game screen that answers OK is opened again, no longer as the bootstrap.
		shadowOf(Engine.runtime).receiveResult(portrait.getIntent(), Activity.RESULT_OK, null);
		// When the game screen answers OK, the launcher starts it again for a result, now with
		// isBoostrap false and an empty originUrl.
		Intent again = shadowOf(Engine.runtime).getNextStartedActivityForResult().intent;
		assertFalse(again.getBooleanExtra("isBoostrap", true));
		assertEquals("", again.getStringExtra("originUrl"));
	}

	@Test
	public void touchesReachTheEngineOutsideTheDeadZone() {
		startGame(null);
		H5GLSurfaceView view = H5GLSurfaceView.getInstance();
		// A down event logs Begin with the pointer id and its coordinates.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		await("nativeTouchesBegin 0 10.0 20.0");
		// A move of under half a pixel falls inside the dead zone and is not sent, while the next
		// move of five pixels is. Move and Cancel log arrays of every pointer, whereas Begin and
		// End log only the pointer that changed.
		view.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 10.4f, 20.3f, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, 15f, 25f, 0));
		await("nativeTouchesMove [0] [15.0] [25.0]");
		assertEquals(1, lines().stream().filter(l -> l.startsWith("nativeTouchesMove")).count());

		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[0].id = 0;
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 15f;
		at[0].y = 25f;
		at[1].x = 40f;
		at[1].y = 50f;
		// Puts pointer index 1 into the action's pointer-index bits, so the pointer down and up
		// events refer to the second pointer, id 1 at 40, 50.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.onTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_POINTER_DOWN | second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		await("nativeTouchesBegin 1 40.0 50.0");
		view.onTouchEvent(MotionEvent.obtain(0, 4, MotionEvent.ACTION_POINTER_UP | second, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		await("nativeTouchesEnd 1 40.0 50.0");
		// Cancel lists both pointers in index order.
		view.onTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_CANCEL, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		await("nativeTouchesCancel [0,1] [15.0,40.0] [25.0,50.0]");
		view.onTouchEvent(MotionEvent.obtain(0, 6, MotionEvent.ACTION_UP, 15f, 25f, 0));
		await("nativeTouchesEnd 0 15.0 25.0");
	}

	@Test
	public void pauseAndResumeReachTheEngine() {
		ActivityController<H5GameActivity> game = startGame(null);
		game.pause();
		await("nativeOnPause");
		game.resume();
		// Two resume lines are expected: one from the first start and one from this resume.
		assertTrue(Engine.waitFor(() -> lines().stream().filter("nativeOnResume"::equals).count() == 2));
	}

	@Test
	public void messageBoxShowsTheText() {
		startGame(null);
		// The dialog is posted to the main looper, so idle has to run before it can be read.
		H5RuntimeCallbackMessage.showMessageBoxMessage("网络错误");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("网络错误", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void textInputFinishReachesTheEngine() {
		H5GameActivity game = startGame(null).get();
		// Opens the edit field named "name" with the initial text "abc".
		H5RuntimeCallbackMessage.showEditTextMessage("name", "abc", 0);
		shadowOf(Looper.getMainLooper()).idle();
		H5EditText edit = (H5EditText) gameView(game, 1);
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals("abc", edit.getText().toString());
		edit.getText().append("d");
		// Pressing Done hides the field and sends the whole text, including the appended
		// character.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.INVISIBLE, edit.getVisibility());
		await("nativeOnEditTextFinished abcd");
	}

	@Test
	public void browserOpensLinksAndBackReturnsToTheGame() {
		H5GameActivity game = startGame(null).get();
		// An empty url opens nothing.
		H5RuntimeCallbackMessage.openBrowserMessage("");
		assertNull(shadowOf(game).peekNextStartedActivity());
		H5RuntimeCallbackMessage.openBrowserMessage("http://news.example/");
		Intent open = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(H5BrowserActivity.class.getName(), open.getComponent().getClassName());

		H5BrowserActivity browser = Robolectric.buildActivity(H5BrowserActivity.class, open).setup().get();
		// The web view is the second child of the browser's root container.
		WebView web = (WebView) ((ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertEquals("http://news.example/", shadowOf(web).getLastLoadedUrl());
		// A wtai link is handled by the client and turned into a tel: intent for the number after
		// the semicolon.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wtai://wp/mc;10086"));
		assertEquals("tel:10086", shadowOf(browser).getNextStartedActivity().getDataString());
		// A tel: link opens an ACTION_VIEW with the same data.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:95555");
		assertEquals(Intent.ACTION_VIEW, shadowOf(browser).peekNextStartedActivity().getAction());
		assertEquals("tel:95555", shadowOf(browser).getNextStartedActivity().getDataString());
		// An http link loads in the same web view instead of starting an activity.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/2");
		assertEquals("http://news.example/2", shadowOf(web).getLastLoadedUrl());

		// Back in the browser sets RESULT_OK; handing that result to the game screen gives the
		// engine its browser callback.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		shadowOf(game).receiveResult(open, Activity.RESULT_OK, null);
		await("nativeOnOpenBrowserCallback");
	}

	@Test
	public void startedActivityAnswerReachesTheEngine() {
		H5GameActivity game = startGame(null).get();
		H5RuntimeCallbackMessage.startActivityMessage("com.uc.sdk.LoginActivity");
		Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals("com.uc.sdk.LoginActivity", started.getComponent().getClassName());
		// The name extra of the result becomes the argument of the engine callback.
		shadowOf(game).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("name", "token_360=t"));
		await("nativeOnStartActivityCallback token_360=t");
	}

	@Test
	public void javaScriptErrorsAreCountedInOneNotification() {
		startGame(null);
		// Two errors produce a single notification with id 0, whose text shows the count, 2, and
		// the latest message.
		H5RuntimeCallbackMessage.javaScriptErrorMessage("a is undefined");
		H5RuntimeCallbackMessage.javaScriptErrorMessage("b is undefined");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		Notification notification = shadowOf(nm).getNotification(0);
		assertEquals(" 错误 2 内容: b is undefined", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Tapping the notification opens H5ErrorActivity, which lists every error in order, each
		// followed by CR LF.
		Intent list = shadowOf(notification.contentIntent).getSavedIntent();
		H5ErrorActivity errors = Robolectric.buildActivity(H5ErrorActivity.class, list).setup().get();
		TextView text = (TextView) ((ViewGroup) ((ViewGroup) errors.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals("a is undefined\r\nb is undefined\r\n", text.getText().toString());
	}

	@Test
	public void openGameAndTerminateGoBackThroughTheLauncher() {
		H5GameActivity game = startGame(null).get();
		// openGame finishes the current game screen; its result, handed to the launcher, makes the
		// launcher start a new game screen for other.js.
		H5RuntimeCallbackMessage.openGameMessage("other.js");
		assertTrue(game.isFinishing());
		shadowOf(Engine.runtime).receiveResult(game.getIntent(), shadowOf(game).getResultCode(), null);
		Intent other = shadowOf(Engine.runtime).getNextStartedActivityForResult().intent;
		assertEquals("other.js", other.getStringExtra("url"));

		H5GameActivity second = Robolectric.buildActivity(H5GameActivity.class, other).setup().get();
		// terminate finishes the game screen, and the launcher finishes as well on receiving that
		// result.
		H5RuntimeCallbackMessage.terminateProcessMessage();
		assertTrue(second.isFinishing());
		shadowOf(Engine.runtime).receiveResult(other, shadowOf(second).getResultCode(), null);
		assertTrue(Engine.runtime.isFinishing());
	}

	@Test
	public void reflectionBridgeHandsTheResultToTheEngine() {
		startGame(null);
		// Callback id 7 is answered with getPlatData's return value.
		H5RuntimeCallbackMessage.callJavaMessage("{\"clz\":\"com.telderia.sanguo.utils.JsUtils\",\"method\":\"getPlatData\"}", 7);
		await("nativeOnCallJavaCallback 7 qihu360_client|0");
		// For an unknown class, no callback 8 is logged, yet call 9 is still answered, so the
		// failure does not stop the bridge.
		H5RuntimeCallbackMessage.callJavaMessage("{\"clz\":\"com.telderia.sanguo.utils.NoSuchClass\",\"method\":\"x\"}", 8);
		H5RuntimeCallbackMessage.callJavaMessage("{\"clz\":\"com.telderia.sanguo.utils.JsUtils\",\"method\":\"getPlatData\"}", 9);
		await("nativeOnCallJavaCallback 9 qihu360_client|0");
		assertFalse(lines().stream().anyMatch(l -> l.startsWith("nativeOnCallJavaCallback 8")));
		// getGameRootDir returns the same Games directory that the engine got at startup.
		H5RuntimeCallbackMessage.callJavaMessage("{\"clz\":\"com.telderia.sanguo.utils.FileUtils\",\"method\":\"getGameRootDir\"}", 10);
		await("nativeOnCallJavaCallback 10 " + app.getExternalFilesDir(null).getAbsolutePath() + "/Games/");
	}

	@Test
	public void noticeDialogShowsTheUrlAndCloses() throws Exception {
		startGame(null);
		// With no noticeUrl, no dialog opens.
		H5GameActivity.openDialog(new JSONObject());
		assertNull(ShadowDialog.getLatestDialog());
		H5GameActivity.openDialog(new JSONObject().put("noticeUrl", "http://notice.example/today"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's web view loads the notice url, and its close button dismisses the dialog.
		assertEquals("http://notice.example/today", shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl());
		dialog.findViewById(R.id.closeDialog).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void networkInfoTellsWifiMobileAndNone() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wifi gives "1`wifi", a mobile network gives "2`" followed by its extra info in lower
		// case, and no active network gives "0".
		assertEquals("1`wifi", NetNativeApi.sInstance.getNetConnection());
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(mobile).setExtraInfo("CMNET");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		assertEquals("2`cmnet", NetNativeApi.sInstance.getNetConnection());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("0", NetNativeApi.sInstance.getNetConnection());
		// The extended information includes the OS release after an "^OS:" marker.
		assertTrue(NetNativeApi.sInstance.getExtendInformation().contains("^OS:" + android.os.Build.VERSION.RELEASE));
	}

	@Test
	public void textBitmapReachesTheEngineWiderByTheStroke() {
		// The two calls differ only in the fifth argument, 1 versus 0, and in the seventh, a 3f
		// stroke.
		H5Bitmap.createTextBitmap("三国", "sans-serif", 20, 51, 1, 0, 0f, 0, 0);
		H5Bitmap.createTextBitmap("三国", "sans-serif", 20, 51, 0, 0, 3f, 0, 0);
		// The last two log lines hold width, height and byte count for each call, in order.
		String[] filled = lines().get(lines().size() - 2).split(" ");
		String[] stroked = lines().get(lines().size() - 1).split(" ");
		assertEquals("nativeInitBitmapDC", filled[0]);
		int width = Integer.parseInt(filled[1]);
		int height = Integer.parseInt(filled[2]);
		assertTrue(width > 0 && height > 0);
		// Four bytes per pixel: for example, a 40 by 24 bitmap would report 3840 bytes.
		assertEquals(width * height * 4, Integer.parseInt(filled[3]));
		// A stroke of 3 widens the bitmap by exactly 3.
		assertEquals(width + 3, Integer.parseInt(stroked[1]));
	}

	@Test
	public void musicCompletionReachesTheEngineAndEffectsGiveStreams() {
		startGame(null);
		String track = "/sdcard/Games/bgm.mp3";
		// Registers a 1000 ms track with no preparation delay, so playback can start at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(1000, 0));
		H5SoundHelper.playBackgroundMusic(track, false);
		assertTrue(H5SoundHelper.isBackgroundMusicPlaying());
		H5SoundHelper.pauseBackgroundMusic();
		assertFalse(H5SoundHelper.isBackgroundMusicPlaying());
		H5SoundHelper.resumeBackgroundMusic();
		// Advancing the looper 1100 ms takes playback past the 1000 ms duration, so completion
		// fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		await("nativeOnMusicCompelete " + track);

		// A volume above 1 is clamped to 1.
		H5SoundHelper.setEffectsVolume(2f);
		assertEquals(1f, H5SoundHelper.getEffectsVolume(), 0f);
		int stream = H5SoundHelper.playEffect("/sdcard/Games/hit.ogg", false);
		assertTrue(stream != 0);
		H5SoundHelper.stopEffect(stream);
	}

	@Test
	public void accelerometerReadingsReachTheEngineWhileEnabled() throws Exception {
		ActivityController<H5GameActivity> game = startGame(null);
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager sensors = shadowOf(sm);
		// Enabling registers a sensor listener, and each reading logs x, y, z and the timestamp.
		H5AcceleromenterHelper.enableAccelerometer();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
				new float[] { 1f, 2f, 9.8f }).setTimestamp(42L).build());
		await("onSensorChanged 1.0 2.0 9.8 42");

		// Pausing unregisters the listener, resuming while enabled registers exactly one again,
		// and disabling removes it.
		game.pause();
		assertTrue(sensors.getListeners().isEmpty());
		game.resume();
		assertEquals(1, sensors.getListeners().size());
		H5AcceleromenterHelper.disableAccelerometer();
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void selectListChoiceReachesTheEngine() {
		H5GameActivity game = startGame(null).get();
		// The JSON maps labels to values, with the second label preselected at position 1.
		H5RuntimeCallbackMessage.showSelectListMessage("{\"一区\":\"s1\",\"二区\":\"s2\"}", "二区", "选择服务器");
		shadowOf(Looper.getMainLooper()).idle();
		H5SelectList list = (H5SelectList) gameView(game, 2);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getSelectedItemPosition());
		// Choosing position 0 sends its value, s1, and hides the list.
		list.setSelection(0);
		await("nativeSelectListFinished s1");
		assertEquals(View.INVISIBLE, list.getVisibility());
	}

	@Test
	public void shortcutOpensTheLauncherWithTheStartupUrl() throws Exception {
		startGame(null);
		// Without an icon path, the shortcut broadcast carries an icon resource, and its launch
		// intent opens the launcher with the url.
		assertTrue(H5RuntimeCallbackMessage.createUcAppShortCutMessage("game.js", "三国", null, false));
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("三国", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(H5runtimeActivity.class.getName(), launch.getComponent().getClassName());
		assertEquals("game.js", launch.getStringExtra("url"));
		assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));

		// Writes a 100 by 100 PNG, and the icon sent with the second broadcast is scaled down
		// below that width.
		File icon = new File(app.getCacheDir(), "icon.png");
		try (FileOutputStream out = new FileOutputStream(icon)) {
			Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		H5RuntimeCallbackMessage.createUcAppShortCutMessage("game.js", "三国", icon.getPath(), false);
		Bitmap scaled = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1)
				.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		assertTrue(scaled.getWidth() < 100);

		// With the alert, the shortcut waits for the user's yes.
		assertTrue(H5RuntimeCallbackMessage.createUcAppShortCutMessage("game.js", "三国", null, true));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The dialog has a window token, and the broadcast count stays at 2 until the click makes
		// it 3.
		assertNotNull(ask.getWindow().getAttributes().token);
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void deviceIdKeepsTheDeviceHashWhateverTheSimSerial() {
		H5GameActivity game = startGame(null).get();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("867530900000001");
		shadowOf(tm).setSimSerialNumber("89860112345678901234");
		UUID id = UUID.fromString(SystemInfoUtility.getUUID(game));
		// In the UUID's low 64 bits, the upper 32 are the device id's String.hashCode and the
		// lower 32 are the SIM serial's.
		assertEquals("867530900000001".hashCode(), (int) (id.getLeastSignificantBits() >>> 32));
		assertEquals("89860112345678901234".hashCode(), (int) id.getLeastSignificantBits());
	}

	@Test
	public void gameFilesAreWrittenUnderAMissingRootAndFailedWritesLeaveNone() throws Exception {
		FileUtils files = new FileUtils();
		// Writes under "save/" and returns the file it wrote.
		File saved = files.write2SDFromInput("save/", "a.txt", new ByteArrayInputStream("三国".getBytes("UTF-8")));
		assertEquals("三国", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

		// Returns 'x' while sent is 0, 1 or 2, then throws on the fourth read, once sent has
		// reached 3.
		InputStream broken = new InputStream() {
			int sent;

			@Override
			public int read() throws IOException {
				if (sent++ > 2) {
					throw new IOException("connection reset");
				}
				return 'x';
			}
		};
		// A failed write returns null and leaves no partial file behind.
		assertNull(files.write2SDFromInput("save/", "b.txt", broken));
		assertFalse(files.isFileExist("save/b.txt"));
	}

	@Test
	public void storageListsTheExternalVolume() {
		// Exactly one volume is listed, and its path is the external storage directory.
		List<StorageVolumeEx> volumes = StorageManagerEx.newInstance().getVolumeList();
		assertEquals(1, volumes.size());
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), volumes.get(0).getPath());
	}
}

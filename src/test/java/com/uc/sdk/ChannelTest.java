/*
 * Tests the channel SDK wiring through the game screen. The game asks for the login,
 * switch-account and recharge activities through runtime callback messages, and each activity's
 * result is handed back to the game screen and checked in the engine log. A LoginServer started
 * for each test serves the SDK info URL. Matrix.answer sets canned answers under codes 1, 2 and 9,
 * which the tests use for sign-in, pay and quit, and tearDown clears them. The reflection bridge
 * into JsUtils and TKGame, the back-key quit and GetUserInfoTask are covered as well.
 */
package com.uc.sdk;

import static com.ucweb.h5runtime.Engine.await;
import static com.ucweb.h5runtime.Engine.lines;
import static com.ucweb.h5runtime.Engine.startGame;
import static com.ucweb.h5runtime.Engine.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.qihoo.psdk.QPushAgent;
import com.qihoopay.insdk.matrix.Matrix;
import com.telderia.sanguo.utils.JsUtils;
import com.test.sdk.task.GetUserInfoTask;
import com.test.sdk.task.TaskTermination;
import com.ucweb.h5runtime.H5GameActivity;
import com.ucweb.h5runtime.jni.H5RuntimeCallbackMessage;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	private LoginServer loginServer;
	private ActivityController<H5GameActivity> game;

	@Before
	public void setUp() throws Exception {
		loginServer = new LoginServer();
		// Points SDKHelper at the local server before the game screen starts.
		SDKHelper.SDKInfoUrl = loginServer.sdkInfoUrl();
		game = startGame(null);
	}

	@After
	public void tearDown() {
		loginServer.stop();
		// The canned answers are set through a static call, so they are reset to null here to keep
		// one test's answer from reaching the next.
		for (int code : new int[] { 1, 2, 9 }) {
			Matrix.answer(code, null);
		}
	}

	/** The game names the activity; its answer goes back to the game, and what reached the engine is returned. */
	private Activity startFromGame(Class<? extends Activity> activity) {
		// The message carries the class name; the game screen then starts that class for a result.
		H5RuntimeCallbackMessage.startActivityMessage(activity.getName());
		Intent started = shadowOf(game.get()).getNextStartedActivityForResult().intent;
		assertEquals(activity.getName(), started.getComponent().getClassName());
		// The activity is built from the exact intent that was started, so its result can later be
		// matched to that request.
		return Robolectric.buildActivity(activity, started).setup().get();
	}

	private String answerToGame(Activity activity) {
		// The activity finishes by itself once its background work is done; waitFor pumps the main
		// looper for up to five seconds until it does.
		assertTrue(waitFor(activity::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result intent's name extra is the string that the engine receives.
		String name = shadowOf(activity).getResultIntent().getStringExtra("name");
		// Hands the result back to the game screen, using the activity's own intent as the
		// request, as the system would.
		shadowOf(game.get()).receiveResult(activity.getIntent(), Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		await("nativeOnStartActivityCallback " + name);
		return name;
	}

	@Test
	public void loginTradesTheCodeForATokenForTheGame() {
		Activity login = startFromGame(LoginActivity.class);
		String name = answerToGame(login);
		// The name is the token prefix followed by the access token that SDKHelper kept after the
		// code exchange.
		assertEquals("token_360=" + SDKHelper.accessToken, name);
		assertNotNull(SDKHelper.qihooUserId);
		assertTrue(waitFor(() -> "未成年人家长监护工程".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void switchAccountAnswersWithTheNewAccountsToken() {
		answerToGame(startFromGame(LoginActivity.class));
		String first = SDKHelper.accessToken;
		String name = answerToGame(startFromGame(SwitchAccountActivity.class));
		assertEquals("token_360=" + SDKHelper.accessToken, name);
		// After the switch, SDKHelper holds a different token, so the answer no longer ends with
		// the first one.
		assertFalse(name.endsWith(first));
	}

	@Test
	public void badSignInAnswerShowsTheFormatErrorAndAnswersNothing() {
		// A canned sign-in reply with errno 1 stands in for the sign-in answer.
		Matrix.answer(1, "{\"errno\":1}");
		Activity login = startFromGame(LoginActivity.class);
		assertTrue(waitFor(() -> "数据格式错误".equals(ShadowToast.getTextOfLatestToast())));
		// waitFor returns false after five seconds: the login never finishes, so nothing goes back
		// to the game.
		assertFalse(waitFor(login::isFinishing));
	}

	@Test
	public void payAsksForTheGamesAmountAndAnswersUnpaid() throws Exception {
		// setPayInfo stores the amount, server and uid in JsUtils statics, and the bridge answers
		// callback 5 with 1.
		H5RuntimeCallbackMessage.callJavaMessage("{\"clz\":\"com.telderia.sanguo.utils.JsUtils\",\"method\":\"setPayInfo\","
				+ "\"args\":{\"amount\":6,\"serverID\":3,\"uid\":42}}", 5);
		await("nativeOnCallJavaCallback 5 1");
		// The pay intent is built from the stored values. Amount 6 becomes "600", which is times
		// 100, and the product name starts with 60, which is times 10.
		Bundle pay = SDKHelper.getPayIntent(game.get(), true, true, String.valueOf(JsUtils.Uid),
				String.valueOf(JsUtils.RecargeAmount), String.valueOf(JsUtils.ServerID)).getExtras();
		assertEquals("600", pay.getString("amount"));
		assertEquals("60元宝", pay.getString("product_name"));
		assertEquals("42", pay.getString("app_user_id"));
		assertEquals("3", pay.getString("app_ext_1"));

		// With no canned pay answer set, the recharge answers "0", and afterwards the stored
		// amount and server are both reset to 0.
		assertEquals("0", answerToGame(startFromGame(RechargeActivity.class)));
		assertEquals(0, JsUtils.RecargeAmount);
		assertEquals(0, JsUtils.ServerID);
	}

	@Test
	public void payAnswersMapToTheGamesResultCodes() {
		// Each row holds the canned error_code, the result code expected by the game and the
		// expected toast. A code of -2 goes to the game as 2, the same code that a failure gets.
		String[][] cases = { { "0", "1", "支付成功" }, { "1", "2", "支付失败" }, { "-2", "2", "支付进行中" } };
		for (String[] c : cases) {
			Matrix.answer(2, "{\"error_code\":" + c[0] + "}");
			// The amount is set again in every round, because a finished recharge resets it to 0.
			JsUtils.RecargeAmount = 6;
			assertEquals(c[1], answerToGame(startFromGame(RechargeActivity.class)));
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// An answer that is not JSON shows the format-error toast, and the recharge activity stays
		// open.
		Matrix.answer(2, "not json");
		JsUtils.RecargeAmount = 6;
		Activity recharge = startFromGame(RechargeActivity.class);
		assertTrue(waitFor(() -> "数据格式错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(recharge.isFinishing());
	}

	@Test
	public void channelIsSetUpWhenTheGameScreenStarts() {
		assertNotNull(QPushAgent.getRegisterId(RuntimeEnvironment.getApplication()));
		// The canned quit answer here has which 0.
		Matrix.answer(9, "{\"which\":0,\"label\":\"continue\"}");
		// Pressing back uses the canned quit answer.
		game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// The channel's quit answer replaces the runtime's own exit dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(game.get().isFinishing());
	}

	@Test
	public void quitOnBackKeyFinishesTheGameAndExitsAfterDestroy() {
		// With no canned quit answer, back finishes the game screen, but the engine gets
		// nativeExit only once the screen is destroyed.
		game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(waitFor(game.get()::isFinishing));
		assertFalse(lines().contains("nativeExit"));
		game.destroy();
		await("nativeExit");
		// Resets the static flag that the quit path set, so it does not carry into later tests.
		SDKHelper.mShouldGameKillProcessExit = false;
	}

	@Test
	public void analyticsCallsThroughTheBridgeAreRecorded() {
		// Four bridge calls are made. setAccount also logs setGameServer with the area, and each
		// later call carries the stored account.
		H5RuntimeCallbackMessage.callJavaMessage("{\"clz\":\"com.telderia.sanguo.utils.TKGame\",\"method\":\"setAccount\","
				+ "\"args\":{\"account\":\"a42\",\"area\":\"s3\"}}", 1);
		H5RuntimeCallbackMessage.callJavaMessage("{\"clz\":\"com.telderia.sanguo.utils.TKGame\",\"method\":\"setLevel\","
				+ "\"args\":{\"level\":12}}", 2);
		H5RuntimeCallbackMessage.callJavaMessage("{\"clz\":\"com.telderia.sanguo.utils.TKGame\",\"method\":\"onEvent\","
				+ "\"args\":{\"event\":\"battle\",\"map\":\"{\\\"boss\\\":\\\"dong\\\"}\"}}", 3);
		H5RuntimeCallbackMessage.callJavaMessage("{\"clz\":\"com.telderia.sanguo.utils.TKGame\",\"method\":\"onPurchase\","
				+ "\"args\":{\"item\":\"horse\",\"count\":2,\"price\":30}}", 4);
		// The event map arrives as a JSON string and is logged as a parsed map. The price arrives
		// as a whole number and is logged as a float.
		assertEquals(java.util.Arrays.asList("setAccount a42", "setGameServer a42 s3", "setLevel a42 12",
				"onEvent battle {boss=dong}", "onPurchase horse 2 30.0"), lines("TalkingDataGA"));
	}

	@Test
	public void userInfoTaskAnswersWithTheBody() {
		// The callback may run on another thread, so the answer is kept in an AtomicReference.
		final AtomicReference<Map<String, String>> answer = new AtomicReference<Map<String, String>>();
		TaskTermination done = new TaskTermination() {
			public void callBack(Map<String, String> response) {
				answer.set(response);
			}
		};
		new GetUserInfoTask().execute(done, null, loginServer.sdkInfoUrl() + "code1");
		assertTrue(waitFor(() -> answer.get() != null));
		// On success, the answer map holds the response body under data.
		assertTrue(answer.get().get("data").contains("access_token"));

		// Stops the server so the second request fails.
		loginServer.stop();
		answer.set(null);
		new GetUserInfoTask().execute(done, null, loginServer.sdkInfoUrl() + "code2");
		assertTrue(waitFor(() -> answer.get() != null));
		// A failed request answers with an empty map rather than null.
		assertTrue(answer.get().isEmpty());
	}
}

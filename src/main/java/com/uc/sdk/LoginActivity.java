package com.uc.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game starts it to sign in; it answers the game with the token, as RechargeActivity answers
 * a payment.
 */
public class LoginActivity extends Activity {

	/**
	 * The activity last created. It stays set after that activity finishes.
	 */
	public static LoginActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		SDKHelper.login(this);
	}

	public void startGame(String name) {
		answerGame(this, name);
	}

	/**
	 * Hands name to the game in the "name" extra with RESULT_OK, and finishes the activity.
	 */
	static void answerGame(Activity activity, String name) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		intent.putExtras(bundle);
		activity.setResult(RESULT_OK, intent);
		activity.finish();
	}
}

package com.uc.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game starts it to switch accounts; it answers the game with the new account's token.
 */
public class SwitchAccountActivity extends Activity {

	public static SwitchAccountActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		SDKHelper.switchAccount(this);
	}

	/**
	 * Answers like LoginActivity: the "name" extra with RESULT_OK, then finish.
	 */
	public void startGame(String name) {
		LoginActivity.answerGame(this, name);
	}
}

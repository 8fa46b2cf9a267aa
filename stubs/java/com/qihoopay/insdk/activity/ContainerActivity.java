/*
 * Stand-in for the channel SDK's screen (the real SDK is outside this project). The app names it
 * as the target of its sign-in, pay, quit and anti-addiction intents; the stand-in Matrix answers
 * them without a screen, so this one only closes when started.
 */
package com.qihoopay.insdk.activity;

import android.app.Activity;
import android.os.Bundle;

public class ContainerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

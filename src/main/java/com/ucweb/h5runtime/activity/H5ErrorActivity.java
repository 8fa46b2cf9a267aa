/*
 * Shows the error strings from the "errorMsgs" extra as one scrolling text, each message on its
 * own line. The view is built in code first, and the joined text is filled in afterwards.
 */
package com.ucweb.h5runtime.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class H5ErrorActivity extends Activity {

	TextView errorTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createErrorView());
		Intent intent = getIntent();
		// Callers must supply this extra, because the loop below reads its size directly.
		ArrayList<String> errorMsgs = intent.getStringArrayListExtra("errorMsgs");
		StringBuilder errorMsg = new StringBuilder();
		for (int i = 0; i < errorMsgs.size(); i++) {
			// Each message ends with CRLF, so the list [a, b] gives "a\r\nb\r\n".
			errorMsg.append(errorMsgs.get(i) + "\r\n");
		}
		Log.i("error", "error is " + errorMsg.toString());
		errorTextView.setText(errorMsg.toString());
	}

	private View createErrorView() {
		ScrollView baseView = new ScrollView(this);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		baseView.setLayoutParams(lp);

		lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		errorTextView = new TextView(this);
		// The text view is the ScrollView's single child, so a long error list scrolls instead of
		// being cut off.
		errorTextView.setLayoutParams(lp);
		baseView.addView(errorTextView);
		return baseView;
	}
}

package com.ucweb.h5runtime;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ucweb.h5accelerator.R;

/**
 * The notice dialog: once its layout is set, the web view shows noticeUrl and the close view
 * dismisses it.
 */
public class MyDialog extends Dialog {

	private final String noticeUrl;

	public MyDialog(Context context, int theme, String noticeUrl) {
		super(context, theme);
		this.noticeUrl = noticeUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((WebView) findViewById(R.id.webView)).loadUrl(noticeUrl);
		findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}

/*
 * Full-screen in-app browser built entirely in code: a dark header with a page-back button and a
 * return-to-game button sits above a WebView that loads the "url" extra. A custom WebViewClient
 * shows one shared progress dialog when a page starts and dismisses it when the page finishes or
 * fails. Phone links are handed to the system, and only http and https links load inside the view.
 * Leaving through the return button or the Back key finishes with RESULT_OK.
 */
package com.ucweb.h5runtime.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

public class H5BrowserActivity extends Activity {

	WebView webView;
	private String firstUrl;
	private Button btnBackPage;
	/**
	 * Prefix of dial links, which are opened through the system with ACTION_VIEW.
	 */
	protected static final String TEL = "tel:";
	/**
	 * WTAI make-call prefix; links starting with it are rewritten to tel: before being handed to
	 * the system.
	 */
	protected static final String SCHEME_WTAI = "wtai://wp/mc;";

	private Button btnBackGame;

	/**
	 * Created lazily on the first page start and reused for every later page.
	 */
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		initLayout();

		firstUrl = getIntent().getStringExtra("url");
		initSetting();
		webView.loadUrl(firstUrl);
		WebViewClient client = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgressMessage("正在加载页面...");
			}

			// Every URL is claimed by returning true. tel and WTAI links go to the system, http(s)
			// links are loaded again in this view, and anything else, for example a mailto: link,
			// is dropped silently.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.startsWith(TEL)) {
					// 电话链接交给系统处理

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else if (url.startsWith(SCHEME_WTAI)) {
					// WTAI拨号链接转换成tel:后交给系统处理
					String mUrl = url.replace(SCHEME_WTAI, TEL);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
					startActivity(intent);
				} else if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
				}
				return true;
			}
		};

		webView.setWebViewClient(client);
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		RelativeLayout rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(Color.WHITE);

		int color = Color.parseColor("#2C2C2C");
		RelativeLayout headerLayout = new RelativeLayout(this);
		headerLayout.setBackgroundColor(color);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 对齐父容器左部
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		// Build.VERSION.SDK is the API level as a string, so it is parsed before comparing with
		// CUPCAKE (API 3). Only on API 3 and older do the buttons get a top margin instead of
		// vertical centring.
		if (Integer.valueOf(android.os.Build.VERSION.SDK) > Build.VERSION_CODES.CUPCAKE) {
			// Margins here and below are raw pixels, not density-scaled.
			lp.setMargins(13, 0, 0, 0);
			// 垂直居中
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		} else {
			lp.setMargins(13, 9, 0, 0);
		}

		btnBackPage = new Button(this);
		btnBackPage.setText("后退");
		// Height is in pixels.
		btnBackPage.setHeight(20);

		headerLayout.addView(btnBackPage, lp);
		btnBackPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goBack();
			}
		});

		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 对齐父容器右部
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		if(Integer.parseInt((android.os.Build.VERSION.SDK)) > Build.VERSION_CODES.CUPCAKE){
			lp.setMargins(0, 0, 13, 0);
			// 垂直居中
			lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		} else {
			lp.setMargins(0, 5, 13, 0);
		}

		btnBackGame = new Button(this);
		btnBackGame.setText("返回游戏");
		btnBackGame.setHeight(20);
		headerLayout.addView(btnBackGame, lp);
		btnBackGame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting RESULT_OK before finishing tells the launching screen that the user
				// chose to return to the game.
				H5BrowserActivity.this.setResult(RESULT_OK);
				H5BrowserActivity.this.finish();
			}
		});

		lp = new LayoutParams(LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 放置在参考控件，或者主容器的上端
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		// An explicit id lets the WebView's BELOW rule refer to the header; the header must be
		// added before that rule resolves.
		headerLayout.setId(1111);
		rootLayout.addView(headerLayout, lp);

		lp = new LayoutParams(LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Places the WebView under the header so it fills the remaining height.
		lp.addRule(RelativeLayout.BELOW, headerLayout.getId());
		webView = new WebView(this);
		rootLayout.addView(webView, lp);
		setContentView(rootLayout);
	}

	/**
	 * The message is set only when the dialog is first created, so later calls with other text
	 * keep the first message. The isShowing check avoids showing the dialog again while several
	 * pages start in a row.
	 */
	private void showProgressMessage(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);
		}

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initSetting() {
		WebSettings ws = webView.getSettings();
		ws.setLoadWithOverviewMode(true);
		ws.setJavaScriptEnabled(true);

		ws.setDatabaseEnabled(true);
		ws.setDomStorageEnabled(true);
		// Caps the app cache at 1024 * 1024 * 8 = 8,388,608 bytes (8 MB).
		ws.setAppCacheMaxSize(1024 * 1024 * 8);
		ws.setAppCacheEnabled(true);
		ws.setDefaultTextEncodingName("UTF-8");

		ws.setUseWideViewPort(true);
		ws.setBuiltInZoomControls(false);
		ws.setSupportZoom(false);
		ws.setCacheMode(WebSettings.LOAD_NORMAL);
		ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		ws.setAllowFileAccess(true);
		ws.setLightTouchEnabled(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void finish() {
		super.finish();
		Log.i("finish", "--------finish------------------");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("onDestroy", "-------onDestroy-------------------");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never steps through page history; it always leaves the browser with RESULT_OK. Page
		// history is handled by the header's back button instead.
		boolean isHandle = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			isHandle = true;
		} else {
			// Keys other than Back keep the default Activity handling and its return value.
			isHandle = super.onKeyDown(keyCode, event);
		}
		return isHandle;
	}
}

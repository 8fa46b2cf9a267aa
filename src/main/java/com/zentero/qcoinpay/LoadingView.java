/*
 * Full-size translucent overlay with a centred message, a looping spinner above it and a hidden
 * confirm button below it. The message view is given an id first because the spinner and the
 * button are placed relative to it. Only the message text can be changed from outside; the button
 * stays GONE and no listener is set on it here.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.res.LoadResource;

public final class LoadingView extends RelativeLayout {

	private TextView messageText;
	private ProgressBar progressBar;
	private Button confirmButton;

	public LoadingView(Activity activity) {
		super(activity);
		// 0x88000000 is black with alpha 0x88 (136 of 255), about 53% opaque, so the screen
		// underneath stays faintly visible.
		this.setBackgroundColor(0x88000000);

		messageText = new TextView(activity);
		// The ABOVE and BELOW rules below refer to this id. Without it, the spinner and the button
		// would have no anchor.
		messageText.setId(DensityUtils.generateViewId());
		messageText.setTextSize(16f);
		messageText.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams messageTextP = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageTextP.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);
		this.addView(messageText, messageTextP);

		progressBar = new ProgressBar(activity);
		LoadResource loadResource = LoadResource.getInstance(activity);
		AnimationDrawable animationDrawable = new AnimationDrawable();

		// Loads loading1.png through loading12.png, since i runs from 1 to 12. Each frame shows
		// for 75 ms, so one loop takes 12 × 75 = 900 ms, and setOneShot(false) repeats it.
		for(int i = 1;i < 13;i++) {
			animationDrawable.addFrame(loadResource.getResourceDrawable("loading" + i + ".png"),75);
		}
		animationDrawable.setOneShot(false);
		progressBar.setIndeterminateDrawable(animationDrawable);

		// The spinner is 32.5dp square, centred horizontally and placed directly above the
		// message.
		int progressWH = DensityUtils.dip2px(activity, 32.5f);
		RelativeLayout.LayoutParams progressBarP = new RelativeLayout.LayoutParams(
				progressWH, progressWH);
		progressBarP.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		progressBarP.addRule(RelativeLayout.ABOVE, messageText.getId());
		this.addView(progressBar, progressBarP);

		confirmButton = new Button(activity);
		confirmButton.setTextColor(0xff333333);
		confirmButton.setTextSize(16f);
		confirmButton.setText(StringResolver.getString(StringIds.confirm));
		confirmButton.setVisibility(GONE);
		loadResource.loadViewBackgroundDrawable(confirmButton, "bg_coverbtn_nor.png", "bg_coverbtn_press.png", "bg_coverbtn_nor.png");
		RelativeLayout.LayoutParams confirmButtonP = new RelativeLayout.LayoutParams(
				DensityUtils.dip2px(activity, 105.5f),
				DensityUtils.dip2px(activity, 39.5f));
		confirmButtonP.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		confirmButtonP.addRule(RelativeLayout.BELOW, messageText.getId());
		// 20dp gap between the message and the button when the button is shown.
		confirmButtonP.topMargin = DensityUtils.dip2px(activity, 20f);
		this.addView(confirmButton, confirmButtonP);

	}

	public final void setMessage(String msg) {
		this.messageText.setText(msg);
	}


}

/*
 * Horizontal bar with a background image, an optional view pinned to the left, and a centred
 * single-line title. A left view must already carry RelativeLayout.LayoutParams, because the
 * constructor casts them and adds rules to align it left and centre it vertically.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.res.LoadResource;

public final class TitleBar extends RelativeLayout {

	private  Activity mActivity = null;
	private View leftView;
	private TextView titleText;

	public TitleBar(Activity activity, View left) {
		super(activity);
		this.mActivity = activity;
		this.setBackgroundDrawable(LoadResource.getInstance(mActivity)
						.getResourceDrawable("bg_titlebar.png"));
		// 8dp horizontal padding keeps the left view off the bar's edge; there is no vertical
		// padding.
		this.setPadding(DensityUtils.dip2px(mActivity, 8f), 0,
				DensityUtils.dip2px(mActivity, 8f), 0);

		// With a null left view, leftView stays null, and setLeftClickListener must not be called.
		if (left != null) {
			this.leftView = left;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftView
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
					RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
			this.addView(this.leftView,  layoutParams);
		}

		this.titleText = new TextView(mActivity);
		this.titleText.setGravity(Gravity.CENTER);
		this.titleText.setTextSize(20f);
		this.titleText.setTextColor(Color.WHITE);
		this.titleText.setSingleLine();
		this.titleText.setText(StringResolver.getString(StringIds.app_title));
		// The title fills the bar minus 80dp on each side. Centred text therefore stays clear of
		// the left view and symmetric within the bar, and longer titles are cut to one line.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = DensityUtils.dip2px(mActivity, 80f);
		params.rightMargin = DensityUtils.dip2px(mActivity, 80f);
		this.addView(this.titleText, params);
	}


	/**
	 * Requires that the constructor received a non-null left view.
	 */
	public final void setLeftClickListener(OnClickListener clickListener) {
		this.leftView.setOnClickListener(clickListener);
	}
}

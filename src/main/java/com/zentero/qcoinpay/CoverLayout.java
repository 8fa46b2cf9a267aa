/*
 * Builds a dialog-style card entirely in code. It has a title row with a close icon, a divider, a
 * scrollable text body optionally preceded by a header image, and zero, one or two buttons. Images
 * are loaded by file name through LoadResource, and sizes are converted from dp with DensityUtils.
 * The public setters only change text or attach listeners to views created in the constructor, so
 * they can be called any time after construction.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.qcoinpay.res.LoadResource;

public final class CoverLayout extends LinearLayout {

	private Activity mActivity = null;

	private TextView mTitle = null;
	private ImageView mClose = null;
	private LinearLayout mBody = null;
	private TextView mBodyTextView = null;
	private TextView mLeftButton = null;
	private TextView mRightButton = null;
	private LoadResource mLoadResource;

	/**
	 * Null or empty headerUrl, leftText or rightText leave that element out. Both button views are
	 * always created, so the listener setters work even for buttons that are not shown.
	 */
	public CoverLayout(Activity activity, String headerUrl, String leftText, String rightText) {
		super(activity);
		this.mActivity = activity;
		this.mLoadResource = LoadResource.getInstance(mActivity);
		// 10dp converted to pixels. It is the gap between sections and the margin on each side of
		// the button gap.
		int offset = DensityUtils.dip2px(mActivity, 10);
		int pading = DensityUtils.dip2px(mActivity, 10);
		this.setOrientation(LinearLayout.VERTICAL);
		this.mLoadResource.loadViewBackgroundDrawable(this, "bg_cover.9.png");
		// 10dp of padding on every side frames all rows inside the background image.
		this.setPadding(pading, pading, pading, pading);

		RelativeLayout relativeLayout = new RelativeLayout(mActivity);
		// 18.5dp is both the close icon's width and height and the title's right margin, so a long
		// single-line title stops before the icon instead of running under it.
		int topRightSize = DensityUtils.dip2px(mActivity, 18.5f);
		this.mTitle = new TextView(mActivity);
		this.mTitle.setSingleLine();
		this.mTitle.setTextColor(0xff333333);
		this.mTitle.setTextSize(16f);
		this.mTitle.setText(StringResolver.getString(StringIds.app_title));
		RelativeLayout.LayoutParams relativeLayoutTextP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		relativeLayoutTextP.rightMargin = topRightSize;
		relativeLayout.addView(this.mTitle, relativeLayoutTextP);
		this.mClose = new ImageView(mActivity);
		this.mLoadResource.loadViewBackgroundDrawable(this.mClose, "img_close.png");
		RelativeLayout.LayoutParams relativeLayoutImgP = new RelativeLayout.LayoutParams(
				topRightSize, topRightSize);
		relativeLayoutImgP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		relativeLayout.addView(this.mClose, relativeLayoutImgP);
		this.addView(relativeLayout);

		// Divider stretched across the full width, 10dp below the title row.
		ImageView itemBottomImgView = new ImageView(mActivity);
		itemBottomImgView.setScaleType(ImageView.ScaleType.FIT_XY);
		this.mLoadResource.loadViewBackgroundDrawable(itemBottomImgView, "img_line.png");
		LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lineParams.topMargin = offset;
		this.addView(itemBottomImgView,lineParams);

		// mBody keeps LinearLayout's default horizontal orientation, so a header image sits to the
		// left of the scrolling text.
		this.mBody = new LinearLayout(mActivity);
		ScrollView scrollView = new ScrollView(mActivity);
		this.mBodyTextView = new TextView(mActivity);
		this.mBodyTextView.setTextColor(Color.GRAY);
		this.mBodyTextView.setTextSize(14f);
		scrollView.addView(this.mBodyTextView);

		// The header image is added only for a non-empty headerUrl. It is loaded by name like the
		// bundled images and shown 30.5dp square.
		if (headerUrl != null && !"".equals(headerUrl)) {
			ImageView headerImgView = new ImageView(mActivity);
			this.mLoadResource.loadViewBackgroundDrawable(headerImgView, headerUrl);
			int headWidth = DensityUtils.dip2px(mActivity, 30.5f);
			LayoutParams imgViewP = new LayoutParams(headWidth, headWidth);

			this.mBody.addView(headerImgView, imgViewP);
		}

		LayoutParams bodyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.mBody.addView(scrollView, bodyParams);

		// A fresh params object for mBody itself: it wraps its content and is centred
		// horizontally, with 10dp top and side margins.
		bodyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		bodyParams.topMargin = offset;
		bodyParams.leftMargin = offset;
		bodyParams.rightMargin = offset;
		bodyParams.gravity = Gravity.CENTER_HORIZONTAL;
		this.addView(this.mBody, bodyParams);


		this.mLeftButton = new TextView(mActivity);
		this.mLeftButton.setGravity(Gravity.CENTER);
		this.mLeftButton.setTextColor(0xff333333);
		this.mLeftButton.setTextSize(14f);
		this.mLeftButton.setText(leftText);
		this.mLoadResource.loadViewBackgroundDrawable(this.mLeftButton, "bg_coverbtn_nor.png", "bg_coverbtn_press.png", "bg_coverbtn_nor.png");

		this.mRightButton = new TextView(mActivity);
		this.mRightButton.setGravity(Gravity.CENTER);
		this.mRightButton.setTextColor(0xff333333);
		this.mRightButton.setTextSize(14f);
		this.mRightButton.setText(rightText);
		this.mLoadResource.loadViewBackgroundDrawable(this.mRightButton, "bg_coverbtn_nor.png", "bg_coverbtn_press.png", "bg_coverbtn_nor.png");

		// Both texts non-empty gives a row of two buttons. Only one gives that button alone,
		// 105.5dp by 39.5dp and centred. Neither gives no button row at all.
		if (leftText != null && !"".equals(leftText) && rightText != null && !"".equals(rightText)) {
			LinearLayout buttonLinearLayout = new LinearLayout(mActivity);
			LinearLayout.LayoutParams leftPBtn = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(mActivity, 39.5f));
			leftPBtn.weight = 1f;
			leftPBtn.rightMargin = offset;
			buttonLinearLayout.addView(
				this.mLeftButton, leftPBtn);
			LinearLayout.LayoutParams rightPBtn = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(mActivity, 39.5f));
			// Equal weights split the row evenly. The left button's 10dp right margin plus the
			// right button's 10dp left margin leave a 20dp gap between them.
			rightPBtn.weight = 1f;
			rightPBtn.leftMargin = offset;
			buttonLinearLayout.addView(
					this.mRightButton, rightPBtn);

			LinearLayout.LayoutParams buttonP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			buttonP.topMargin = offset;
			this.addView(buttonLinearLayout, buttonP);
		} else if (leftText != null && !"".equals(leftText)) {
			LayoutParams leftPBtn = new LayoutParams(DensityUtils.dip2px(mActivity, 105.5f), DensityUtils.dip2px(mActivity, 39.5f));
			leftPBtn.gravity = Gravity.CENTER;
			leftPBtn.topMargin = offset;
			this.addView(this.mLeftButton, leftPBtn);
		} else if (rightText != null && !"".equals(rightText)) {
			LayoutParams righPBtn = new LayoutParams(DensityUtils.dip2px(mActivity, 105.5f), DensityUtils.dip2px(mActivity, 39.5f));
			righPBtn.gravity = Gravity.CENTER;
			righPBtn.topMargin = offset;
			this.addView(this.mRightButton, righPBtn);
		}
	}

	/**
	 * "First" is the left button.
	 */
	public final void setFirstButtonClickListener(OnClickListener firstButtonClickListener) {
		this.mLeftButton.setOnClickListener(firstButtonClickListener);
	}

	public final void setTitle(String title) {
		this.mTitle.setText(title);
	}

	/**
	 * "Second" is the right button.
	 */
	public final void setSecondButtonClickListener(OnClickListener secondButtonClickListener) {
		this.mRightButton.setOnClickListener(secondButtonClickListener);
	}

	public final void setContent(String msg) {
		this.mBodyTextView.setText(msg);
	}

	/**
	 * The close icon does nothing until a listener is attached here.
	 */
	public final void setCloseClickListener(OnClickListener closeClickListener) {
		this.mClose.setOnClickListener(closeClickListener);
	}
}

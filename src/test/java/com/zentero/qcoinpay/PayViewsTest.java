/*
 * Robolectric tests that build CoverLayout, LoadingView and TitleBar in a bare activity and check,
 * by child index, which views each one creates and what they show. The click listeners used here
 * add their name to a shared list, so one assertion on that list checks which listeners fired and
 * in what order. Because the tests find views by position, any change to the child order of these
 * classes must be matched here.
 */
package com.zentero.qcoinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayViewsTest {

	/**
	 * JUnit 4 makes a new instance for each test method, so every test gets its own activity and
	 * an empty clicks list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> clicks = new ArrayList<String>();

	/**
	 * The listener only records its name, so the order of entries in clicks is the order of the
	 * clicks.
	 */
	private View.OnClickListener click(final String name) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				clicks.add(name);
			}
		};
	}

	@Test
	public void coverLayoutPlacesTwoOneOrNoButtons() {
		// With both labels, the layout has four children: a header at 0 holding the title at 0 and
		// the close view at 1, a body at 2, and the button row at 3.
		CoverLayout two = new CoverLayout(activity, null, "取消", "确定");
		assertEquals(4, two.getChildCount());
		ViewGroup row = (ViewGroup) two.getChildAt(3);
		assertEquals("取消", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("确定", ((TextView) row.getChildAt(1)).getText().toString());
		assertTrue(row.getChildAt(0).getBackground() instanceof StateListDrawable);
		two.setFirstButtonClickListener(click("first"));
		two.setSecondButtonClickListener(click("second"));
		two.setCloseClickListener(click("close"));
		// The clicks go first button, second button, then close, the order the list check below
		// expects.
		row.getChildAt(0).performClick();
		row.getChildAt(1).performClick();
		((ViewGroup) two.getChildAt(0)).getChildAt(1).performClick();
		assertEquals(List.of("first", "second", "close"), clicks);

		TextView title = (TextView) ((ViewGroup) two.getChildAt(0)).getChildAt(0);
		assertEquals("支付", title.getText().toString());
		two.setTitle("充值");
		assertEquals("充值", title.getText().toString());
		two.setContent("确认支付6元?");
		LinearLayout body = (LinearLayout) two.getChildAt(2);
		// The content text goes to the first child of the body's first child.
		assertEquals("确认支付6元?", ((TextView) ((ViewGroup) body.getChildAt(0)).getChildAt(0)).getText().toString());

		// With only a second label, index 3 is the single button itself rather than a row, and the
		// body at index 2 begins with an ImageView.
		CoverLayout one = new CoverLayout(activity, "img_close.png", null, "确定");
		assertEquals(4, one.getChildCount());
		assertEquals("确定", ((TextView) one.getChildAt(3)).getText().toString());
		assertTrue(((ViewGroup) one.getChildAt(2)).getChildAt(0) instanceof ImageView);
		// With no second label and an empty first one, there is no button child, so the count
		// drops to three.
		assertEquals(3, new CoverLayout(activity, "", "", null).getChildCount());
	}

	@Test
	public void loadingViewShowsTheMessageOverTwelveFrames() {
		LoadingView loading = new LoadingView(activity);
		loading.setMessage("正在支付...");
		assertEquals("正在支付...", ((TextView) loading.getChildAt(0)).getText().toString());
		// The cast fails unless the progress bar's indeterminate drawable is an AnimationDrawable,
		// and the loop checks that all 12 frames are present.
		AnimationDrawable frames = (AnimationDrawable) ((ProgressBar) loading.getChildAt(1)).getIndeterminateDrawable();
		assertEquals(12, frames.getNumberOfFrames());
		for (int i = 0; i < 12; i++) {
			assertNotNull(frames.getFrame(i));
		}
		Button confirm = (Button) loading.getChildAt(2);
		assertEquals("确定", confirm.getText().toString());
		assertEquals(View.GONE, confirm.getVisibility());
	}

	@Test
	public void titleBarHoldsTheLeftViewAndTitle() {
		TextView back = new TextView(activity);
		// The test sets RelativeLayout params first because the check below casts the same params
		// object and reads the ALIGN_PARENT_LEFT rule that TitleBar must add to it.
		back.setLayoutParams(new RelativeLayout.LayoutParams(40, 40));
		TitleBar bar = new TitleBar(activity, back);
		assertNotNull(bar.getBackground());
		assertEquals(back, bar.getChildAt(0));
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) back.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
		assertEquals("支付", ((TextView) bar.getChildAt(1)).getText().toString());
		bar.setLeftClickListener(click("back"));
		back.performClick();
		// Only "back" appears because this test has its own list.
		assertEquals(List.of("back"), clicks);
	}
}

/*
 * Renders one line of text in white onto a bitmap sized to fit it and passes the raw pixels to
 * native code. createTextBitmap configures a Paint from newPaint and sizes the bitmap from the
 * measured width and font metrics. It then draws at the x chosen by computeX, and initNativeObject
 * copies the pixels through getPixels to nativeInitBitmapDC and recycles the bitmap. Nothing is
 * returned; the result reaches native code only.
 */
package com.ucweb.h5runtime.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Typeface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class H5Bitmap {
	private final static int ALIGNLEFT = 49;
	private final static int ALIGNRIGHT = 50;
	private final static int ALIGNCENTER = 51;
	private static Context context = null;

	public static void setContext(Context context) {
		H5Bitmap.context = context;
	}

	public static void createTextBitmap(String text, String textName,
			final int textSize, int alignType, int isFillText,
			int isFillWeight, float lineWidth, final int width, final int height) {

		final Paint paint = newPaint(textName, textSize, alignType,
				isFillWeight);

		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		// A zero isFillText draws only the outline at lineWidth; any other value fills the glyphs.
		boolean outline = isFillText == 0;

		if (outline) {
			paint.setStrokeWidth(lineWidth);
			paint.setStyle(Style.STROKE);
		}

		FontMetricsInt fm = paint.getFontMetricsInt();
		// With a stroke, about one stroke width is added so the outline's edges are not clipped;
		// for example, lineWidth 3 adds 3 pixels.
		int x = (int) Math.ceil(paint.measureText(text));
		if (outline)
			x += (int) (0.5f + lineWidth);
		int y = (int) Math.ceil(fm.bottom - fm.top);

		// Empty text measures 0 wide and Bitmap.createBitmap rejects zero sizes, so each dimension
		// is kept at least 1.
		if (x <= 0)
			x = 1;
		if (y <= 0)
			y = 1;

		Bitmap bitmap = Bitmap.createBitmap(x, y, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		x = computeX(paint, text, x, alignType);
		// Baseline shifted so the text is vertically centred in the bitmap
		int top = -fm.top;
		// For example, top -20 and bottom 6 give height 26, top 20 and a baseline of 20 - 3 = 17.
		y = top - ((y - top) / 2);

		// Moves the text by half a stroke into the extra width added above: right when aligned
		// left, left when aligned right; centred text already has half on each side.
		if (outline)
			x += (alignType == ALIGNRIGHT ? -1 : (alignType == ALIGNCENTER ? 0 : 1)) * (int) (lineWidth / 2.0f + 0.5f);

		canvas.drawText(text, x, y, paint);

		initNativeObject(bitmap);
	}

	/**
	 * Returns the x that drawText needs under the matching Paint Align: 0, the full width, or half
	 * of it, so width 101 centred gives 50. Other alignType values give 0, just as newPaint falls
	 * back to Align.LEFT.
	 */
	private static int computeX(Paint paint, String text, int x, int alignType) {
		switch (alignType) {
		case ALIGNLEFT:
			return 0;
		case ALIGNRIGHT:
			return x;
		case ALIGNCENTER:
			return x / 2;
		default:
			return 0;
		}
	}

	private static Paint newPaint(String textName, int textSize, int alignType,
			int isFillWeight) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		
		paint.setTypeface(Typeface.create(textName, isFillWeight));
		
		switch (alignType) {
		case ALIGNLEFT:
			paint.setTextAlign(Align.LEFT);
			break;
		case ALIGNRIGHT:
			paint.setTextAlign(Align.RIGHT);
			break;
		case ALIGNCENTER:
			paint.setTextAlign(Align.CENTER);
			break;
		default:
			paint.setTextAlign(Align.LEFT);
			break;
		}
		return paint;
	}

	private static void initNativeObject(Bitmap bitmap) {
		byte[] pixels = getPixels(bitmap);

		if (pixels != null) {
			nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), pixels);
			// Recycling comes after the pixels are copied into the byte array, which native code
			// receives instead of the bitmap.
			bitmap.recycle();
		}
	}

	private static byte[] getPixels(Bitmap bitmap) {
		byte[] result = null;
		if (bitmap != null) {
			// Four bytes per pixel match ARGB_8888.
			int size = bitmap.getWidth() * bitmap.getHeight() * 4;
			result = new byte[size];
			ByteBuffer buf = ByteBuffer.wrap(result);
			buf.order(ByteOrder.nativeOrder());
			bitmap.copyPixelsToBuffer(buf);
		}

		return result;
	}

	private native static void nativeInitBitmapDC(int width, int height,
			byte[] pixels);

}

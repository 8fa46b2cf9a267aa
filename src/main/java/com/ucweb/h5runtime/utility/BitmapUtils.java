/*
 * Scales bitmaps to fixed pixel sizes, mainly to size a shortcut icon from the smaller side of the
 * activity's default display. scaleShortcutBmp maps that side to a target square and delegates the
 * work to createBitmapScaled. createBitmapScaled returns null for a null source or when scaling
 * throws.
 */
package com.ucweb.h5runtime.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;
import android.view.Display;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    
    public static Bitmap createBitmapScaled(Bitmap src,
            int dstWidth, int dstHeight) {
        Bitmap dstBitmap = null;
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();
        try {
            // The x and y factors are computed separately, so aspect ratio is not kept: a 100x50
            // source scaled to 48x48 gives factors of 0.48 and 0.96.
            float scaleWidth = ((float) dstWidth) / width;
            float scaleHeight = ((float) dstHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // The trailing true requests filtering while scaling; any exception is caught below
            // and yields a null result.
            dstBitmap = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
         }
        return dstBitmap;
    }
    
    public static Bitmap scaleShortcutBmp(Activity activity, Bitmap src) {
        Bitmap retBitmap = src;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // The smaller side picks the icon size in either orientation: 480x800 gives 480 and a
        // 72x72 icon, while an unlisted side such as 720 falls to the default 72x72.
        int minDisplaySize = Math.min(display.getWidth(), display.getHeight());
        Log.i(TAG, "scaleShortcutBmp with" + minDisplaySize);
        if (minDisplaySize == 240) {
            retBitmap = createBitmapScaled(src, 36, 36);
        } else if (minDisplaySize == 320) {
            retBitmap = createBitmapScaled(src, 48, 48);
        } else if (minDisplaySize == 480 || minDisplaySize == 540) {
            retBitmap = createBitmapScaled(src, 72, 72);
        } else if (minDisplaySize == 640) {
            retBitmap = createBitmapScaled(src, 96, 96);
        } else {
            Log.i(TAG, "scaleShortcutBmp with 22");
            retBitmap =  createBitmapScaled(src, 72, 72);
         }
        return retBitmap;
    }

}

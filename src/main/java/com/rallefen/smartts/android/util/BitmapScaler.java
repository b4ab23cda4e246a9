/*
 * Decodes a drawable resource with a power-of-two sample size, so it is not held in memory far
 * wider than the screen.
 */
package com.rallefen.smartts.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按屏幕宽度缩小加载图片资源
 */
public class BitmapScaler {

    public static Bitmap calculateImage(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int sampleSize = 1;
        // Doubles the sample while half the current width still covers the screen. For example,
        // width 4000 on a 1080 screen gives 2, because 2000 ≥ 1080, and stops there, because 1000
        // < 1080.
        while (options.outWidth / (sampleSize * 2) >= screenWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}

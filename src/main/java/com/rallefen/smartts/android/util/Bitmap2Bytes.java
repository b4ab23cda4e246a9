/*
 * Converts between bitmaps and PNG bytes, compressing them in memory one way and decoding them
 * back the other. Image builds its Base64 avatar strings on these two methods.
 */
package com.rallefen.smartts.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * 图片与PNG字节的转换
 */
public class Bitmap2Bytes {

    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap getBitmap(byte[] bytes) {
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}

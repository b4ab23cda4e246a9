/*
 * Turns bitmaps into Base64 text of their PNG bytes and back, so an avatar can be kept as a
 * string. It also cuts a bitmap down to a centred circle.
 */
package com.rallefen.smartts.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Base64;

/**
 * 图片与字符串的转换，圆形头像
 */
public class Image {

    public static String BitMapToString(Bitmap bitmap) {
        return Base64.encodeToString(Bitmap2Bytes.getBytes(bitmap), Base64.DEFAULT);
    }

    /**
     * 没有保存的头像（null）时返回null
     */
    public static Bitmap StringToBitMap(String text) {
        if (text == null) {
            return null;
        }
        return Bitmap2Bytes.getBitmap(Base64.decode(text, Base64.DEFAULT));
    }

    /**
     * 按短边裁成圆形
     */
    public static Bitmap getOvalBitmap(Bitmap bitmap) {
        // The circle's diameter is the shorter side. The oval is painted first, and SRC_IN then
        // keeps bitmap pixels only where the oval has coverage, with anti-aliased edges.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawOval(0, 0, size, size, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centres the square taken from the source. For example, 300x200 gives size 200, left 50
        // and top 0.
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}

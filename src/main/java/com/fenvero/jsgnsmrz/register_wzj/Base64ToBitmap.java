/*
 * Converts between Bitmap and Base64 text. Encoding compresses to JPEG at quality 30 and uses
 * Base64.DEFAULT, which inserts line breaks. Decoding undoes the Base64 and hands the bytes to
 * BitmapFactory.
 */
package com.fenvero.jsgnsmrz.register_wzj;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64ToBitmap {


    /**
     * Recycles only a bitmap that is non-null and not yet recycled, then requests garbage
     * collection; the bitmap must not be drawn after this.
     */
    public static void gcBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }

    /**
     * Bitmap转Base64
     *
     * @param bitmap 图片对象
     * @return String 返回类型
     */
    @SuppressLint("NewApi")
    public static String bitmapToBase64(Bitmap bitmap) {
        // Returns null for a null bitmap or after an IOException; closing a ByteArrayOutputStream
        // has no effect, so toByteArray still works after close.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = android.util.Base64.encodeToString(bitmapBytes, android.util.Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * base64转为bitmap
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        // Malformed Base64 makes decode throw IllegalArgumentException, while bytes that are not
        // an image give a null Bitmap.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }




}

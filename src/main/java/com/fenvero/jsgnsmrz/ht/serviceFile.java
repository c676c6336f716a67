/*
 * Shrinks a bitmap so that its JPEG encoding at quality 90 should fit a size limit given in
 * kilobytes.
 */
package com.fenvero.jsgnsmrz.ht;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class serviceFile {

    /**
     * 按比例缩小图片，使 JPEG 大小不超过 maxSize（KB）
     */
    public static Bitmap getZoomImage(Bitmap bitmap, double maxSize) {
        // An instance is created only to reach the instance encoder; size is the encoded length in
        // KB.
        double size = new serviceFile().Bitmap2Bytes(bitmap).length / 1024.0;
        if (size <= maxSize) {
            return bitmap;
        }
        // Dividing both sides by sqrt(size/max) cuts the pixel count by size/max. For example, 400
        // KB against a 100 KB limit gives scale 2, so 1000x800 becomes 500x400. The result is not
        // re-encoded to check it.
        double scale = Math.sqrt(size / maxSize);
        // max(1, …) keeps each side at least one pixel, which createScaledBitmap requires.
        int width = Math.max(1, (int) (bitmap.getWidth() / scale));
        int height = Math.max(1, (int) (bitmap.getHeight() / scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}

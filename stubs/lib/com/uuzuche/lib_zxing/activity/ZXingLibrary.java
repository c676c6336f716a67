/*
 * Stand-in for zxing-library (com.uuzuche.lib_zxing, not served by any registry): keeps the screen
 * density that CaptureActivity sizes its views with.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {
    static float density = 1f;

    public static void initDisplayOpinion(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }
}

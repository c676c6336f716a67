/*
 * Shows a short toast from any thread. On the main thread it shows directly; otherwise it posts to
 * a handler on the main looper, since toasts need a looper thread.
 */
package com.fenvero.jsgnsmrz.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ToastUtils {
    /**
     * 显示短提示；在非主线程（如 H5 的 JavascriptInterface 线程）调用时转到主线程显示
     */
    public static void Toast(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

/*
 * Calls a JavaScript function in a page with one string argument, for both the platform WebView
 * and the Tencent X5 WebView. Each call is posted to the UI thread because WebView methods must
 * run there.
 */
package com.fenvero.jsgnsmrz.utils;

import android.app.Activity;

/**
 * App 向 H5 页面回传数据：在主线程调用页面的 JS 函数 fn('data')
 */
public class JSAppPassDataH5 {

    public static void public_return(Activity activity, final android.webkit.WebView webView, final String fn, final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // data is inserted unescaped between single quotes, so it must contain no quote,
                // backslash or line break to arrive as one string.
                webView.loadUrl("javascript:" + fn + "('" + data + "')");
            }
        });
    }

    public static void public_return2(Activity activity, final com.tencent.smtt.sdk.WebView webView, final String fn, final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:" + fn + "('" + data + "')");
            }
        });
    }
}

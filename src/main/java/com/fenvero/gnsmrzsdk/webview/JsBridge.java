/*
 * Exposes methods to JavaScript running in a WebView. goAppHt asks SessionGuard for permissions
 * and, once they are granted, switches to the UI thread to check the page URL and start
 * MediaActivity with a JSON type extra that carries the token. The other methods show a toast,
 * close the current activity or broadcast a kill-all action.
 */
package com.fenvero.gnsmrzsdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenvero.gnsmrzsdk.util.DialogHelper;
import com.fenvero.gnsmrzsdk.util.JsonParams;
import com.fenvero.gnsmrzsdk.util.Logger;
import com.fenvero.gnsmrzsdk.util.Messages;
import com.fenvero.gnsmrzsdk.util.SessionGuard;
import com.fenvero.gnsmrzsdk.hybrid.v2.MediaActivity;

public final class JsBridge {

    Activity activity;
    WebView webView;

    public JsBridge(Activity activity, WebView webView) {
        this.webView = webView;
        this.activity = activity;
    }

    @JavascriptInterface
    public void goAppHt(final String token) {
        Logger.logDebug("param", token);
        // Only the granted path is handled here; no action is taken in this method otherwise.
        SessionGuard.getInstanceWithCallback(activity, new SessionGuard.PermissionCallback() {
            @Override public void onGranted() {
                // JavaScript interface calls arrive off the UI thread, while WebView.getUrl and
                // starting activities belong on it.
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        JsonParams jsonParams = new JsonParams();
                        Logger.logDebug("url-js5", webView.getUrl() + "--");
                        if (webView.getUrl().contains("CYType_home_ewm")) {// 只有扫码页面才走sdk唇语认证
                            jsonParams.put("type", "CYType_home_ewm");
                            jsonParams.put("token",token);
                            activity.startActivity(new Intent(activity,MediaActivity.class).putExtra("type",jsonParams.toString()));
                        }
                    }
                });
            }
        }).requestPermissions();
    }

    private void showMessage(String msg, String type) {
        DialogHelper.showToast(activity, msg, type);
    }

    @JavascriptInterface
    public void appfinish(String message) {
        showMessage(message, Messages.infoType);// 退出应用
        activity.sendBroadcast(new Intent("com.fenvero.gnsmrzsdk.killAll"));
    }

    @JavascriptInterface
    public void gobackActivity(){// 返回上一页面
        activity.finish();
    }

    @JavascriptInterface
    public void quitAppNow(String msg) {
        // A null or empty message skips the toast, but the kill broadcast is still sent.
        if (!TextUtils.isEmpty(msg)) {
            showMessage(msg, "");
        }
        Logger.logDebug("session 失效，退出app。", "");
        activity.sendBroadcast(new Intent("com.fenvero.gnsmrzsdk.killAll"));
    }
}

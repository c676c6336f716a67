/*
 * Hosts the SDK web page named by the "url" extra in a WebView with JavaScript and DOM storage
 * turned on. It exposes a JsBridge object to the page under that name and passes permission
 * results on to SessionGuard.
 */
package com.fenvero.gnsmrzsdk.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvero.gnsmrzsdk.R;
import com.fenvero.gnsmrzsdk.act.BaseActivity2;
import com.fenvero.gnsmrzsdk.util.SessionGuard;

/**
 * SDK 的网页（extra "url"），页面通过 JsBridge 调用 SDK。
 */
public class WebViewActivity extends BaseActivity2 {
    private WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.sdk_webview);
        webView = (WebView) findViewById(R.id.sdk_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        // Page scripts reach the bridge through the global name "JsBridge". The bridge gets both
        // this activity and the WebView.
        webView.addJavascriptInterface(new JsBridge(this, webView), "JsBridge");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /** JsBridge.goAppHt 申请的权限结果交回 SessionGuard */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SessionGuard.onPermissionResult(requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its resources are freed while the
        // activity still exists.
        webView.destroy();
        super.onDestroy();
    }
}

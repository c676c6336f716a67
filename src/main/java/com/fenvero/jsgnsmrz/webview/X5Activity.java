/*
 * Shows one web page in a Tencent X5 WebView. onCreate reads the intent extras, configures the
 * view and loads the "url" extra. The clients copy each page title into the title bar and the load
 * progress into a bar that hides when a page finishes. The title-bar back button and the system
 * back key both go through onBackPressed, which walks the web history unless canFinish was set.
 * The right title button, when shown, closes the screen at once. The WebView is destroyed in
 * onDestroy before the base class tears down.
 */
package com.fenvero.jsgnsmrz.webview;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.activity.BaseActivity;
import com.fenvero.jsgnsmrz.utils.myUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 内核网页：显示 extra "url"，H5 通过 "itcast" 调用 Jsh5。
 * canFinish 为 true 时返回键直接关闭页面；showRightButton（默认 true）控制标题栏右侧"关闭"按钮。
 */
public class X5Activity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar progressBar;
    private boolean canFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5);
        // Read before any page loads and false by default, so back steps through the page history
        // until none is left.
        canFinish = getIntent().getBooleanExtra("canFinish", false);
        if (getIntent().getBooleanExtra("showRightButton", true)) {
            mTitleRightName.setText("关闭");
            mTitleRightName.setVisibility(View.VISIBLE);
        } else {
            mTitleRightName.setVisibility(View.GONE);
        }
        mWebView = (WebView) findViewById(R.id.web_x5);
        progressBar = (ProgressBar) findViewById(R.id.pb_x5);
        // Matches the 0 to 100 range that onProgressChanged reports, so newProgress can be passed
        // straight through.
        progressBar.setMax(100);

        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        // Page scripts reach the Jsh5 object under the name itcast, and they can only do so
        // because JavaScript is enabled above.
        mWebView.addJavascriptInterface(new Jsh5(this, mWebView), "itcast");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same view and reported as handled, so links
                // stay on this screen.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Nothing in this class shows the bar again, so after the first finished page
                // later navigations update a hidden bar.
                progressBar.setVisibility(View.GONE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // mTitleName comes from BaseActivity, and each page's document title replaces its
                // text.
                mTitleName.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
            }
        });
        String url = getIntent().getStringExtra("url");
        myUtils.log("X5url", url);
        mWebView.loadUrl(url);
    }

    @Override
    protected void initClick() {
        super.initClick();
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void actionBarTextRightToAct() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // Example: opened with canFinish false and two pages loaded, the first back press returns
        // to the first page and the next one finishes the screen. With canFinish true, the first
        // press finishes the screen.
        if (!canFinish && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the base class runs its own teardown.
        mWebView.destroy();
        super.onDestroy();
    }
}

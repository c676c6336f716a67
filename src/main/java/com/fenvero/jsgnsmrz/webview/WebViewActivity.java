/*
 * Hosts a page whose address comes from the launch intent, in a WebView with JavaScript on and
 * Jsh5 exposed to it. A QR scan started from the page comes back through onActivityResult, which
 * stores the scanned text in result and sends a broadcast. The registered MyReceiver then reads
 * result. Login-type scans are encrypted and handed to the page. Scans carrying the nj_police
 * fields are confirmed in a dialog and posted to the server by doUpdata. The title-bar back button
 * and the hardware back key share one rule set, including a double-press exit on certain pages.
 */
package com.fenvero.jsgnsmrz.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fenvero.jsgnsmrz.Entity;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.activity.BaseActivity;
import com.fenvero.jsgnsmrz.http.PublicService;
import com.fenvero.jsgnsmrz.http.ServiceUrl;
import com.fenvero.jsgnsmrz.http.net.BBean;
import com.fenvero.jsgnsmrz.http.net.YlCallback;
import com.fenvero.jsgnsmrz.utils.JSAppPassDataH5;
import com.fenvero.jsgnsmrz.utils.PermissionUtils;
import com.fenvero.jsgnsmrz.utils.myUtils;
import com.fenvero.jsgnsmrz.viewDialog.RxDialogSureCancel;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {


    private ProgressBar progressBar;
    private WebView mWebView;
    /**
     * Set to this in onCreate, before initWebView hands it to Jsh5.
     */
    Activity mActivity;
    /**
     * The starting address only. The WebViewClient callbacks shadow this name and never update the
     * field, so myBack tests the first page, not the one on screen.
     */
    private String url;
    private MyReceiver myReceiver;

    private BBean response;
    /**
     * Last scanned text, written by onActivityResult and read by MyReceiver. It must be set before
     * the broadcast goes out.
     */
    private String result;
    /**
     * These three are filled by MyReceiver from a scan and sent by doUpdata after the user
     * confirms.
     */
    private String nj_police_channel;
    private String nj_police_sceneId;
    private String nj_police_data;
    private boolean canFinish;
    private static final int TIME_INTERVAL = 2000; // 点击的时间间隔
    /**
     * Starts at 0, so the first press always shows the toast. For example, a press at 10000 ms
     * stores 10000. A second press at 11500 passes, since 12000 > 11500, but one at 12500 only
     * shows the toast again and stores 12500.
     */
    private long mBackPressed; // 点击后退键的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        mActivity = this;
        // Defaults to false, which keeps the web-history and double-press back handling.
        canFinish=getIntent().getBooleanExtra("canFinish",false);
        url = getIntent().getStringExtra("url");
        initView();
        initWebView();

        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("app_receiver_scan");
        intentFilter.addAction("personal_center_authentication_success");
        // Registered here and unregistered in onDestroy, so scans are handled only while this
        // activity exists.
        registerReceiver(myReceiver, intentFilter);
    }


    private void initView() {
        mWebView = (WebView) findViewById(R.id.web_base);
        progressBar = (ProgressBar) findViewById(R.id.pb_web_base);
        // A maximum of 100 matches the 0–100 values onProgressChanged reports.
        progressBar.setMax(100);
        progressBar.incrementProgressBy(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        myUtils.log("扫码", requestCode + "--" + resultCode);
        // Only request code 0 (the scanner) with extras is handled. result_type 1 means success
        // and 2 means failure, and any other value is ignored.
        if (requestCode == 0 && data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            if (bundle.getInt("result_type") == 1) {
                result = bundle.getString("result_string");
                sendBroadcast(new Intent(Entity.app_receiver_scan));
            } else if (bundle.getInt("result_type") == 2) {
                Toast("解析二维码失败");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes permission results to PermissionUtils, the helper the Jsh5 entry points use for
        // their checks.
        PermissionUtils.setContext(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void doUpdata() {
        //网络请求
        PublicService service = new PublicService("扫码");
        response = new BBean();
        // Sends the stored channel and info preferences, plus the three scan fields, to the scan
        // endpoint. The success toast follows the base callback's own handling.
        service.getData3(SharedPreferencesUtil.getInstance().getString(Entity.channel),
                SharedPreferencesUtil.getInstance().getString(Entity.info)
                , nj_police_channel
                , nj_police_sceneId
                , nj_police_data
                , ServiceUrl.Scan_msg_url, new YlCallback(context, response, "扫码") {
            @Override
            protected void onSuccess(String body) throws JSONException {
                super.onSuccess(body);
                Toast("认证成功");
            }
        });
    }


    protected void initWebView() {
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebSettings.setAllowContentAccess(true);
        // File access is on, but pages loaded from file URLs may not read other files or reach
        // other origins.
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setAllowFileAccess(true);  // 支持文件读取
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setJavaScriptEnabled(true);    //开启js
        mWebSettings.setTextZoom(100);   // 文字缩放100%
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setSupportZoom(false); // 不支持缩放
        mWebSettings.setBuiltInZoomControls(false); // 关闭内置的缩放控件。
        mWebSettings.setDisplayZoomControls(false);
        // Pages reach the Jsh5 methods through a JavaScript object named itcast, for example
        // itcast.goAppScan2(). The one-argument constructor leaves Jsh5's webView null.
        mWebView.addJavascriptInterface(new Jsh5(mActivity), "itcast");
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any scheme other than http or https goes to the system through ACTION_VIEW.
                // Launch errors, such as no matching app, are only printed, and true stops the
                // WebView from loading the address itself.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Turns automatic image loading back on once a page finishes, if it was off.
                if (!mWebSettings.getLoadsImagesAutomatically()) {
                    mWebSettings.setLoadsImagesAutomatically(true);
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                myUtils.log("url", url);
                // Hides the title back button on any address containing /qr/index and shows it on
                // all others.
                if (url.contains("/qr/index")) {
                    mTitleBack.setVisibility(View.GONE);
                } else {
                    mTitleBack.setVisibility(View.VISIBLE);
                }
                mWebView.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, url, bitmap);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                // The title bar follows the title of the current page.
                mTitleName.setText(title);
                super.onReceivedTitle(webView, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                return true;
            }

        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

        });
    }

    @Override
    protected void initClick() {
        // The title back button applies the same rules as the hardware back key.
        mTitleBack.setOnClickListener(v -> {
            myUtils.log("title_back", "onclick");
            myBack();

        });
    }


    @Override
    public void onBackPressed() {
        myBack();
    }

    private void myBack() {
        // canFinish closes the screen at once, regardless of web history.
        if (canFinish){
            finish();
        }else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else if (url.contains("/qr/index") || url.contains("https://auth-portal.example/ga_Authentication/scuess?code=")) {
                if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                    super.onBackPressed();
                    return;
                } else {
                    Toast("再次点击返回键退出");
                }
                mBackPressed = System.currentTimeMillis();
            } else {
                finish();
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the reference after unregistering stops a second unregister of the same
        // receiver.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }


    /**
     * An inner class, so it reads and writes the activity's result, mWebView and nj_police fields
     * directly.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            myUtils.log("扫码", intent.getAction() + "--");
            if (intent.getAction().equals("app_receiver_scan")) {
                try {
                    // A result that is not JSON throws here, shows the failure toast, and still
                    // falls through to the nj_police_channel check below. For example, the text
                    // abc shows the toast twice.
                    JSONObject jsonObject = new JSONObject(result);
                    if (!jsonObject.isNull("type")) {
                        // A login scan gets the stored identity added, is SM2-encrypted and sent
                        // to the page's CallWebLogin. The return skips the police-scan handling.
                        if (jsonObject.getString("type").equals("login")) {
                            jsonObject.put("identity", SharedPreferencesUtil.getInstance().getString("identity"));
                            myUtils.log("首页扫码", jsonObject.toString());
                            JSAppPassDataH5.public_return(WebViewActivity.this, mWebView, "CallWebLogin", SM2Utils.encrypt(jsonObject.toString()));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast("解析二维码失败");
                }


                // The raw text is checked with contains before parsing. A missing nj_police field
                // makes getString throw, which ends in the failure toast.
                if (result.contains("nj_police_channel")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        nj_police_channel = jsonObject.getString("nj_police_channel");
                        String nj_police_name = jsonObject.getString("nj_police_name");
                        nj_police_sceneId = jsonObject.getString("nj_police_sceneId");
                        nj_police_data = jsonObject.getString("nj_police_data");
                        RxDialogSureCancel rxDialog = new RxDialogSureCancel(WebViewActivity.this);
                        // The labels are swapped against the listeners. The cancel button reads 是
                        // and runs doUpdata, while the sure button reads 否 and only dismisses.
                        rxDialog.setCancel("是");
                        rxDialog.setSure("否");
                        rxDialog.setTitle("提示信息");
                        rxDialog.setContent("您确认要使用:" + nj_police_name);
                        rxDialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rxDialog.dismiss();
                                doUpdata();
                            }
                        });
                        rxDialog.setSureListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rxDialog.dismiss();
                            }
                        });
                        rxDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast("解析二维码失败");
                    }
                } else {
                    Toast("解析二维码失败");
                }

            } else if (intent.getAction().equals("personal_center_authentication_success")) {
                // After the personal-center success broadcast, the WebView steps back one page in
                // its history.
                mWebView.goBack();
            }
        }
    }

}

/*
 * Runs an identity check from a JSON string passed in the "info" extra. The type and
 * channelRgisterID fields are read and removed, the rest is encrypted with ParamCipher and posted
 * to Urls.verifyUrl with channel "11". The response code picks the next step: 98 opens a web page
 * carrying the returned token, 0 and 1 ask SessionGuard for runtime permissions and, once granted,
 * restore the removed fields plus the token and start MediaActivity, and any other code finishes
 * and shows the server's msg. onRequestPermissionsResult forwards the system's answer to
 * SessionGuard, which fires the onGranted callback registered here.
 */
package com.fenvero.gnsmrzsdk.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.fenvero.gnsmrzsdk.R;
import com.fenvero.gnsmrzsdk.hybrid.v2.MediaActivity;
import com.fenvero.gnsmrzsdk.net.RequestTag;
import com.fenvero.gnsmrzsdk.net.Urls;
import com.fenvero.gnsmrzsdk.net.callback.DefaultProgressHandler;
import com.fenvero.gnsmrzsdk.net.callback.ProgressCallback;
import com.fenvero.gnsmrzsdk.util.DialogHelper;
import com.fenvero.gnsmrzsdk.util.JsonParams;
import com.fenvero.gnsmrzsdk.util.Logger;
import com.fenvero.gnsmrzsdk.util.Messages;
import com.fenvero.gnsmrzsdk.util.ParamCipher;
import com.fenvero.gnsmrzsdk.util.SessionGuard;
import com.fenvero.gnsmrzsdk.webview.WebViewActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;

public class InfoActivity extends AppCompatActivity {
    static {
        // Runs once when the class loads and installs a shared OkHttp client with 10-second
        // connect and read timeouts for all OkHttpUtils requests.
        OkHttpClient okHttpClient = new OkHttpClient.Builder() .connectTimeout(10000L, TimeUnit.MILLISECONDS) .readTimeout(10000L, TimeUnit.MILLISECONDS) .build(); OkHttpUtils.initClient(okHttpClient); }
    int requestType;
    String channelRegisterId;
    Activity hostActivity;
    JsonParams infoJson;
    String token;
    /**
     * Set to true on response code 0 and false on code 1.
     */
    Boolean verified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        hostActivity = this;
        String jsonParam = getIntent().getStringExtra("info");
        // A missing or empty extra, or one that fails to parse, leaves infoJson null, and the
        // check below then finishes the activity.
        if (!TextUtils.isEmpty(jsonParam)) {
            try { infoJson = new JsonParams(jsonParam);
                // Missing fields fall back to type 0 and channel "0".
                requestType = infoJson.optInt("type",0);
                channelRegisterId = infoJson.optString("channelRgisterID","0");
            } catch (JSONException e) { e.printStackTrace();
                DialogHelper.showToast(hostActivity, "解析失败-[" + jsonParam + "]:" + e.toString(), Messages.errorType);
            }
        }
        // The return stops onCreate here so no request is sent without parameters.
        if (infoJson == null) { finish(); return; }
        DefaultProgressHandler progressHandler = new DefaultProgressHandler();
        // 这两项不随请求发送，权限通过后再放回
        infoJson.remove("type");
        infoJson.remove("channelRgisterID");
        Logger.logDebug("身份验证", infoJson.toString());
        RequestTag requestTag = RequestTag.getInstance();
        // ParamCipher returns null if encryption fails.
        String encryptedParams = ParamCipher.encrypt(infoJson.toString());
        ProgressCallback callback = new ProgressCallback(hostActivity,progressHandler,"身份验证中") {
            @Override
            public void onResponse(String response, int id) { onSuccess(response); }
            @Override
            public void onSuccess(String responseInfo) { Logger.logDebug("身份验证", responseInfo);
                try { JsonParams resdata = new JsonParams(responseInfo);
                    // getInt still throws if code is absent, which lands in the catch below;
                    // getString returns "" instead of throwing, so a missing data field gives an
                    // empty token.
                    int code = resdata.getInt("code");
                    token = resdata.getString("data");
                    switch (code) {
                        case 98://打开网页
                            // The URL is webPageUrl followed by the token and "&type=ht"; this
                            // activity stays open.
                            hostActivity.startActivity(new Intent(hostActivity, WebViewActivity.class).putExtra("url", Urls.webPageUrl + token + "&type=ht"));
                            break; case 0:
                            verified = true;
                            // Codes 0 and 1 take the same path and differ only in the verified
                            // flag.
                            SessionGuard.getInstanceWithCallback(hostActivity, new SessionGuard.PermissionCallback() {
                                @Override
                                public void onGranted() { infoJson.put("token", token);
                                    // type goes back as a string, so type 3 becomes "3".
                                    infoJson.put("type",requestType+"");
                                    infoJson.put("channelRgisterID",channelRegisterId);
                                    // MediaActivity receives the whole restored JSON under the
                                    // "type" extra.
                                    startActivity(new Intent(InfoActivity.this, MediaActivity.class).putExtra("type", infoJson.toString())); finish();
                                }
                            }).requestPermissions();
                            break; case 1:
                            verified = false;
                            SessionGuard.getInstanceWithCallback(hostActivity, new SessionGuard.PermissionCallback() {
                                @Override
                                public void onGranted() { infoJson.put("token", token);
                                    infoJson.put("type",requestType+"");
                                    infoJson.put("channelRgisterID",channelRegisterId);
                                    startActivity(new Intent(InfoActivity.this, MediaActivity.class).putExtra("type", infoJson.toString())); finish();
                                }
                            }).requestPermissions();
                            break;
                        case 2://关闭活动并提示
                            String resdataresult = resdata.getString("msg");
                            finish(); showMessage(resdataresult, Messages.errorType);
                            break; default:
                            String resdataresult_Default = resdata.getString("msg");
                            finish(); showMessage(resdataresult_Default, Messages.errorType);
                    }
                } catch (JSONException e) { e.printStackTrace(); finish(); showMessage(e.toString(), Messages.errorType); }
            } }; Logger.logDebug("[" + requestTag.name + "-参数]", encryptedParams);
        OkHttpUtils.post().tag(requestTag).url(Urls.verifyUrl) .addParam("channel", "11").addParam("param", encryptedParams)
                .build().execute(callback); }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { SessionGuard.getInstance(this).onPermissionResult(requestCode, grantResults); }
}

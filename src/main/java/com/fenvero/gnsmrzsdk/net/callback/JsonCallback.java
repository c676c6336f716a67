/*
 * Turns a network reply into a success or a failure callback. The body is read as text and parsed
 * as JSON. A code of "0" passes the raw text to onSuccess; any other code, and any unparseable
 * text, goes to onFailure, which shows an error toast unless it is overridden. A loading dialog
 * can be shown before the request and is hidden after it.
 */
package com.fenvero.gnsmrzsdk.net.callback;

import android.app.Activity;

import com.fenvero.gnsmrzsdk.util.DialogHelper;
import com.fenvero.gnsmrzsdk.util.Messages;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 应答回调：code 为 "0" 时 onSuccess(应答)，否则 onFailure(msg)。
 */
public class JsonCallback extends Callback<Object> {
    protected final Activity activity;
    private final LoadingHandler handler;
    private final String message;
    private final boolean showLoading;

    public JsonCallback(Activity activity, LoadingHandler handler, String message) {
        // By default the loading dialog is shown.
        this(activity, handler, message, true);
    }

    public JsonCallback(Activity activity, LoadingHandler handler, String message, boolean showLoading) {
        this.activity = activity;
        this.handler = handler;
        this.message = message;
        this.showLoading = showLoading;
    }

    @Override
    public Object parseNetworkResponse(Response response, int id) throws IOException {
        return response.body().string();
    }

    @Override
    public void onBefore(Request request, int id) { if (showLoading) handler.show(activity, message); }

    /**
     * hide runs even when showLoading is false. With no dialog showing, it only clears the field.
     */
    @Override
    public void onAfter(int id) { handler.hide(); }

    @Override
    public void onError(Call call, Response response, Exception e, int id) {
        showMessage("网络请求失败：" + e.getMessage(), Messages.errorType);
    }

    @Override
    public void onResponse(Object response, int id) { handleResponse((String) response); }

    public void handleResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // optString gives "" for a missing code, so a reply without a code counts as a
            // failure. A numeric 0 still matches, because optString turns it into "0".
            if ("0".equals(obj.optString("code"))) {
                onSuccess(response);
            } else {
                // If the reply has no msg, the generic failure text is shown.
                onFailure(obj.optString("msg", "认证失败"));
            }
        } catch (JSONException e) {
            onFailure("[解析失败]:" + e.toString());
        }
    }

    /**
     * Does nothing by default; subclasses override it to use the raw reply text.
     */
    public void onSuccess(String response) { }

    public void onFailure(String failResult) { showMessage(failResult, Messages.errorType); }

    /** 提示 msg，type 为 Messages 中的类型 */
    public void showMessage(String msg, String type) { DialogHelper.showToast(activity, msg, type); }
}

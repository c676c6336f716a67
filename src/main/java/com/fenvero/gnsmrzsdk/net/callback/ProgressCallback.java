/*
 * Wraps a string HTTP callback. A progress dialog covers the whole request, and every reply body
 * goes straight to the abstract onSuccess without being inspected. A transport error becomes an
 * error toast.
 */
package com.fenvero.gnsmrzsdk.net.callback;

import android.app.Activity;

import com.fenvero.gnsmrzsdk.util.DialogHelper;
import com.fenvero.gnsmrzsdk.util.Messages;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 字符串回调：请求时显示进度框，应答交给 onSuccess。
 */
public abstract class ProgressCallback extends StringCallback {
    protected final Activity activity;
    private final DefaultProgressHandler handler;
    private final String message;

    public ProgressCallback(Activity activity, DefaultProgressHandler handler, String message) {
        this.activity = activity;
        this.handler = handler;
        this.message = message;
    }

    public abstract void onSuccess(String response);

    @Override
    public void onResponse(String response, int id) { onSuccess(response); }

    /**
     * Unlike JsonCallback, the dialog is always shown here.
     */
    @Override
    public void onBefore(Request request, int id) { handler.show(activity, message); }

    /**
     * onAfter hides the dialog after both success and error.
     */
    @Override
    public void onAfter(int id) { handler.hide(); }

    @Override
    public void onError(Call call, Response response, Exception e, int id) {
        showMessage("网络请求失败：" + e.getMessage(), Messages.errorType);
    }

    /** 提示 msg，type 为 Messages 中的类型 */
    public void showMessage(String msg, String type) { DialogHelper.showToast(activity, msg, type); }
}

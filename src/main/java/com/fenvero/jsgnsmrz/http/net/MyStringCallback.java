/*
 * Handles the life cycle of an OkHttp string request for one screen. Before sending, it shows a
 * dialog if there is no network and can show a spinner; afterwards it hides the spinner, and
 * errors appear as a modal dialog. A reply not starting with "{" is first SM2-decrypted and then
 * routed by its "code": "0" goes to onSuccess, "301" to needFace, and "401" clears the stored
 * token and returns to login. Any other code shows the reply's "msg". Subclasses override
 * onSuccess, needFace and dealWithError; dealWithError runs after the user closes an error dialog.
 */
package com.fenvero.jsgnsmrz.http.net;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.activity.LoginActivity;
import com.fenvero.jsgnsmrz.utils.ToastUtils;
import com.vondear.rxtool.RxActivityTool;
import com.vondear.rxtool.RxNetTool;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class MyStringCallback extends StringCallback {
    private ProgressDialog progressDialog;
    private Context ctx;
    /**
     * Stays true with the constructor that takes progressTips, so that constructor always shows
     * the spinner.
     */
    private Boolean needProgress = true;
    /**
     * Stays null with the Boolean constructor, so the spinner then gets a null message.
     */
    private String progressTips;

    public MyStringCallback(Context context, Boolean needProgress) {
        this.ctx = context;
        this.needProgress = needProgress;
    }

    public MyStringCallback(Context context, String progressTips) {
        this.ctx = context;
        this.progressTips = progressTips;
    }

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        // The request still goes ahead when offline; the dialog only warns.
        if (!RxNetTool.isConnected(ctx))
            showErrorDialog("网络异常！请检查您的网络...");
        // needProgress must not be null, because it is unboxed here.
        if (needProgress)
            showProgressDialog(ctx, progressTips);

    }

    @Override
    public void onAfter(int id) {
        super.onAfter(id);
        dismissProgressDialog();
    }

    @Override
    public void onError(Call call, Response response, Exception e, int id) {
        // The branch is chosen by a substring of toString, tested in this order; a
        // java.net.ConnectException text contains "ConnectException" and takes the first branch.
        String s = e.toString();
        if (s.contains("ConnectException")) {
            showErrorDialog("网络异常，请检查您的网络，详情：" + s);
        } else if (s.contains("SocketTimeoutException")) {
            showErrorDialog("网络链接超时,详情：" + s);
        } else if (s.contains("RuntimeException")) {
            showErrorDialog("[网络连接异常]：" + s);
        } else {
            showErrorDialog("[错误提示]：" + e.toString());
        }
    }

    @Override
    public void onResponse(String response, int id) {
        if (!TextUtils.isEmpty(response)) {
            // 非JSON的响应为加密数据，需先解密
            if (!response.startsWith("{"))
                response = SM2Utils.decrypt(response);
            JSONObject json = JSONObject.parseObject(response);
            // fastjson returns null when "code" is absent, and the equals call below then throws.
            String code = json.getString("code");
            if (code.equals("0")) {
                onSuccess(response);
            } else if (code.equals("301")) {
                needFace();
            } else if (code.equals("401")) {
                Toast(json.getString("msg") + "，请重新登录");
                // Clears the token and sets first_run before opening LoginActivity, which finishes
                // every open activity.
                SharedPreferencesUtil.getInstance().saveString("tk", "");
                SharedPreferencesUtil.getInstance().saveBoolean("first_run", true);
                RxActivityTool.skipActivityAndFinishAll(ctx, LoginActivity.class);
            } else {
                showErrorDialog(json.getString("msg"));
            }
        } else {
            showErrorDialog("没有加载到数据");
        }
    }

    /*
    需要人脸
     */
    protected void needFace() {

    }

    /*
    错误处理
     */
    protected void dealWithError() {

    }

    protected void onSuccess(String response) {
    }

    protected void Toast(String s) {
        ToastUtils.Toast(ctx, s);
    }

    /**
     * Keeps one dialog per callback, created with the first context passed in; later calls only
     * change the message and show it again.
     */
    public void showProgressDialog(Context context, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }


    /**
     * Returns whether a visible dialog was actually dismissed.
     */
    public Boolean dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The dialog cannot be cancelled, so dealWithError runs only once the user presses the button.
     */
    private void showErrorDialog(String s) {
        new AlertDialog.Builder(ctx).setTitle("提示").setMessage(s).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dealWithError();
            }
        }).show();

    }

}

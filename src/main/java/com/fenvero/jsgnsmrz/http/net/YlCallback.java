/*
 * Runs an OkHttp string request whose reply is parsed by the given BaseModelAndParse, and reports
 * problems by toasts and log lines tagged with typemsg. Before sending, it toasts when offline and
 * can show a "加载中..." spinner, which onAfter hides. After parse, onSuccess runs only if the
 * model's code equals its success value. A MsgException message is shown as a toast. Any other
 * exception, including one thrown by onSuccess, is reported as a parse failure.
 */
package com.fenvero.jsgnsmrz.http.net;

import android.app.ProgressDialog;
import android.content.Context;

import com.fenvero.jsgnsmrz.utils.ToastUtils;
import com.fenvero.jsgnsmrz.utils.myUtils;
import com.vondear.rxtool.RxNetTool;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

public class YlCallback extends StringCallback {
    /**
     * Shared by every reply this callback handles; with BBean each parse overwrites code and msg,
     * so reusing one callback replaces earlier results.
     */
    private final BaseModelAndParse baseModelAndParse;
    private final String typemsg;
    private Context context;
    /**
     * Stays true with the three-argument constructor, so that constructor always shows the
     * spinner.
     */
    private Boolean isprogress = true;
    private ProgressDialog progressDialog;

    public YlCallback(Context context, BaseModelAndParse baseModelAndParse, String typemsg) {
        this.context = context;
        this.baseModelAndParse = baseModelAndParse;
        this.typemsg = typemsg;

    }

    public YlCallback(Context context, BaseModelAndParse baseModelAndParse, String typemsg, Boolean isprogress) {
        this.context = context;
        this.baseModelAndParse = baseModelAndParse;
        this.typemsg = typemsg;
        this.isprogress = isprogress;
    }

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        if (!RxNetTool.isConnected(context))
            Toast("网络异常！请检查您的网络...");
        if (isprogress)
            showProgressDialog(context, "加载中...");

    }

    @Override
    public void onAfter(int id) {
        super.onAfter(id);
        dismissProgressDialog();
    }

    /**
     * Picks the message by the same substring tests as MyStringCallback, but shows a toast and
     * also logs with typemsg.
     */
    @Override
    public void onError(Call call, Response response, Exception e, int id) {
        String s = e.toString();
        myUtils.log("[-----" + typemsg + "---onError-----]:", s);
        if (s.contains("ConnectException")) {
            Toast("网络异常！请检查您的网络...," + "详情" + s);
        } else if (s.contains("SocketTimeoutException")) {
            Toast("网络链接超时,详情" + s);
        } else if (s.contains("RuntimeException")) {
            Toast("[" + typemsg + "网络连接异常]：" + s);
        } else {
            Toast("[" + typemsg + "-错误提示]：" + e.toString());
        }
    }

    @Override
    public void onResponse(String response, int id) {
        myUtils.log(typemsg, "[网络数据" + baseModelAndParse.getClass() + "]:" + response);
        if (response != null && response.length() > 0) {
            try {
                baseModelAndParse.parse(response);
                // With BBean a non-success code has already thrown MsgException inside parse, so
                // this branch is reached only by models that do not throw.
                if (!baseModelAndParse.getCode().equals(baseModelAndParse.getSUCCESS())) {
                    //code不等于成功
                } else {
                    //成功
                    onSuccess(response);
                }
            } catch (MsgException e) {
                myUtils.log(typemsg, e.getMessage());
                Toast("[" + typemsg + "]:" + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Toast("[" + typemsg + "-数据解析失败]:" + e.toString());
                //数据解析失败
                myUtils.log(typemsg, baseModelAndParse.getClass() + ":数据解析失败:" + e.toString());
            }


        } else {
            Toast("[" + typemsg + "]:没有加载到数据");
        }
    }


    protected void onSuccess(String response) throws JSONException {

    }

    protected void Toast(String s) {
        ToastUtils.Toast(context, s);
    }

    /**
     * Created once per callback and reused, so each later onBefore only resets the message and
     * shows the dialog again.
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


    public Boolean dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            return true;
        } else {
            return false;
        }
    }

}

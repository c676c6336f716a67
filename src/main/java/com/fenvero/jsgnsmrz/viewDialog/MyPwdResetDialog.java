/*
 * Login-help dialog built on dialog_text; each tap dismisses it first. The register and help
 * buttons open WebViewActivity with a ServiceUrl address in the "url" extra, while forgot-password
 * and cancel only close it. goHT runs a separate identity check: it posts the encrypted identity
 * held in name and, on success, saves it together with the returned name. Once PermissionUtils
 * grants permissions, it opens HtActivity for login.
 */
package com.fenvero.jsgnsmrz.viewDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.fenvero.jsgnsmrz.http.PublicService;
import com.fenvero.jsgnsmrz.http.ServiceUrl;
import com.fenvero.jsgnsmrz.http.net.BBean;
import com.fenvero.jsgnsmrz.http.net.YlCallback;
import com.fenvero.jsgnsmrz.utils.PermissionUtils;
import com.fenvero.jsgnsmrz.utils.ToastUtils;
import com.fenvero.jsgnsmrz.webview.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPwdResetDialog extends Dialog {
    /**
     * Default handler for all four buttons. onCreate registers whatever this field holds at first
     * show, so a replacement must be set before then.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();

            switch (v.getId()) {

                case R.id.btn_faceLogin:
                    context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", ServiceUrl.wzj_register_url));
                    break;
                case R.id.btn_help:
                    context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", ServiceUrl.login_help));
                    break;

            }
        }
    };

    Activity context;
    /**
     * goHT sends this value under "identity" and stores it as "identity".
     */
    String name;
    public MyPwdResetDialog(@NonNull Activity context, int themeResId, String name) {

        super(context, themeResId);
        this.context=context;
        this.name=name;




    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text);
        findViewById(R.id.btn_forgetpwd).setOnClickListener(onClickListener);
        findViewById(R.id.btn_faceLogin).setOnClickListener(onClickListener);

        findViewById(R.id.btn_help).setOnClickListener(onClickListener);
        findViewById(R.id.btn_cannel).setOnClickListener(onClickListener);
    }

    /**
     * This only changes the field, so it has no effect on buttons already wired in onCreate.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Returns true only when name is empty, after a toast. Otherwise it starts the asynchronous
     * check and returns false at once, before any response.
     */
    private boolean goHT() {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.Toast(context,"身份证不能为空！");
            return true;
        }

        PublicService service = new PublicService("身份证是否注册");
        BBean bBean = new BBean();
        JSONObject map = new JSONObject();
        try {
            map.put("identity",name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        service.getData2( SM2Utils.encrypt(map.toString()), ServiceUrl.identityIsRegister, new YlCallback(context, bBean, "身份证是否注册") {
            @Override
            protected void onSuccess(String response) throws JSONException {
                JSONObject jsonObject = new JSONObject(response);
                // getString throws JSONException when the response has no "data", and onSuccess
                // lets it propagate.
                String data = jsonObject.getString("data");

                // Both values are stored before the permission check, so they stay saved even if
                // permissions are not granted.
                SharedPreferencesUtil.getInstance().saveString("identity",MyPwdResetDialog.this.name);
                SharedPreferencesUtil.getInstance().saveString("name",data);

                //检查权限
                PermissionUtils.setContext(MyPwdResetDialog.this.context, new PermissionUtils.InterfPermission() {
                    @Override
                    public void Success() {

                        // HtActivity opens with type "HtType_login" only through the Success
                        // callback.
                        MyPwdResetDialog.this.context.startActivity(new Intent(MyPwdResetDialog.this.context, HtActivity.class).putExtra("type", "HtType_login"));
                    }
                }).CheckPer();

            }
        });

        return false;
    }
}

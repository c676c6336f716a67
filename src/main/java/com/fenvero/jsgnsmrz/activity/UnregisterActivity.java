/*
 * Account-closing screen: the user enters a phone number, requests an SMS code and then confirms.
 * getYzm validates the number, sends it SM2Utils-encrypted through ResetService.unregisterYzm and
 * starts a countdown on the code button on success. unregister checks both fields locally and
 * shows a non-cancelable PrivacyPolicyDialog with the R.string.tips_unregister text. Only the
 * dialog's OK path launches HtActivity with type "unregister", and it does so from within the
 * PermissionUtils Success callback. The static instance points at the live screen and is cleared
 * in onDestroy.
 */
package com.fenvero.jsgnsmrz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.fenvero.jsgnsmrz.http.ResetService;
import com.fenvero.jsgnsmrz.http.net.MyStringCallback;
import com.fenvero.jsgnsmrz.utils.PermissionUtils;
import com.fenvero.jsgnsmrz.utils.myUtils;
import com.fenvero.jsgnsmrz.viewDialog.PrivacyPolicyDialog;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTool;

/**
 * 注销账号
 */
public class UnregisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPhone;
    private EditText mYzm;
    private Button mBtnGetYzm;
    private Button mSubmit;
    /**
     * Set in onCreate. onDestroy nulls it only if it still points at this screen.
     */
    public static UnregisterActivity instance = null;
    /**
     * A new ResetService is created on each code request and again when the dialog is cancelled.
     */
    private ResetService resetService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        setContentView(R.layout.activity_unregister);
        initView();
    }

    private void initView() {
        mPhone = (EditText) findViewById(R.id.et_unregister_activity_phone);
        mYzm = (EditText) findViewById(R.id.et_unregister_activity_yzm);
        mBtnGetYzm = (Button) findViewById(R.id.btn_unregister_activity_get_yzm);
        mSubmit = (Button) findViewById(R.id.submit);

        mBtnGetYzm.setOnClickListener(this);

        mSubmit.setText("确认提交");

        mTitleName.setText("注销账号");

        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_unregister_activity_get_yzm:
                myUtils.hideSoftKeyboard(instance);
                getYzm();
                break;
            case R.id.submit:
                myUtils.hideSoftKeyboard(instance);
                unregister();
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getYzm() {
        // Checks run in order: empty, exactly 11 characters, then RxDataTool.isNumber. The first
        // failure shows a Toast and returns before anything is sent.
        String phone = mPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast("手机号不能为空！");
            return;
        }
        if (phone.length() != 11) {
            Toast("手机号格式不正确！");
            return;
        }
        if (!RxDataTool.isNumber(phone)) {
            Toast("手机号格式不正确！");
            return;
        }

        JSONObject post = new JSONObject();
        post.put("phone", phone);

        resetService = new ResetService(context);
        // Only "phone" goes into the JSON, whose text is passed through SM2Utils.encrypt before
        // ResetService sends it.
        resetService.unregisterYzm(SM2Utils.encrypt(post.toString()), new MyStringCallback(context, "正在获取验证码...") {
            @Override
            protected void onSuccess(String s) {
                // Starts only on success, so a failed request leaves the button ready to press
                // again.
                RxTool.countDown(mBtnGetYzm, 60000, 10, "获取验证码");
                Toast("获取验证码成功！");
            }
        });

    }


    /**
     * 注销账号
     */
    private void unregister() {
        // Declared final so the dialog and permission callbacks can read them after this method
        // returns.
        final String phone = mPhone.getText().toString().trim();
        final String yzm = mYzm.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            Toast("请输入要注销的手机号");
            return;
        }
        if (TextUtils.isEmpty(yzm)) {
            Toast("请输入验证码");
            return;
        }
        // Only emptiness and the 11-character length are checked here. No request leaves this
        // screen until the user taps OK in the dialog below.
        if (phone.length() != 11) {
            Toast("手机号输入错误，请重新输入！");
            return;
        }

        PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog
                (instance,
                        R.style.dialog, "确定", "取消",
                        "认证等级",
                        R.string.tips_unregister);
        // Not cancelable, so Back or a tap outside cannot dismiss it; the user must choose OK or
        // cancel.
        privacyPolicyDialog.setCancelable(false);
        privacyPolicyDialog.setOnClickedListener(new PrivacyPolicyDialog.OnClickedListener() {
            @Override
            public void onOk() {
                PermissionUtils.setContext(context, new PermissionUtils.InterfPermission() {
                    @Override
                    public void Success() {
                        // Only the code goes into the Intent, under "dxyzm". The phone typed on
                        // this screen is used only for the local checks above.
                        startActivity(new Intent(context, HtActivity.class)
                                .putExtra("type", "unregister")
                                .putExtra("dxyzm", yzm));
                    }
                }).CheckPer();
            }

            @Override
            public void onCancel() {
                resetService = new ResetService(context);
            }
        });
        privacyPolicyDialog.show();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps an older screen's onDestroy from clearing the reference after a newer screen has
        // already replaced it.
        if (instance == this) {
            instance = null;
        }
    }
}

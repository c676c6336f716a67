/*
 * Lets the user request an SMS code for a new phone number and then submit the number with that
 * code. getYzm validates the number, sends it through ResetService as SM2Utils-encrypted JSON and,
 * on success, starts a countdown on the code button. resetPhone checks the inputs locally and then
 * launches HtActivity with type "reset_phone", the phone and the code, from inside the
 * PermissionUtils Success callback. The two actions are independent: submitting does not require
 * that a code was requested on this screen.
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
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTool;

/**
 * 重置手机号码
 */
public class ResetPhoneActivity extends BaseActivity {

    private EditText mPhone;
    private EditText mYzm;
    private Button mBtnGetYzm;
    private Button mSubmit;
    /**
     * Assigned in onCreate and used as the target for hideSoftKeyboard; this class never resets it
     * to null.
     */
    public static ResetPhoneActivity instance = null;
    /**
     * A new ResetService replaces this field on every code request.
     */
    private ResetService resetService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.activity_reset_phone);
        initView();
    }

    private void initView() {
        mPhone = (EditText) findViewById(R.id.et_reset_phone_activity_phone);
        mYzm = (EditText) findViewById(R.id.et_reset_phone_activity_yzm);
        mBtnGetYzm = (Button) findViewById(R.id.btn_reset_phone_activity_get_yzm);
        mSubmit = (Button) findViewById(R.id.submit);

        mBtnGetYzm.setOnClickListener(this);

        mSubmit.setText("确认提交");

        mTitleName.setText("新手机号设置");

        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons route here because initView registers this screen as their click listener.
        switch (view.getId()) {
            case R.id.btn_reset_phone_activity_get_yzm:
                myUtils.hideSoftKeyboard(instance);
                getYzm();
                break;
            case R.id.submit:
                myUtils.hideSoftKeyboard(instance);
                resetPhone();
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getYzm() {
        // The checks run in order (empty, exactly 11 characters, then RxDataTool.isNumber), and
        // the first failure shows a Toast and stops before any request is built.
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
        // Only the phone goes into the JSON, and its text passes through SM2Utils.encrypt before
        // ResetService receives it.
        resetService.resetPhoneYzm(SM2Utils.encrypt(post.toString()), new MyStringCallback(context, "正在获取验证码...") {
            @Override
            protected void onSuccess(String s) {
                // Runs only in onSuccess, so after a failed request the button keeps its normal
                // state and can be pressed again at once.
                RxTool.countDown(mBtnGetYzm, 60000, 10, "获取验证码");
                Toast("获取验证码成功！");
            }
        });

    }


    /**
     * 重置手机号码
     */
    private void resetPhone() {
        // Declared final so the anonymous permission callback can capture them. The checks below
        // cover only emptiness of both fields and the 11-character length.
        final String phone = mPhone.getText().toString().trim();
        final String yzm = mYzm.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            Toast("请输入新手机号");
            return;
        }
        if (TextUtils.isEmpty(yzm)) {
            Toast("请输入验证码");
            return;
        }
        if (phone.length() != 11) {
            Toast("新手机号输入错误，请重新输入！");
            return;
        }

        PermissionUtils.setContext(context, new PermissionUtils.InterfPermission() {
            @Override
            public void Success() {
                startActivity(new Intent(context, HtActivity.class)
                        .putExtra("type", "reset_phone")
                        .putExtra("phone", phone)
                        .putExtra("yzm", yzm));
            }
        }).CheckPer();

    }

}

/*
 * Asks the signed-in user to confirm handing over their login to a caller that started this screen
 * for a result. The authorize button starts disabled and is enabled either when getUserInfo
 * returns code "0" or when an Entity.Receiver_Action_Grant_login broadcast arrives. Confirming
 * returns RESULT_OK with the stored "tk" token under "loginInfo". A failed user lookup clears the
 * token and opens LoginActivity flagged with isGrantLogin.
 */
package com.fenvero.jsgnsmrz.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.Entity;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.http.UserService;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class GrantLoginActivity extends BaseActivity {

    private TextView mTvName;
    private Button mBtnAuthorize, mBtnCancel;
    private MyReceiver myReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grant_login);

        initView();

        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter(Entity.Receiver_Action_Grant_login);
        registerReceiver(myReceiver, intentFilter);

        getUserInfo();
    }

    private void initView() {
        mTitleName.setText("苏证通授权");
        // The back arrow is hidden, so the title bar offers no way out; the cancel button is the
        // on-screen exit.
        mTitleBack.setVisibility(View.GONE);

        mTvName = findViewById(R.id.tv_grant_login_name);
        mBtnAuthorize = findViewById(R.id.btn_grant_login_authorize);
        mBtnCancel = findViewById(R.id.btn_grant_login_cancel);

        mBtnAuthorize.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        // Disabled so the token cannot be returned before a valid session is confirmed.
        mBtnAuthorize.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_grant_login_authorize:
                // Returns whatever "tk" holds at the moment of the tap.
                setResult(RESULT_OK, new Intent().putExtra("loginInfo",
                        SharedPreferencesUtil.getInstance().getString("tk")));
                finish();
                break;
            case R.id.btn_grant_login_cancel:
                // Finishes without setResult, so the caller gets the default RESULT_CANCELED.
                finish();
                break;
            default:
                break;
        }
    }

    private void getUserInfo() {
        final UserService userService = new UserService(context);
        userService.getUserInfo(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                reLogin();
            }

            @Override
            public void onResponse(String s, int i) {
                // The reply is SM2-decrypted before its code is checked; nickName comes from the
                // nested "user" object.
                JSONObject object = JSONObject.parseObject(SM2Utils.decrypt(s));
                if(object.getString("code").equals("0")){
                    mBtnAuthorize.setEnabled(true);
                    JSONObject jUser = object.getJSONObject("user");
                    String nickName = jUser.getString("nickName");
                    mTvName.setText(nickName);
                }else {
                    reLogin();
                }
            }
        });
    }

    private void reLogin() {
        SharedPreferencesUtil.getInstance().saveString("tk", "");
        SharedPreferencesUtil.getInstance().saveBoolean("first_run", true);
        // This screen is not finished, so it stays under LoginActivity, and its button can still
        // be enabled later through the broadcast receiver.
        startActivity(new Intent(context, LoginActivity.class).putExtra("isGrantLogin", true));
        Toast("登录已失效，请重新登录！");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }
    }

    private class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver is registered only for this action in onCreate and removed in
            // onDestroy.
            if(action.equals(Entity.Receiver_Action_Grant_login)){
                mBtnAuthorize.setEnabled(true);
            }
        }
    }

}

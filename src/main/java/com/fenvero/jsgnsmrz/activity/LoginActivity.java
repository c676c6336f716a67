/*
 * Login screen with two modes chosen by loginType: 0 is ID number plus password, 1 is phone number
 * plus SMS code. The last ID and phone that logged in successfully are read from preferences and
 * used to prefill the username field. Each request is built as a fastjson object, encrypted with
 * SM2Utils.encrypt and sent through LoginService. After success the token is stored as "tk",
 * MainActivity opens with isGrantLogin passed on, and this screen finishes. The screen also
 * handles first-run privacy consent, face login through HtActivity, requesting an SMS code with a
 * countdown, a help dialog and dialing support.
 */
package com.fenvero.jsgnsmrz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.fenvero.jsgnsmrz.http.LoginService;
import com.fenvero.jsgnsmrz.http.net.MyStringCallback;
import com.fenvero.jsgnsmrz.utils.PermissionUtils;
import com.fenvero.jsgnsmrz.utils.ToastUtils;
import com.fenvero.jsgnsmrz.utils.myUtils;
import com.fenvero.jsgnsmrz.viewDialog.MyPwdResetDialog;
import com.fenvero.jsgnsmrz.viewDialog.PrivacyPolicyDialog;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTool;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTvPwdMode, mTvYzmMode, mTvRegister, mTvMore, mBtnGetYzm, mTvCall;
    private EditText mEtUserName, mEtPwd;
    private Button mBtnLogin;
    private Activity ctx;
    private Drawable mLineBlue;
    private Drawable mLineTransparent;
    /**
     * Starts at 0, matching the ID-and-password hint set up by initView, so a first tap on the
     * password tab returns early.
     */
    private int loginType = 0;
    /**
     * This and login_phone are written only after a successful login in the matching mode, and are
     * read once in onCreate.
     */
    private String login_idnum;
    private String login_phone;
    private String userName;
    private String pwd;
    private LoginService loginService;

    /**
     * Not used for any decision here; it is passed unchanged to MainActivity after login.
     */
    private boolean isGrantLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ctx = this;
        isGrantLogin = getIntent().getBooleanExtra("isGrantLogin", false);

        login_idnum = SharedPreferencesUtil.getInstance().getString("login_idnum");
        login_phone = SharedPreferencesUtil.getInstance().getString("login_phone");

        initView();

        // The success callback is empty, so this only runs CheckPer2 on startup and login
        // continues whatever the outcome.
        PermissionUtils.setContext(ctx, new PermissionUtils.InterfPermission() {
            @Override
            public void Success() {

            }
        }).CheckPer2();

        // The dialog appears on every launch until the user agrees. Declining stores false and
        // closes the screen.
        if (!SharedPreferencesUtil.getInstance().getBoolean("AgreeToThePrivacyPolicy")) {
            PrivacyPolicyDialog d = new PrivacyPolicyDialog(ctx
                    , R.style.dialog
                    , "同意"
                    , "暂不使用"
                    , "软件服务及隐私条款"
                    , R.string.privacy_policy);
            // Cannot be dismissed with back or an outside tap, so one of the two buttons must be
            // chosen.
            d.setCancelable(false);
            d.setOnClickedListener(new PrivacyPolicyDialog.OnClickedListener() {
                @Override
                public void onOk() {
                    SharedPreferencesUtil.getInstance().saveBoolean("AgreeToThePrivacyPolicy", true);
                }

                @Override
                public void onCancel() {
                    SharedPreferencesUtil.getInstance().saveBoolean("AgreeToThePrivacyPolicy", false);
                    LoginActivity.this.finish();
                }
            });
            d.show();
        }
    }

    private void initView() {
        RlPublicTitle.setVisibility(View.GONE);

        mLineBlue = getResources().getDrawable(R.drawable.line3);
        mLineTransparent = getResources().getDrawable(R.drawable.line4);

        mTvPwdMode = findViewById(R.id.tv_login_act_pwd_mode);
        mTvYzmMode = findViewById(R.id.tv_login_act_yzm_mode);
        mEtUserName = findViewById(R.id.et_login_act_username);
        mEtPwd = findViewById(R.id.et_login_act_pwd);
        mBtnLogin = findViewById(R.id.btn_login_act_login);
        mTvRegister = findViewById(R.id.tv_login_act_register);
        mTvMore = findViewById(R.id.tv_login_act_more);
        mBtnGetYzm = findViewById(R.id.tv_login_act_get_yzm);
        mTvCall = findViewById(R.id.tv_login_act_call);

        mTvPwdMode.setOnClickListener(this);
        mTvYzmMode.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mTvMore.setOnClickListener(this);
        mBtnGetYzm.setOnClickListener(this);
        mTvCall.setOnClickListener(this);
        findViewById(R.id.tv_login_act_help).setOnClickListener(this);

        // Only the ID is prefilled, because the screen opens in mode 0.
        if (!TextUtils.isEmpty(login_idnum)) {
            mEtUserName.setText(login_idnum);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_act_pwd_mode: //证件号登录模式
                // Tapping the active tab again does nothing, which keeps what the user has already
                // typed.
                if (loginType == 0) {
                    return;
                }
                loginType = 0;
                mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);

                // Both fields are cleared on a mode switch so an ID is never sent as a phone or
                // the reverse, then the remembered value for the new mode is restored.
                mEtUserName.setText("");
                mEtPwd.setText("");

                mEtUserName.setHint("请输入身份证号码");
                mEtPwd.setHint(R.string.prompt_password3);
                mTvPwdMode.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, mLineBlue);
                mTvYzmMode.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, mLineTransparent);
                mBtnGetYzm.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(login_idnum)) {
                    mEtUserName.setText(login_idnum);
                }
                break;
            case R.id.tv_login_act_yzm_mode: //短信验证码登录模式
                if (loginType == 1) {
                    return;
                }
                loginType = 1;
                mEtPwd.setInputType(InputType.TYPE_CLASS_NUMBER);

                mEtUserName.setText("");
                mEtPwd.setText("");

                mEtUserName.setHint("请输入手机号码");
                mEtPwd.setHint("请输入手机验证码");
                mTvYzmMode.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, mLineBlue);
                mTvPwdMode.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, mLineTransparent);
                mBtnGetYzm.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(login_phone)) {
                    mEtUserName.setText(login_phone);
                }
                break;
            case R.id.tv_login_act_more: //跳转至活体识别
                //无论哪种模式都用身份证号登录
                if (loginType == 0) {
                    loginByFace();
                } else {
                    // performClick runs the mode-0 branch above, which clears the fields and
                    // refills login_idnum, so loginByFace reads the remembered ID. If none is
                    // stored it reads an empty field and shows the prompt.
                    mTvPwdMode.performClick();
                    loginByFace();
                }
                break;
            case R.id.btn_login_act_login: //登录
                login();
                break;
            case R.id.tv_login_act_register: //去注册
                Intent intent = new Intent(ctx, RegisterActivity.class);
                ctx.startActivity(intent);
                break;
            case R.id.tv_login_act_get_yzm: //获取验证码
                getYzm();
                break;
            case R.id.tv_login_act_help: //登录帮助
                // Passes whatever the username field holds, an ID or a phone depending on the
                // mode.
                new MyPwdResetDialog(ctx, R.style.dialog, mEtUserName.getText().toString().trim()).show();
                break;
            case R.id.tv_login_act_call: //拨打客服
                Intent intent2 = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:4000000000");
                intent2.setData(data);
                startActivity(intent2);
                break;
        }
    }

    private void loginByFace() {
        userName = mEtUserName.getText().toString().trim();
        // Only emptiness and a length of 18 are checked. The characters themselves are not
        // validated here.
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.Toast(ctx, "请输入身份证号码！");
            return;
        }
        if (userName.length() != 18) {
            ToastUtils.Toast(ctx, "请输入18位身份证号码！");
            return;
        }
        // HtActivity opens only from the permission success callback, using the userName captured
        // just above.
        PermissionUtils.setContext(ctx, new PermissionUtils.InterfPermission() {
            @Override
            public void Success() {
                ctx.startActivity(new Intent(ctx, HtActivity.class)
                        .putExtra("type", "HtType_login")
                        .putExtra("id_num", userName));
            }
        }).CheckPer();
    }

    private void getYzm() {
        String phoneNo = mEtUserName.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtils.Toast(ctx,"手机号不能为空！");
            return;
        }
        // A 10-character entry fails on length, and an 11-character entry containing a letter
        // fails the isNumber check. Both get the same format message.
        if (phoneNo.length() != 11) {
            ToastUtils.Toast(ctx,"手机号格式不正确！");
            return;
        }
        if (!RxDataTool.isNumber(phoneNo)) {
            ToastUtils.Toast(ctx,"手机号格式不正确！");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", phoneNo);

        loginService = new LoginService(ctx);
        // Only the encrypted JSON text {"phone": ...} is sent. On success the get-code button runs
        // a 60 * 1000 = 60000 ms countdown before the toast appears.
        loginService.getLoginYzm(SM2Utils.encrypt(jsonObject.toString()), new MyStringCallback(ctx, "正在获取验证码...") {
            @Override
            protected void onSuccess(String response) {
                //这里要执行一下获取验证码倒计时的处理逻辑。
                RxTool.countDown(mBtnGetYzm, 60 * 1000, 10, "获取验证码");
                Toast("获取验证码成功！");
            }
        });
    }

    private void login() {
        //根据先前储存的登录模式，判断采用哪种登录方式。
        userName = mEtUserName.getText().toString().trim();
        pwd = mEtPwd.getText().toString().trim();
        // The prompt follows the mode, so an empty field in mode 1 asks for the phone number and
        // code instead of the ID and password.
        if (TextUtils.isEmpty(userName)) {
            String prompt = loginType == 0 ? "请输入身份证号！" : "请输入手机号！";
            ToastUtils.Toast(ctx, prompt);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            String prompt = loginType == 0 ? "请输入密码！" : "请输入验证码！";
            ToastUtils.Toast(ctx, prompt);
            return;
        }
        if (loginType == 0) { //证件号+密码登录
            loginByPwd();
        } else if (loginType == 1) { //手机号+验证码登录
            loginByYzm();
        }
    }

    private void loginByPwd() {
        JSONObject jsonObject = new JSONObject();
        // Sends "loginType" as the string "0" along with the device model and app version, and the
        // whole object is encrypted by the same scheme as the code request.
        jsonObject.put("cardIdentity", userName);
        jsonObject.put("password", pwd);
        jsonObject.put("loginType", "0");
        jsonObject.put("phoneModel", myUtils.getBrandAndModel(ctx));
        jsonObject.put("version", myUtils.getVersionCode(ctx));

        loginService = new LoginService(ctx);
        loginService.login(SM2Utils.encrypt(jsonObject.toString()), new MyStringCallback(ctx, "登录中...") {
            @Override
            protected void onSuccess(String response) {
                Toast("密码登录成功！");
                // The ID is remembered only after the server accepts the login, so a failed
                // attempt never replaces the stored value.
                SharedPreferencesUtil.getInstance().saveString("login_idnum", userName);
                afterLoginSuccess(response);
            }
        });
    }

    private void loginByYzm() {
        JSONObject jsonObject = new JSONObject();
        // Uses the same login endpoint as password login, told apart by "loginType" "1" and the
        // "dxyzm" field that carries the code.
        jsonObject.put("phone", userName);
        jsonObject.put("dxyzm", pwd);
        jsonObject.put("loginType", "1");
        jsonObject.put("phoneModel", myUtils.getBrandAndModel(ctx));
        jsonObject.put("version", myUtils.getVersionCode(ctx));

        loginService = new LoginService(ctx);
        loginService.login(SM2Utils.encrypt(jsonObject.toString()), new MyStringCallback(ctx, "登录中...") {
            @Override
            protected void onSuccess(String response) {
                Toast("短信验证码登录成功！");
                // The phone is remembered only on success, and it is what the code tab prefills
                // next time.
                SharedPreferencesUtil.getInstance().saveString("login_phone", userName);
                afterLoginSuccess(response);
            }
        });
    }

    private void afterLoginSuccess(String response) {
        // The token is read from the top level of the response JSON and stored under "tk".
        JSONObject data = JSONObject.parseObject(response);
        SharedPreferencesUtil.getInstance().saveString("tk", data.getString("token"));
        startActivity(new Intent(ctx, MainActivity.class).putExtra("isGrantLogin", isGrantLogin));
        // Finishing removes the login screen from the back stack, so back from MainActivity does
        // not return here.
        finish();
    }
}

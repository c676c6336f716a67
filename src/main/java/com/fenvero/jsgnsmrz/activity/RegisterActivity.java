/*
 * Drives sign-up step by step. An image captcha is fetched when the screen opens, and its uuid is
 * kept for the submit. An SMS code is requested for a checked phone number. On submit, every field
 * is checked locally, packed as JSON, SM2-encrypted and sent. After the permissions pass, the key
 * from that reply goes to the face-check screen, and any submit error fetches a new captcha.
 */
package com.fenvero.jsgnsmrz.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.Entity;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.fenvero.jsgnsmrz.http.RegisterService;
import com.fenvero.jsgnsmrz.http.net.MyStringCallback;
import com.fenvero.jsgnsmrz.utils.PermissionUtils;
import com.fenvero.jsgnsmrz.utils.myUtils;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTool;

/**
 * 账号注册：填写信息 → register/step1 得到key → 实人认证（HtActivity）完成注册
 */
public class RegisterActivity extends BaseActivity {

    private EditText mName, mIdNum, mPhone, mCaptcha, mYzm, mPassword, mPassword2;
    private ImageView mIvCaptcha;
    private Button mBtnGetYzm, mSubmit;
    /**
     * Identifies the captcha image now shown. It is replaced on every getCaptcha reply and sent
     * along with the typed captcha. It stays null until the first reply, which blocks register().
     */
    private String uuid;
    private RegisterService registerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mTitleName.setText("账号注册");
        mName = findViewById(R.id.et_register_name);
        mIdNum = findViewById(R.id.et_register_idnum);
        mPhone = findViewById(R.id.et_register_phone);
        mCaptcha = findViewById(R.id.et_register_captcha);
        mIvCaptcha = findViewById(R.id.iv_register_captcha);
        mYzm = findViewById(R.id.et_register_yzm);
        mBtnGetYzm = findViewById(R.id.btn_register_get_yzm);
        mPassword = findViewById(R.id.et_register_pwd);
        mPassword2 = findViewById(R.id.et_register_pwd2);
        mSubmit = findViewById(R.id.btn_register_submit);

        mIvCaptcha.setOnClickListener(this);
        mBtnGetYzm.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        // Must exist before getCaptcha below, which uses it at once.
        registerService = new RegisterService(context);
        getCaptcha();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_register_captcha:
                getCaptcha();
                break;
            case R.id.btn_register_get_yzm:
                myUtils.hideSoftKeyboard(context);
                getYzm();
                break;
            case R.id.btn_register_submit:
                myUtils.hideSoftKeyboard(context);
                register();
                break;
            default:
                break;
        }
    }

    /**
     * 图片验证码 {code, uuid, img(Base64)}
     */
    private void getCaptcha() {
        registerService.getImageYzm(new MyStringCallback(context, false) {
            @Override
            protected void onSuccess(String response) {
                JSONObject json = JSONObject.parseObject(response);
                uuid = json.getString("uuid");
                Bitmap bitmap = base64ToBitmap(json.getString("img"));
                // Only a decoded bitmap replaces the picture shown.
                if (bitmap != null) {
                    mIvCaptcha.setImageBitmap(bitmap);
                }
            }
        });
    }

    private void getYzm() {
        String phone = mPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast("手机号不能为空！");
            return;
        }
        // Example: "12345678901" passes; "1234567890" (10 digits) and any value
        // RxDataTool.isNumber rejects fail.
        if (phone.length() != 11 || !RxDataTool.isNumber(phone)) {
            Toast("手机号格式不正确！");
            return;
        }
        JSONObject post = new JSONObject();
        post.put("phone", phone);
        registerService.getPhoneYzm(SM2Utils.encrypt(post.toString()), new MyStringCallback(context, "正在获取验证码...") {
            @Override
            protected void onSuccess(String s) {
                // The countdown starts only after the server accepted the request. It runs 60000
                // ms and ticks every 1000 ms.
                RxTool.countDown(mBtnGetYzm, 60000, 1000, "获取验证码");
                Toast("获取验证码成功！");
            }
        });
    }

    private void register() {
        String name = mName.getText().toString().trim();
        String idNum = mIdNum.getText().toString().trim();
        String phone = mPhone.getText().toString().trim();
        String captcha = mCaptcha.getText().toString().trim();
        String yzm = mYzm.getText().toString().trim();
        String pwd = mPassword.getText().toString().trim();
        String pwd2 = mPassword2.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            Toast("请输入姓名");
            return;
        }
        // Only the length is checked, so any 18 characters pass, including a final X.
        if (idNum.length() != 18) {
            Toast("请输入18位身份证号码！");
            return;
        }
        if (phone.length() != 11 || !RxDataTool.isNumber(phone)) {
            Toast("手机号格式不正确！");
            return;
        }
        // An empty uuid means no captcha reply has arrived yet, so it counts as a missing captcha.
        if (TextUtils.isEmpty(captcha) || TextUtils.isEmpty(uuid)) {
            Toast("请输入图片验证码");
            return;
        }
        if (TextUtils.isEmpty(yzm)) {
            Toast("请输入验证码");
            return;
        }
        // 同ResetPasswordActivity的密码规则
        if (!pwd.matches("(?![0-9]+$)(?![a-zA-Z]+$)[a-zA-Z0-9]{6,18}") || !pwd2.matches("(?![0-9]+$)(?![a-zA-Z]+$)[a-zA-Z0-9]{6,18}")) {
            Toast("密码须为6-18位数字加字母组合");
            return;
        }
        if (!pwd.equals(pwd2)) {
            Toast("两次密码不一致，请重新确认");
            return;
        }

        JSONObject post = new JSONObject();
        post.put("name", name);
        post.put("identity", idNum);
        post.put("phone", phone);
        post.put("dxyzm", yzm);
        post.put("password", pwd);
        post.put("captcha", captcha);
        post.put("uuid", uuid);
        // All seven fields go into one JSON object, which is SM2-encrypted as a whole.
        registerService.registerStepOne(SM2Utils.encrypt(post.toString()), new MyStringCallback(context, "正在提交...") {
            @Override
            protected void onSuccess(String response) {
                // final so the anonymous permission callback can use it. It is passed to
                // HtActivity as the key extra.
                final String key = JSONObject.parseObject(response).getString("key");
                PermissionUtils.setContext(context, new PermissionUtils.InterfPermission() {
                    @Override
                    public void Success() {
                        // HtActivity starts only from the Success callback, once the permission
                        // check has passed.
                        startActivity(new Intent(context, HtActivity.class)
                                .putExtra("type", Entity.HtType_register)
                                .putExtra("key", key));
                    }
                }).CheckPer();
            }

            // Refreshing also replaces uuid, so the user must type the code from the new image
            // before submitting again.
            @Override
            protected void dealWithError() {
                // 图片验证码只能用一次，失败后换一张
                getCaptcha();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionUtils is bound to this activity before the result is passed on, so the check
        // started in register() gets its result.
        PermissionUtils.setContext(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}

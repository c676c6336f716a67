/*
 * Second step of registration: the user enters a phone number, asks the server to send an SMS
 * code, then submits the number and code for checking. Both requests build a small JSON body, pass
 * its text through SM2Utils.encrypt and hand it to PublicService.getData with a YlCallback. The
 * shared field bb gets a fresh BBean before each request. A successful check stores the phone
 * under the "phone" preference key and opens SetWZPwdActivity.
 */
package com.fenvero.jsgnsmrz.register_wzj;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.activity.BaseActivity;
import com.fenvero.jsgnsmrz.http.PublicService;
import com.fenvero.jsgnsmrz.http.ServiceUrl;
import com.fenvero.jsgnsmrz.http.net.BBean;
import com.fenvero.jsgnsmrz.http.net.YlCallback;
import com.fenvero.jsgnsmrz.utils.myUtils;
import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册-手机短信验证
 */
public class PhoneSMSActivity extends BaseActivity implements View.OnClickListener {


    private EditText   mEtPhone;
    private Button     mSubmit;
    private EditText     mSMScode;
    private Button mBtnSMS;
    /**
     * Response holder replaced on every request; only the send-code callback reads it, after
     * super.onResponse has run.
     */
    private BBean  bb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_sms);
        initView();
    }

    private void initView() {
        mTitleName.setText(R.string.wz_register_titlename);
        mEtPhone = (EditText) findViewById(R.id.etPhone);
        mSubmit = (Button) findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
        mSMScode = (EditText) findViewById(R.id.SMScode);
        mBtnSMS = (Button) findViewById(R.id.BtnSMS);
        mBtnSMS.setOnClickListener(this);
    }




    @Override
    public void onClick(View view) {
        switch (view.getId()) {
          case R.id.BtnSMS:
                sendMsg();
                break;
            case R.id.submit:
                checkphoneAndCode();
                break;
        }
    }

    /**
     * 核对手机号和验证码
     */
    private void checkphoneAndCode() {
        final String phone = mEtPhone.getText().toString().trim();
        String code = mSMScode.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            Toast("手机号不能为空！");
            return;
        }
        // The number must be exactly 11 characters and pass RxDataTool.isNumber. For example,
        // "1381234567" (10 digits) stops here, while an 11-character string with a letter stops at
        // the next check.
        if (phone.length()!=11) {
            Toast("手机号格式不正确！");
            return;
        }
        if (!RxDataTool.isNumber(phone)) {
            Toast("手机号格式不正确！");
            return;
        }
        // The code is only checked for being non-empty; its length and format are left to the
        // server.
        if (TextUtils.isEmpty(code)) {
            Toast("验证码不能为空！");
            return;
        }
        PublicService service = new PublicService("验证码效验");
        bb = new BBean();
        JSONObject jsonObject = new JSONObject();
        myUtils.log("phone",phone);
        try {
            jsonObject.put("phone",phone);
            jsonObject.put("code",code);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        myUtils.log("[验证码效验 -参数]",jsonObject.toString());
        // The phone is captured as a final local, so the success callback saves the value that was
        // sent for checking even if the field is edited meanwhile.
        service.getData(SM2Utils.encrypt(jsonObject.toString()),ServiceUrl.checkPhoneAndCode_url,new YlCallback(context,bb,"验证码效验"){
            @Override
            protected void onSuccess(String json) {
                Toast("手机验证成功");
                SharedPreferencesUtil.getInstance().saveString("phone",phone);
                StartAct(SetWZPwdActivity.class);
            }
        });
    }


    /**
     * 短信验证码发送
     */
    private void sendMsg() {
        final String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast("手机号不能为空！");
            return;
        }
        // Same phone rules as in checkphoneAndCode; the two copies must be kept in step.
        if (phone.length()!=11) {
            Toast("手机号格式不正确！");
            return;
        }
        if (!RxDataTool.isNumber(phone)) {
            Toast("手机号格式不正确！");
            return;
        }
        PublicService service = new PublicService("获取验证码");
        bb = new BBean();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone",phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        service.getData(SM2Utils.encrypt(jsonObject.toString()),ServiceUrl.register_phone_yzm_url,new YlCallback(context,bb,"获取验证码"){
            @Override
            public void onResponse(String response, int id) {
                super.onResponse(response, id);
                // The countdown starts only when the server code is "0"; any other code leaves the
                // button usable for another try.
                if (bb.getCode().equals("0")) {
                    Toast("验证码发送成功,请注意查收！");
                    // Runs the countdown on the send button over 60 * 1000 = 60000 ms.
                    RxTool.countDown(mBtnSMS,60*1000,10, "获取验证码");
                }
            }
        });
    }
}

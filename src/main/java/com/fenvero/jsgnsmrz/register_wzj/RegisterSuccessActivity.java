/*
 * Collects an optional helper phone number. An empty field goes straight to the login screen. An
 * 11-character entry is SM2-encrypted together with the stored identity and sent to the helper
 * service, and login follows its success; any other length shows an input-error toast.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证成功
 */
public class RegisterSuccessActivity extends BaseActivity implements View.OnClickListener {

    private Button mSubmit;
    private EditText mPhone;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        initView();
    }

    private void initView() {
        mPhone = findViewById(R.id.phone);
        mSubmit = findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);

        mSubmit.setText("确定");
        mTitleName.setText(R.string.wz_register_titlename);
    }

    public void test() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                phone = mPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    goLoginAct();
                } else {
                    // Only the length is checked, so any 11 characters, digits or not, are sent.
                    if (phone.length() == 11) {
                        doNext();
                    } else {
                        Toast("手机号输入有误！");
                    }
                }
                break;
        }
    }

    private void doNext() {
        PublicService ps = new PublicService("协助人");
        BBean bb = new BBean();
        SharedPreferencesUtil instance = SharedPreferencesUtil.getInstance();
        // identity is whatever string is stored under the "identity" key in shared preferences.
        String identity = instance.getString("identity");
        JSONObject json = new JSONObject();
        try {
            json.put("identity", identity);
            json.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole JSON text is encrypted as one string, so neither field is sent in plain form.
        String encrypt = SM2Utils.encrypt(json.toString());
        // Only onSuccess is overridden, so navigation to login happens after a successful response
        // and not on failure.
        ps.getwzj_register_helpPeople(encrypt, ServiceUrl.wzj_register_helpPeople, new YlCallback(context, bb, "协助人", true) {
            @Override
            protected void onSuccess(String result) throws JSONException {
                super.onSuccess(result);
                goLoginAct();
            }
        });
    }
}

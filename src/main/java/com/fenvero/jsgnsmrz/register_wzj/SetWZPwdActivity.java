/*
 * Checks two password entries and, when they pass, saves the password locally and starts
 * submission through WZJRegiUtils. The checks run in order: first field empty, second field empty,
 * first not exactly 8 characters, then mismatch. Only the first failure is toasted.
 */
package com.fenvero.jsgnsmrz.register_wzj;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvero.jsgnsmrz.Entity;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.activity.BaseActivity;

/**
 * 设置网证密码
 */
public class SetWZPwdActivity extends BaseActivity {
    /**
     * 下一步
     */
    private Button mSubmit;
    private EditText mPassword;
    private EditText mPassword2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wzpwd);
        initView();
    }

    private void initView() {
        mPassword = findViewById(R.id.password);
        mPassword2 = findViewById(R.id.password2);
        mSubmit = findViewById(R.id.Btn_next);
        mTitleName.setText(R.string.wz_register_titlename);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Btn_next:
                next();
                break;
        }
    }

    private void next() {
        // Both entries are trimmed, so " 12345678 " counts as 8 characters.
        String pwd1 = mPassword.getText().toString().trim();
        String pwd2 = mPassword2.getText().toString().trim();
        if (TextUtils.isEmpty(pwd1)) {
            Toast("请输入密码");
        } else if (TextUtils.isEmpty(pwd2)) {
            Toast("请再次输入密码");
        } else if (pwd1.length() != 8) {
            Toast("密码不足8位，请输入8位数字密码！");
        } else if (!pwd1.equals(pwd2)) {
            Toast("两次密码不一致，请重新确认");
        } else {
            //保存密码到本地
            SharedPreferencesUtil instance = SharedPreferencesUtil.getInstance();
            // The password is stored before getData is called.
            instance.saveString(Entity.wzj_password, pwd1);
            //提交
            WZJRegiUtils.newInstance(context).getData();
        }
    }
}

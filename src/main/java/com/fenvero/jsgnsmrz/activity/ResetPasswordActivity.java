/*
 * Collects a new password twice, checks it against a letters-and-digits rule and checks that both
 * entries are equal, then passes it to HtActivity with type "forgetpwd". Nothing is sent from this
 * screen. The launch happens only inside the Success callback given to PermissionUtils, so if that
 * callback never fires the user stays here.
 */
package com.fenvero.jsgnsmrz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.fenvero.jsgnsmrz.utils.PermissionUtils;

/**
 * 重置密码界面
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText mPassword;
    private EditText mPassword2;
    private Button mSubmit;
    /**
     * Set to the newest screen in onCreate and never cleared in this class.
     */
    public static ResetPasswordActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        setContentView(R.layout.activity_reset_password);
        initView();
    }

    private void initView() {
        mPassword = (EditText) findViewById(R.id.password);
        mPassword2 = (EditText) findViewById(R.id.password2);
        mSubmit = (Button) findViewById(R.id.submit);

        mSubmit.setText("确认提交");

        mTitleName.setText("新密码设置");

        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                SetNewPwd();
                break;
            default:
                break;
        }
    }

    /**
     * 设置新密码
     */
    private void SetNewPwd() {

        final String pwd = mPassword.getText().toString().trim();
        String pwd2 = mPassword2.getText().toString().trim();

        // matches requires the whole trimmed string to fit: 6 to 18 ASCII letters or digits,
        // neither all digits nor all letters. For example, "abc123" passes, "123456" and "abcdef"
        // each fail a lookahead, "ab12" is too short and "abc_12" contains a character outside the
        // class.
        if (!pwd.matches("(?![0-9]+$)(?![a-zA-Z]+$)[a-zA-Z0-9]{6,18}") || !pwd2.matches("(?![0-9]+$)(?![a-zA-Z]+$)[a-zA-Z0-9]{6,18}")) {
            Toast("密码须为6-18位数字加字母组合");
            return;
        }

        // Runs after the format test, so a mismatch is reported only when both entries are already
        // well formed.
        if (!pwd.equals(pwd2)) {
            Toast("两次密码不一致，请重新确认");
            return;
        }

        PermissionUtils.setContext(context, new PermissionUtils.InterfPermission() {
            @Override
            public void Success() {
                startActivity(new Intent(context, HtActivity.class)
                        .putExtra("type", "forgetpwd")
                        .putExtra("password", pwd));
            }
        }).CheckPer();

    }


}

/*
 * Shows an authentication-code entry field and a Next button that moves on to PhoneSMSActivity.
 */
package com.fenvero.jsgnsmrz.register_wzj;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.activity.BaseActivity;

/**
 * 设置认证码
 */
public class SetrzmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 下一步
     */
    private Button mBtnNext;
    private PasswordInputView mPasswordInputView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setrzm);
        initView();
    }

    private void initView() {
        mTitleName.setText(R.string.wz_register_titlename);
        mBtnNext = findViewById(R.id.Btn_next);
        mBtnNext.setOnClickListener(this);
        mPasswordInputView = findViewById(R.id.passwordInputView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Btn_next:
                // The entered code is only shown in a toast; it is not checked, and no extra is
                // passed to PhoneSMSActivity.
                Toast.makeText(context,""+ mPasswordInputView.getText(),Toast.LENGTH_SHORT).show();
                StartAct(PhoneSMSActivity.class);
                break;
        }
    }
}

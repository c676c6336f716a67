/*
 * Bottom dialog that confirms the user with a verification code before the pattern-lock check is
 * completed. It shows the phone saved under "phone" in SharedPreferencesUtil. One button asks
 * ResetService for a code; the other sends the typed code, wrapped in JSON and encrypted with
 * SM2Utils, to be checked. A successful check finishes the static SimplePatternCheckingActivity
 * instance with Entity.Checking_Complete and, unless isClose is true, opens
 * SimplePatternSettingActivity.
 */
package com.fenvero.jsgnsmrz.viewDialog;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.Entity;
import com.fenvero.jsgnsmrz.LockView.ui.simple.SimplePatternCheckingActivity;
import com.fenvero.jsgnsmrz.LockView.ui.simple.SimplePatternSettingActivity;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.http.ResetService;
import com.fenvero.jsgnsmrz.http.net.MyStringCallback;
import com.fenvero.jsgnsmrz.utils.ToastUtils;
import com.vondear.rxtool.RxTool;

public class CheckCodeDialog extends BottomDialogBase {
    private Button btnGet, btnConfirm;
    private EditText etCode;
    /**
     * When true, a successful check only closes the checking activity; when false it also opens
     * the pattern-setting screen.
     */
    private boolean isClose;
    private TextView tvPhone;

    public CheckCodeDialog(@NonNull Context context, boolean isClose) {
        super(context);
        this.isClose = isClose;
    }

    @Override
    protected void onCreate(Context context) {
        setContentView(R.layout.dialog_check_code);
        String phone = SharedPreferencesUtil.getInstance().getString("phone");
        tvPhone = findViewById(R.id.tv_check_code_dialog);
        etCode = findViewById(R.id.et_check_code_dialog);
        btnGet = findViewById(R.id.btn_check_code_dialog_get);
        btnConfirm = findViewById(R.id.btn_check_code_dialog_confirm);
        // With no saved phone, the layout's own text is left in place.
        if (!TextUtils.isEmpty(phone)) {
            tvPhone.setText(phone);
        }

        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetService resetService = new ResetService(context);
                resetService.getCode(new MyStringCallback(context, "正在获取验证码...") {
                    @Override
                    protected void onSuccess(String response) {
                        ToastUtils.Toast(context, "获取验证码成功！");

                        // The countdown of 60000 ms on the button starts only after the server
                        // reports success, so a failed request starts no countdown.
                        RxTool.countDown(btnGet, 60000L, 10L, "获取验证码");
                    }
                });
            }
        });


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etCode.getText().toString().trim();
                // A blank or whitespace-only code is dropped silently, with no request and no
                // message.
                if(TextUtils.isEmpty(code)){
                    return;
                }
                // The code goes under the key "dxyzm", so a typed 123456 is sent as the SM2Utils
                // encryption of {"dxyzm":"123456"}.
                JSONObject map = new JSONObject();
                map.put("dxyzm",code);
                ResetService resetService = new ResetService(context);
                resetService.checkCode(SM2Utils.encrypt(map.toString()),new MyStringCallback(context, "正在核验验证码...") {
                    @Override
                    protected void onSuccess(String response) {
                        super.onSuccess(response);
                        ToastUtils.Toast(context, "核验成功！");
                        // The dialog is dismissed before the activity is finished.
                        // SimplePatternCheckingActivity.instance must still be set here, or the
                        // next line throws.
                        CheckCodeDialog.this.dismiss();
                        SimplePatternCheckingActivity.instance.setResult(Entity.Checking_Complete);
                        SimplePatternCheckingActivity.instance.finish();
                        if(!CheckCodeDialog.this.isClose) {
                            context.startActivity(new Intent(context, SimplePatternSettingActivity.class));
                        }
                    }
                });

            }
        });
    }
}

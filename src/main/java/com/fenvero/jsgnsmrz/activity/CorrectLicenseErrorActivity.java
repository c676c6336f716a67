/*
 * Lets the user report a license error under one of three types, with an optional free-text
 * remark. Tapping a type sets errorType and highlights only that option. Submit refuses while
 * errorType is 0; otherwise it sends {"type", "des"} encrypted with SM2Utils to
 * UserService.correctLicenseError. A successful reply closes the screen, and a failure shows a
 * toast and keeps the form.
 */
package com.fenvero.jsgnsmrz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.http.UserService;
import com.fenvero.jsgnsmrz.http.net.MyStringCallback;

public class CorrectLicenseErrorActivity extends BaseActivity {

    private TextView typeInfo, typePhoto, typeOther;
    private EditText remark;
    private Button submit;

    /**
     * Stays 0 until an option is tapped; 1, 2 and 3 match the three option ids handled in onClick.
     */
    private int errorType = 0;//0、不提交 1、信息错误 2、相片错误 3、其他错误

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correct_license_error);

        typeInfo = findViewById(R.id.tv_correct_license_activity_type_info);
        typePhoto = findViewById(R.id.tv_correct_license_activity_type_photo);
        typeOther = findViewById(R.id.tv_correct_license_activity_type_other);
        remark = findViewById(R.id.et_correct_license_activity_remark);
        submit = findViewById(R.id.submit);

        mTitleName.setText("信息报错");
        submit.setText("提交");

        typeInfo.setOnClickListener(this);
        typePhoto.setOnClickListener(this);
        typeOther.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_correct_license_activity_type_info://信息错误
                selectCorrectInfo(typeInfo, 1);
                break;
            case R.id.tv_correct_license_activity_type_photo://相片错误
                selectCorrectInfo(typePhoto, 2);
                break;
            case R.id.tv_correct_license_activity_type_other:// 其他
                selectCorrectInfo(typeOther, 3);
                break;

            case R.id.submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        if(errorType == 0) {
            Toast("请选择报错类型！");
            return;
        }
        // The remark is trimmed, and an empty description is still sent.
        final String description = remark.getText().toString().trim();
        JSONObject job = new JSONObject();
        job.put("type", errorType);
        job.put("des", description);
        UserService userService = new UserService(context);
        // onSuccess finishes this screen, while dealWithError only shows a toast and leaves it
        // open, so the user can resubmit with the same selection.
        userService.correctLicenseError(SM2Utils.encrypt(job.toJSONString()),
                new MyStringCallback(context, "正在提交错误报告...") {
            @Override
            protected void onSuccess(String data) {
                Toast("提交成功！");
                CorrectLicenseErrorActivity.this.finish();
            }

            @Override
            protected void dealWithError() {
                Toast("提交失败，请稍后重试！");
            }
        });

    }

    //点击了哪个选项
    private void selectCorrectInfo(TextView tv, int type) {
        // Example: tapping the photo option sets errorType to 2, resets all three options to gray,
        // then colors only that one, so exactly one option looks selected at a time.
        errorType = type;
        removeAllCorrectInfo();
        tv.setTextColor(getResources().getColor(R.color.colorAccent));
        tv.setBackgroundResource(R.drawable.bg_tv_correct_license_error_blue);
    }

    //将所有选项都取消选择背景色
    private void removeAllCorrectInfo(){
        // Resets every option to the unselected look; this runs before highlighting so an earlier
        // choice does not stay highlighted.
        typeInfo.setTextColor(getResources().getColor(R.color.gray));
        typePhoto.setTextColor(getResources().getColor(R.color.gray));
        typeOther.setTextColor(getResources().getColor(R.color.gray));
        typeInfo.setBackgroundResource(R.drawable.bg_tv_correct_license_error_gray);
        typePhoto.setBackgroundResource(R.drawable.bg_tv_correct_license_error_gray);
        typeOther.setBackgroundResource(R.drawable.bg_tv_correct_license_error_gray);
    }

}

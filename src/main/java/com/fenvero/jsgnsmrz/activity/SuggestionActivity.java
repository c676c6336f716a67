/*
 * Feedback form with a single text field. Its trimmed content is put into JSON under "des",
 * encrypted with SM2Utils and sent through UserService.userSuggestion. On success a confirmation
 * Toast shows and the screen closes. An empty field is rejected locally and nothing is sent.
 */
package com.fenvero.jsgnsmrz.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.http.UserService;
import com.fenvero.jsgnsmrz.http.net.MyStringCallback;
import com.fenvero.jsgnsmrz.utils.myUtils;

public class SuggestionActivity extends BaseActivity {
    private EditText etSuggestion;
    private Button btnSubmit;
    private ImageView iviv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);

        mTitleName.setText("意见反馈");

        etSuggestion = (EditText) findViewById(R.id.et_suggestion);
        btnSubmit = (Button) findViewById(R.id.btn_suggestion_submit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myUtils.hideSoftKeyboard(SuggestionActivity.this);
                // Trimming means input made only of spaces counts as empty and is rejected.
                String suggestion = etSuggestion.getText().toString().trim();
                if (TextUtils.isEmpty(suggestion)) {
                    Toast("请输入您的问题和建议！");
                    return;
                }
                JSONObject post = new JSONObject();
                post.put("des", suggestion);

                new UserService(context).userSuggestion(SM2Utils.encrypt(post.toString()), new MyStringCallback(context, "正在提交...") {
                    @Override
                    protected void onSuccess(String s) {
                        Toast("提交成功！");
                        // finish runs only in onSuccess, so after a failed submit the text stays
                        // in the field for another try.
                        finish();
                    }
                });
            }
        });

    }
}

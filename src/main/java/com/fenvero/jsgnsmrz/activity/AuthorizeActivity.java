/*
 * Shows and changes the user's authorization switch for the online certificate. onCreate decrypts
 * the stored "info" record, copies its "identity" into the shared request object job, and asks the
 * server for the current state, and the reply sets the switch. Each later flip of the switch sends
 * the new state through PublicService.authorize_set and rolls the switch back if the call fails.
 * Every programmatic setChecked is wrapped by detaching and reattaching the listener, so only user
 * taps reach onCheckedChanged and trigger a request.
 */
package com.fenvero.jsgnsmrz.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.http.PublicService;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class AuthorizeActivity extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * job is the single request body for both calls: "identity" is set once in onCreate and
     * "number" is overwritten before each send. info is the decrypted user record it is built
     * from.
     */
    private JSONObject job, info;
    /**
     * Set only from a successful status reply; any authSuccess value other than "0" counts as
     * authorized.
     */
    private boolean authorize ;//授权状态 是否已经授权

    /**
     * Created on the first switch change and reused for later ones.
     */
    private PublicService publicService;

    private Switch mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authorize);

        info = JSONObject.parseObject(
                SM2Utils.decrypt(SharedPreferencesUtil.getInstance().getString("info")));
        job = new JSONObject();
        job.put("identity", info.getString("identity"));
        mTitleName.setText("网证使用授权");

        mSwitch = findViewById(R.id.switch_authorize);
        // The status request goes out before the listener is attached, and its callback also
        // detaches the listener around setChecked, so the initial state never comes back as a
        // change request.
        getAuthorizeStatus();
        mSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * 获取当前授权状态
     */
    private void getAuthorizeStatus(){
        PublicService publicService = new PublicService("获取当前授权状态");
        // The status query carries number 7 together with the identity; onCheckedChanged later
        // overwrites this key in the same object.
        job.put("number", 7);
        showProgressDialog("获取当前授权状态", false);
        publicService.getAuthorizeStatus(SM2Utils.encrypt(job.toString()),
                new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        dismissProgressDialog();
                        Toast(e.toString());
                        // On a network error the switch is shown as off; removing the listener
                        // first keeps this reset from sending an authorize_set request.
                        mSwitch.setOnCheckedChangeListener(null);
                        mSwitch.setChecked(false);
                        mSwitch.setOnCheckedChangeListener(AuthorizeActivity.this);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissProgressDialog();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        // The reply is read as plain JSON with a string code, where "0" is
                        // success, and "data" is itself a JSON string that is parsed a second
                        // time.
                        if(jsonObject.getString("code").equals("0")) {
                            JSONObject objectData = JSONObject.parseObject(jsonObject.getString("data"));
                            if(objectData.containsKey("authSuccess")) {
                                String authStatus = objectData.getString("authSuccess");
                                authorize = !authStatus.equals("0");//authorize true为已授权  false 为未授权
                                mSwitch.setOnCheckedChangeListener(null);
                                mSwitch.setChecked(authorize);
                                mSwitch.setOnCheckedChangeListener(AuthorizeActivity.this);
                            } else {
                                mSwitch.setOnCheckedChangeListener(null);
                                mSwitch.setChecked(false);
                                mSwitch.setOnCheckedChangeListener(AuthorizeActivity.this);
                            }
                        } else {
                            Toast(jsonObject.getString("msg"));
                            mSwitch.setOnCheckedChangeListener(null);
                            mSwitch.setChecked(false);
                            mSwitch.setOnCheckedChangeListener(AuthorizeActivity.this);
                        }
                    }
                });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(publicService == null) {
            publicService = new PublicService("修改授权");
        }
        // Checked maps to 1 and unchecked to 0, e.g. turning the switch on sends {"identity": ...,
        // "number": 1}.
        job.put("number", isChecked ? 1 : 0);
        showProgressDialog("修改授权", false);
        publicService.authorize_set(SM2Utils.encrypt(job.toString()),
                new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        dismissProgressDialog();
                        Toast("修改授权失败：" + e.toString());
                        mSwitch.setOnCheckedChangeListener(null);
                        // isChecked is the state the user just chose, so !isChecked restores the
                        // state shown before the tap; the listener is detached so the rollback
                        // does not send a second request.
                        mSwitch.setChecked(!isChecked);
                        mSwitch.setOnCheckedChangeListener(AuthorizeActivity.this);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissProgressDialog();
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        if(jsonObject.getString("code").equals("0")) {
                            Toast("修改授权成功！");
                        } else {
                            Toast("修改授权失败：" + jsonObject.getString("msg"));
                            mSwitch.setOnCheckedChangeListener(null);
                            mSwitch.setChecked(!isChecked);
                            mSwitch.setOnCheckedChangeListener(AuthorizeActivity.this);
                        }
                    }
                });
    }

}

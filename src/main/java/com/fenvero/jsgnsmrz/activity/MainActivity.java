/*
 * Runs the home screen. On create, a stored token clears the first-run flag, and a launch for
 * third-party grant login only broadcasts and closes. Otherwise it builds two four-column grids,
 * connects the setting entries to their screens, listens for city broadcasts, and loads user info
 * and module data. A scan result that returns with request code 0 goes either to a face check for
 * PC login or to an identity-code lookup.
 */
package com.fenvero.jsgnsmrz.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.Entity;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.R;
import com.fenvero.jsgnsmrz.SM.SM2Utils;
import com.fenvero.jsgnsmrz.adapter.HomeHeaderRvAdapter;
import com.fenvero.jsgnsmrz.adapter.HomeModuleAdapter;
import com.fenvero.jsgnsmrz.bean.HomeModuleBean;
import com.fenvero.jsgnsmrz.ht.HtActivity;
import com.fenvero.jsgnsmrz.http.LoginService;
import com.fenvero.jsgnsmrz.http.UserService;
import com.fenvero.jsgnsmrz.http.net.MyStringCallback;
import com.fenvero.jsgnsmrz.utils.PermissionUtils;
import com.fenvero.jsgnsmrz.viewDialog.MyTipsDialog;
import com.fenvero.jsgnsmrz.viewDialog.SelectCityDialog;

/**
 * 首页：功能入口、模块列表、城市选择和设置项
 */
public class MainActivity extends BaseActivity {

    /**
     * CityReceiver updates this with the city name from the broadcast.
     */
    private TextView mTvCity;
    private HomeModuleAdapter moduleAdapter;
    /**
     * Registered in onCreate and unregistered and cleared in onDestroy.
     */
    private CityReceiver cityReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any non-empty stored token sets first_run to false.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getString(Entity.tk))) {
            SharedPreferencesUtil.getInstance().saveBoolean("first_run", false);
        }
        // 第三方应用授权登录：登录成功后通知GrantLoginActivity继续
        if (getIntent().getBooleanExtra("isGrantLogin", false)) {
            sendBroadcast(new Intent(Entity.Receiver_Action_Grant_login));
            finish();
            // Returning right after finish skips the layout, the receiver registration and the
            // network calls, so cityReceiver stays null.
            return;
        }
        setContentView(R.layout.activity_main);
        initView();

        cityReceiver = new CityReceiver();
        // Any broadcast carrying this action string and a "city" extra updates the city label.
        registerReceiver(cityReceiver, new IntentFilter("hahahaha"));

        getUserInfo();
        getModuleData();
    }

    private void initView() {
        mTitleName.setText("苏证通");
        mTitleBack.setVisibility(View.GONE);

        mTvCity = findViewById(R.id.tv_main_city);
        RecyclerView rvHeader = findViewById(R.id.rv_main_header);
        rvHeader.setLayoutManager(new GridLayoutManager(this, 4));
        rvHeader.setAdapter(new HomeHeaderRvAdapter(this));

        RecyclerView rvModule = findViewById(R.id.rv_main_module);
        rvModule.setLayoutManager(new GridLayoutManager(this, 4));
        // The module adapter is kept in a field so getModuleData can fill it when its reply
        // arrives.
        moduleAdapter = new HomeModuleAdapter(this);
        rvModule.setAdapter(moduleAdapter);

        // Each id here sends its taps to onClick, so a new entry needs both an id here and a case
        // in the switch.
        int[] ids = {R.id.tv_main_city, R.id.tv_main_authorize, R.id.tv_main_lock, R.id.tv_main_reset_phone,
                R.id.tv_main_unregister, R.id.tv_main_suggestion, R.id.tv_main_terms};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_city:
                new SelectCityDialog(this).show();
                break;
            case R.id.tv_main_authorize:
                StartAct(AuthorizeActivity.class);
                break;
            case R.id.tv_main_lock:
                StartAct(LockSwitchActivity.class);
                break;
            case R.id.tv_main_reset_phone:
                StartAct(ResetPhoneActivity.class);
                break;
            case R.id.tv_main_unregister:
                StartAct(UnregisterActivity.class);
                break;
            case R.id.tv_main_suggestion:
                StartAct(SuggestionActivity.class);
                break;
            case R.id.tv_main_terms:
                new MyTipsDialog(this, R.style.dialog, "软件服务及隐私条款", getString(R.string.privacy_policy)).show();
                break;
            default:
                break;
        }
    }

    /**
     * 获取用户信息，原样（加密）保存在Entity.info，身份证号保存在Entity.identity
     */
    private void getUserInfo() {
        new UserService(context).getUserInfo(new MyStringCallback(context, false) {
            // raw keeps the response exactly as it arrived, before the superclass handles it. That
            // text is stored, while onSuccess reads whatever the superclass passes on.
            private String raw;

            @Override
            public void onResponse(String response, int id) {
                // Assigned before super is called, so it is already set if super.onResponse leads
                // to onSuccess.
                raw = response;
                super.onResponse(response, id);
            }

            @Override
            protected void onSuccess(String response) {
                SharedPreferencesUtil.getInstance().saveString(Entity.info, raw);
                // The identity field is read from the text onSuccess receives, under the same key
                // name as the preference key.
                SharedPreferencesUtil.getInstance().saveString(Entity.identity, JSON.parseObject(response).getString(Entity.identity));
            }
        });
    }

    private void getModuleData() {
        // Even the empty object "{}" is SM2-encrypted, so this request body has the same encrypted
        // form as the other calls.
        new UserService(context).getHomeModuleData(SM2Utils.encrypt(new JSONObject().toString()), new MyStringCallback(context, false) {
            @Override
            protected void onSuccess(String response) {
                // The parsed HomeModuleBean's data list is handed to the adapter.
                moduleAdapter.setContentList(JSON.parseObject(response, HomeModuleBean.class).getData());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 首页扫一扫（HomeHeaderRvAdapter请求码0）
        if (requestCode != 0 || data == null || data.getExtras() == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        // Type 1 carries the decoded text in result_string, and type 2 means decoding failed. Any
        // other value is ignored.
        if (bundle.getInt("result_type") == 1) {
            dealScanResult(bundle.getString("result_string"));
        } else if (bundle.getInt("result_type") == 2) {
            Toast("解析二维码失败");
        }
    }

    private void dealScanResult(String result) {
        JSONObject json = null;
        try {
            // Text that fastjson cannot read as an object throws. The catch leaves json null, so
            // the text falls through to the identity-code lookup.
            json = JSON.parseObject(result);
        } catch (Exception e) {
            // 非JSON：身份码
        }
        // Example: {"szt": ...} opens HtActivity with the whole text. JSON without szt is handled
        // like plain text and sent as an identity code.
        if (json != null && json.containsKey("szt")) {
            // PC端登录二维码，刷脸后登录
            startActivity(new Intent(context, HtActivity.class)
                    .putExtra("type", Entity.HtType_scan_szt)
                    .putExtra("content", result));
            return;
        }
        // The scanned text is wrapped as {"value": result} and SM2-encrypted before it is sent.
        JSONObject post = new JSONObject();
        post.put("value", result);
        new LoginService(context).getSfmInfo(SM2Utils.encrypt(post.toString()), new MyStringCallback(context, "正在核验身份码...") {
            @Override
            protected void onSuccess(String response) {
                // The raw response is passed on unchanged as the identity_info extra.
                startActivity(new Intent(context, IdentityInfoActivity.class).putExtra("identity_info", response));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionUtils is bound to this activity before the result is passed on, so a check
        // started here gets its result.
        PermissionUtils.setContext(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate took the grant-login path and finished early, so there is nothing to
        // unregister.
        if (cityReceiver != null) {
            unregisterReceiver(cityReceiver);
            cityReceiver = null;
        }
    }

    private class CityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing city extra gives null, which the TextView shows as empty text.
            mTvCity.setText(intent.getStringExtra("city"));
        }
    }
}

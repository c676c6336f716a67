/*
 * Sends requests to the user endpoints of ServiceUrl, each tagged with this instance and answered
 * through the caller's StringCallback. Every method adds a "token" header holding the value stored
 * under "tk" in SharedPreferencesUtil, read afresh on each call. All but getCode send para wrapped
 * as a JSON body {"para": para}; getCode sends an empty POST.
 */
package com.fenvero.jsgnsmrz.http;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.MediaType;

public class ResetService {
    private Context context;

    public ResetService() {

    }

    public ResetService(Context context) {
        this.context = context;
    }

    /**
     * Example: para "x" is posted as {"para":"x"} to ServiceUrl.reset_pwd_url together with the
     * current token.
     */
    public void resetPwd(String para, StringCallback stringCallback) {
        JSONObject data = new JSONObject();
        data.put("para", para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.reset_pwd_url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }

    /**
     * resetPhone below differs from this method only in targeting ServiceUrl.reset_phone_url
     * instead of reset_phone_yzm_url.
     */
    public void resetPhoneYzm(String para, StringCallback stringCallback) {
        JSONObject data = new JSONObject();
        data.put("para", para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.reset_phone_yzm_url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }

    public void resetPhone(String para, StringCallback stringCallback) {
        JSONObject data = new JSONObject();
        data.put("para", para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.reset_phone_url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }

    /**
     * unregisterYzm and unregister differ only in target, unregister_yzm_url versus
     * unregister_url.
     */
    public void unregisterYzm(String para, StringCallback stringCallback) {
        JSONObject data = new JSONObject();
        data.put("para", para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.unregister_yzm_url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }

    public void unregister(String para, StringCallback stringCallback) {
        JSONObject data = new JSONObject();
        data.put("para", para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.unregister_url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }

    /**
     * The only body-less request in this class, yet it still sends the token header.
     */
    public void getCode(StringCallback stringCallback) {
        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.get_code_url)
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .build()
                .execute(stringCallback);
    }

    /**
     * Same JSON-and-token request as the others, aimed at ServiceUrl.check_code_url, which shares
     * the user/ prefix with get_code_url.
     */
    public void checkCode(String para, StringCallback stringCallback) {
        JSONObject data = new JSONObject();
        data.put("para", para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.check_code_url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }
}

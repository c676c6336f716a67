/*
 * Sends login requests as JSON POST bodies through OkHttpUtils and hands each raw reply to the
 * caller's StringCallback. Every method wraps the caller's string under a single "para" key, so
 * para "abc" goes out as {"para":"abc"}, with fastjson escaping any quotes inside it. loginPc and
 * getSfmInfo also send a "token" header holding the value stored under "tk" in
 * SharedPreferencesUtil. Each request is tagged with this instance, which lets OkHttpUtils cancel
 * them together by that tag.
 */
package com.fenvero.jsgnsmrz.http;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.MediaType;

public class LoginService {
    private Context context;

    public LoginService() {

    }

    public LoginService(Context context) {
        this.context = context;
    }

    public void getLoginYzm(String para,StringCallback stringCallback){
        JSONObject data = new JSONObject();
        data.put("para",para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.login_yzm_url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }

    /**
     * Same body shape as getLoginYzm, posted to ServiceUrl.login_url without any token header.
     */
    public void login(String para,StringCallback stringCallback){
        JSONObject data = new JSONObject();
        data.put("para",para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.login_url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }
    /**
     * The token is looked up when this method is called, not when the service is built, so a value
     * saved after construction is still sent.
     */
    public void loginPc(String para,StringCallback stringCallback){
        JSONObject data = new JSONObject();
        data.put("para",para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.qr_code_szt_url)
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }
    /**
     * Identical to loginPc except that it posts to ServiceUrl.qr_code_sfm_url.
     */
    public void getSfmInfo(String para,StringCallback stringCallback){
        JSONObject data = new JSONObject();
        data.put("para",para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.qr_code_sfm_url)
                .addHeader("token", SharedPreferencesUtil.getInstance ().getString ("tk"))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }
}

/*
 * Sends user and license requests, every one with a "token" header taken from the value stored
 * under "tk" in SharedPreferencesUtil at call time. getUserInfo, getLicenseList and
 * refreshQrcodeIdCard are empty POSTs; the others send JSON, mostly wrapping para as {"para":
 * para}. Replies go unparsed to the caller's StringCallback, and each request is tagged with this
 * instance.
 */
package com.fenvero.jsgnsmrz.http;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.MediaType;

public class UserService {
    private Context context;

    public UserService() {

    }

    public UserService(Context context) {
        this.context = context;
    }

    /**
     * Empty POST whose only input is the token header.
     */
    public void getUserInfo(StringCallback stringCallback) {
        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.user_info_url)
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .build()
                .execute(stringCallback);
    }

    /**
     * Posts JSON to ServiceUrl.user_suggestion_url, a different endpoint from
     * PublicService.submitSuggestion, which sends form fields.
     */
    public void userSuggestion(String para, StringCallback stringCallback) {
        JSONObject data = new JSONObject();
        data.put("para", para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.user_suggestion_url)
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }

    /**
     * Same shape as userSuggestion, aimed at ServiceUrl.correc_license_error_url.
     */
    public void correctLicenseError(String para, StringCallback stringCallback) {
        JSONObject data = new JSONObject();
        data.put("para", para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.correc_license_error_url)
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }

    /**
     * Empty POST carrying only the token; the list reply reaches the callback as text.
     */
    public void getLicenseList(StringCallback stringCallback) {
        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.license_list_url)
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .build()
                .execute(stringCallback);
    }

    /**
     * Unlike the other methods here, the body is para exactly as given, so the caller must pass
     * complete JSON text: a para of {"id":1} is sent as {"id":1}, whereas the wrapping methods
     * would send {"para":"{\"id\":1}"}.
     */
    public void getLicenseDetail(String para, StringCallback stringCallback) {
        JSONObject data = new JSONObject();
        data.put("para", para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.license_detail_url)
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(para)
                .build()
                .execute(stringCallback);
    }
    /**
     * Wraps para as usual and posts it to ServiceUrl.qrcode_id_card_url; refreshQrcodeIdCard hits
     * refresh_qrcode_id_card_url with no body at all.
     */
    public void getQrcodeIdCard(String para, StringCallback stringCallback) {
        JSONObject data = new JSONObject();
        data.put("para", para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.qrcode_id_card_url)
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }
    public void refreshQrcodeIdCard(StringCallback stringCallback) {
        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.refresh_qrcode_id_card_url)
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .build()
                .execute(stringCallback);
    }
    /**
     * Posts the wrapped para to ServiceUrl.home_module_data, the menu/list path under SERVICEURL.
     */
    public void getHomeModuleData(String para, StringCallback stringCallback) {
        JSONObject data = new JSONObject();
        data.put("para", para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.home_module_data)
                .addHeader("token", SharedPreferencesUtil.getInstance().getString ("tk"))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }
}

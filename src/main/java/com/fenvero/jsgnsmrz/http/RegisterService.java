/*
 * Sends the registration requests and passes each raw reply to the caller's StringCallback.
 * getImageYzm posts with no body, while the other three wrap para in a JSON body as {"para":
 * para}. None of them adds a token header, unlike the ResetService and UserService calls, and each
 * request is tagged with this instance.
 */
package com.fenvero.jsgnsmrz.http;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.MediaType;

public class RegisterService {
    private Context context;

    public RegisterService() {

    }

    public RegisterService(Context context) {
        this.context = context;
    }

    /**
     * An empty POST to ServiceUrl.register_image_yzm_url; the reply is given to the StringCallback
     * like every other call here.
     */
    public void getImageYzm(StringCallback stringCallback) {
        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.register_image_yzm_url)
                .build()
                .execute(stringCallback);
    }

    public void getPhoneYzm(String para, StringCallback stringCallback) {
        JSONObject data = new JSONObject();
        data.put("para", para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.register_phone_yzm_url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }

    /**
     * Same URL as PublicService.registerJswz, which sends form fields; this one sends JSON.
     */
    public void registerStepOne(String para, StringCallback stringCallback) {
        JSONObject data = new JSONObject();
        data.put("para", para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.register_step_one_url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }

    /**
     * Identical to registerStepOne apart from targeting ServiceUrl.register_step_two_url.
     */
    public void registerStepTwo(String para, StringCallback stringCallback) {
        JSONObject data = new JSONObject();
        data.put("para", para);
        OkHttpUtils
                .postString()
                .tag(this)
                .url(ServiceUrl.register_step_two_url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(data.toString())
                .build()
                .execute(stringCallback);
    }
}

/*
 * Sends the app's form-encoded POSTs, a few query-string POSTs and one GET through OkHttpUtils,
 * handing each reply to the caller's YlCallback, MyStringCallback or StringCallback. Most methods
 * send a fixed "channel" field beside the caller's string as "param", and many write that string
 * to myUtils.log first under the label held in log. The label and an optional Context come from
 * the constructors, and only CheckFace and CheckFace3 read the Context. sfrzLogin, pcLogin,
 * checksm and getVerificationCode use a fixed host written inline, so the jsgnsmrz.host property
 * does not reach them. Every request is tagged with this instance for cancelling by tag.
 */
package com.fenvero.jsgnsmrz.http;

import android.content.Context;
import android.net.Uri;

import com.fenvero.jsgnsmrz.LockView.util.SharedPreferencesUtil;
import com.fenvero.jsgnsmrz.http.net.MyStringCallback;
import com.fenvero.jsgnsmrz.http.net.YlCallback;
import com.fenvero.jsgnsmrz.utils.myUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

public class PublicService {

    /**
     * Label for log lines: the logging methods write under the tag "[" + log + "-参数]", and the
     * no-argument constructor keeps this default.
     */
    private String log = "publicService getdata()";
    /**
     * Set only by the three-argument constructor and null with the other two; CheckFace and
     * CheckFace3 pass it to myUtils.getDeviceUUID for the "markadd" field.
     */
    private Context context;

    public PublicService() {

    }

    public PublicService(String log) {
        this.log = log;
    }

    public PublicService(String log, Context context) {
        this.log = log;
        this.context = context;
    }

    /**
     * post() builds a form body, so OkHttp URL-encodes para and the caller passes it unescaped.
     * getwzj_register_helpPeople, getData2 and getDataNew build this same request, the last one
     * with a StringCallback.
     */
    public void getData(String para, String url, YlCallback comCallBack) {
        myUtils.log("[" + log + "-参数" + "]", para);

        OkHttpUtils
                .post()
                .tag(this)
                .url(url)
                .addParam("channel", "202004011")
                .addParam("param", para)
                .build().execute(comCallBack);
    }
    /**
     * Builds exactly the same request as getData(String, String, YlCallback).
     */
    public void getwzj_register_helpPeople(String para, String url, YlCallback comCallBack) {
        myUtils.log("[" + log + "-参数" + "]", para);

        OkHttpUtils
                .post()
                .tag(this)
                .url(url)
                .addParam("channel", "202004011")
                .addParam("param", para)
                .build().execute(comCallBack);
    }

    /**
     * para is only logged; the POST to ServiceUrl.wz_register carries no form fields at all.
     */
    public void getData(String para, YlCallback comCallBack) {
        myUtils.log("[" + log + "-参数" + "]", para);

        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.wz_register)
                .build().execute(comCallBack);
    }


    /**
     * Also the same request as getData(String, String, YlCallback).
     */
    public void getData2(String para, String url, YlCallback comCallBack) {
        myUtils.log("[" + log + "-参数" + "]", para);

        OkHttpUtils
                .post()
                .tag(this)
                .url(url)
                .addParam("channel", "202004011")
                .addParam("param", para)
                .build().execute(comCallBack);
    }

    public void setPwd(String info, String password, String photo, final YlCallback comCallBack) {
        // Only info reaches the log; password and photo are shown as fixed asterisks.
        myUtils.log("[" + log + "-参数解密" + "]", info + ":***:***");

        // Connect and read time out after 500000 ms (500 s) and writing after 50000 ms (50 s), set
        // on this call alone; the three CheckFace methods use the same values.
        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.updataPwd_url)
                .addParam("channel", "202004011")
                .addParam("info", info)
                .addParam("password", password)
                .addParam("photo", photo)
                .build().connTimeOut(500000).readTimeOut(500000).writeTimeOut(50000).execute(comCallBack);

    }

    /**
     * Bare POST to the given url with no fields and no logging; the reply goes to a
     * MyStringCallback.
     */
    public void updateApp(String url, final MyStringCallback comCallBack) {
        OkHttpUtils.post()
                .tag(this)
                .url(url)
                .build()
                .execute(comCallBack);
    }

    /**
     * The only GET here, so any query must already be in url. Passing one more String selects the
     * getData3(para, url, callback) overload instead, which POSTs form fields.
     */
    public void getData3(String url, final YlCallback comCallBack) {
        OkHttpUtils.get()
                .tag(this)
                .url(url)
                .build()
                .execute(comCallBack);
    }

    /**
     * Adds the device id from myUtils.getDeviceUUID(context) as "markadd" and logs nothing, unlike
     * CheckFace2.
     */
    public void CheckFace(String info, String pic, YlCallback comCallBack) {
        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.CheckFacePhotoTrue_url)
                .addParam("channel", "202004011")
                .addParam("param", info)
                .addParam("photo", pic)
                .addParam("markadd", myUtils.getDeviceUUID(context))
                .build()
                .connTimeOut(500000).readTimeOut(500000).writeTimeOut(50000)
                .execute(comCallBack);
    }

    /**
     * Logs info and the whole photo string unmasked, then posts to
     * ServiceUrl.CheckFacePhotoTrue_url2 without a device id.
     */
    public void CheckFace2(String info, String pic, YlCallback comCallBack) {
        myUtils.log("---",info);
        myUtils.log("--",pic);

        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.CheckFacePhotoTrue_url2)
                .addParam("channel", "202004011")
                .addParam("param", info)
                .addParam("photo", pic)
                .build()
                .connTimeOut(500000).readTimeOut(500000).writeTimeOut(50000)
                .execute(comCallBack);
    }

    /**
     * Same request as CheckFace plus a fixed "source" field of "1".
     */
    public void CheckFace3(String info, String pic, YlCallback comCallBack) {

        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.CheckFacePhotoTrue_url)
                .addParam("channel", "202004011")
                .addParam("param", info)
                .addParam("source", "1")
                .addParam("photo", pic)
                .addParam("markadd", myUtils.getDeviceUUID(context))
                .build()
                .connTimeOut(500000).readTimeOut(500000).writeTimeOut(50000)
                .execute(comCallBack);
    }

    /**
     * Every field, channel included, comes from the caller; codeChannel, sceneId and data are
     * logged joined by "---".
     */
    public void getData3(String channel, String para, String codeChannel, String sceneId, String data, String url, YlCallback comCallBack) {
        myUtils.log("[" + log + "-参数" + "]", para);
        myUtils.log("[" + log + "-参数" + "]", codeChannel + "---" + sceneId + "---" + data);
        OkHttpUtils
                .post()
                .tag(this)
                .url(url)
                .addParam("channel", channel)
                .addParam("codeChannel", codeChannel)
                .addParam("sceneId", sceneId)
                .addParam("data", data)
                .addParam("param", para)
                .build()
                .execute(comCallBack);

    }

    /**
     * Sends fixed channel, codeChannel, sceneId and data values, so only param varies; its channel
     * differs from the one the other methods send.
     */
    public void getData3(String para, String url, YlCallback comCallBack) {
        myUtils.log("[" + log + "-参数" + "]", para);
        OkHttpUtils
                .post()
                .tag(this)
                .url(url)
                .addParam("channel", "2018082402")
                .addParam("codeChannel", "201809040101")
                .addParam("sceneId", "090406")
                .addParam("data", "342134")
                .addParam("param", para)
                .build().execute(comCallBack);

    }
    /**
     * Sends phone and pwd as plain form fields to a fixed host and logs neither.
     */
    public void sfrzLogin(String phone,String pwd,StringCallback stringCallback){
        OkHttpUtils
                .post()
                .tag(this)
                .url("https://staging.identity.example/smrz/login/loginc")
                .addParam("phone",phone)
                .addParam("pwd",pwd)
                .build()
                .execute(stringCallback);
    }public void pcLogin(String data,StringCallback stringCallback){
        // data is URL-encoded, so characters such as '&' or '=' in it stay one parameter.
        OkHttpUtils
                .post()
                .tag(this)
                .url("https://staging.identity.example/jsga_org/sys/ewmlogin?username=13800000000"+"&data="+Uri.encode(data))
                .build()
                .execute(stringCallback);
    }
    /**
     * Builds the same kind of query as pcLogin, but data is the value stored under "qrcode_data",
     * read at call time and passed through Uri.encode.
     */
    public void checksm(StringCallback stringCallback){
        OkHttpUtils
                .post()
                .tag(this)
                .url("https://staging.identity.example/jsga_org/sys/checksm?username=13800000000"+"&data="+ Uri.encode(SharedPreferencesUtil.getInstance().getString ("qrcode_data")))
                .build()
                .execute(stringCallback);
    }
    /**
     * para travels as the "phone" field to a fixed host, with no channel and no logging.
     */
    public void getVerificationCode(String para,StringCallback stringCallback){
        OkHttpUtils
                .post()
                .tag(this)
                .url("https://staging.identity.example/smrz/main/sendSms")
                .addParam("phone",para)
                .build()
                .execute(stringCallback);

    }
    /**
     * Posts to the same URL as RegisterService.registerStepOne, but as form fields channel and
     * param instead of a JSON body, and without logging.
     */
    public void registerJswz(String para,StringCallback stringCallback){
        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.register_step_one_url)
                .addParam("channel","202004011")
                .addParam("param",para)
                .build()
                .execute(stringCallback);

    }

    /**
     * Same form request as getData with the URL fixed to ServiceUrl.get_pages_url; getCredentials,
     * getWangZhengMa, submitSuggestion, getAuthorizeStatus and authorize_set follow this pattern
     * with their own ServiceUrl fields.
     */
    public void getPages(String para,StringCallback stringCallback){

        myUtils.log("[" + log + "-参数" + "]", para);
        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.get_pages_url)
                .addParam("channel","202004011")
                .addParam("param",para)
                .build()
                .execute(stringCallback);

    }
    public void getCredentials(String para,StringCallback stringCallback){
        myUtils.log("[" + log + "-参数" + "]", para);
        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.credentials_url)
                .addParam("channel","202004011")
                .addParam("param",para)
                .build()
                .execute(stringCallback);
    }
    /**
     * Takes the URL from the caller, which makes it a StringCallback counterpart of getData, as
     * getDataNew is.
     */
    public void getCredentialDetail(String url,String para,StringCallback stringCallback){

        myUtils.log("[" + log + "-参数" + "]", para);
        OkHttpUtils
                .post()
                .tag(this)
                .url(url)
                .addParam("channel","202004011")
                .addParam("param",para)
                .build()
                .execute(stringCallback);
    }
    public void getWangZhengMa(String para,StringCallback stringCallback){
        myUtils.log("[" + log + "-参数" + "]", para);

        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.wang_zheng_ma_url)
                .addParam("channel","202004011")
                .addParam("param",para)
                .build()
                .execute(stringCallback);
    }
    /**
     * Unlike UserService.userSuggestion, this sends form fields to ServiceUrl.suggestion_url and
     * no token header.
     */
    public void submitSuggestion(String para,StringCallback stringCallback){
        myUtils.log("[" + log + "-参数" + "]", para);
        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.suggestion_url)
                .addParam("channel","202004011")
                .addParam("param",para)
                .build()
                .execute(stringCallback);
    }
    /**
     * Same fields as authorize_set, but sent to ServiceUrl.authorize_status_url instead of
     * authorize_url.
     */
    public void getAuthorizeStatus(String para,StringCallback stringCallback){
        myUtils.log("[" + log + "-参数" + "]", para);
        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.authorize_status_url)
                .addParam("channel","202004011")
                .addParam("param",para)
                .build()
                .execute(stringCallback);

    }
    public void authorize_set(String para,StringCallback stringCallback){
        myUtils.log("[" + log + "-参数" + "]", para);
        OkHttpUtils
                .post()
                .tag(this)
                .url(ServiceUrl.authorize_url)
                .addParam("channel","202004011")
                .addParam("param",para)
                .build()
                .execute(stringCallback);
    }
    /**
     * Same request as getData(String, String, YlCallback), but the reply goes to a plain
     * StringCallback.
     */
    public void getDataNew(String para, String url, StringCallback stringCalback) {
        myUtils.log("[" + log + "-参数" + "]", para);
        OkHttpUtils
                .post()
                .tag(this)
                .url(url)
                .addParam("channel", "202004011")
                .addParam("param", para)
                .build().execute(stringCalback);
    }
}

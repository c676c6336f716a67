/*
 * Shares a web page to WeChat through the OpenSDK. init creates an instance, regToWx creates and
 * registers the API object, the setters fill fields, and WX_webpage builds and sends the request.
 * regToWx must come before WX_webpage, because api is only assigned there.
 */
package com.fenvero.jsgnsmrz.utils;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享（网页）：init(ctx).regToWx().setTitle().setDesc().setUrl().setImageUrl().setWX_share_Type().WX_webpage()
 */
public class ShareUtils {
    /** 微信开放平台 AppID：代码中未给出，此处为占位值，需替换为在微信开放平台登记的 AppID */
    public static final String APP_ID = "wx_app_id_placeholder";

    private Context context;
    private IWXAPI api;
    private String title;
    private String desc;
    private String url;
    private String imageUrl;// 缩略图地址（调用方目前均传 null，未加载缩略图）
    private int shareType;// 1：微信好友；其他：朋友圈

    public static ShareUtils init(Context context) {
        ShareUtils utils = new ShareUtils();
        utils.context = context;
        return utils;
    }

    public ShareUtils regToWx() {
        // The true argument asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
        return this;
    }

    public ShareUtils setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareUtils setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public ShareUtils setUrl(String url) {
        this.url = url;
        return this;
    }

    public ShareUtils setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareUtils setWX_share_Type(int type) {
        this.shareType = type;
        return this;
    }

    public void WX_webpage() {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp keeps transaction ids distinct, so responses can be matched to requests.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Type 1 goes to a chat. Any other value posts to Moments, including the default 0 when
        // setWX_share_Type is never called.
        req.scene = shareType == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        boolean sent = api.sendReq(req);
        myUtils.log("微信分享", "sendReq: " + sent);
        // sendReq returns false when the request could not be handed to WeChat; only then is the
        // toast shown.
        if (!sent) {
            ToastUtils.Toast(context, "分享失败，请确认已安装微信");
        }
    }
}

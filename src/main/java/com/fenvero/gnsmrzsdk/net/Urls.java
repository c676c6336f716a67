package com.fenvero.gnsmrzsdk.net;

/**
 * 服务器地址：基址取自系统属性 gnsmrzsdk.host。
 */
public final class Urls {
    static final String BASE = System.getProperty("gnsmrzsdk.host", "https://verify.identity.example/gnsmrz");
    /** 身份验证（表单 channel, param） */
    public static final String verifyUrl = BASE + "/api/verify";
    /** 网页地址，调用方在后面接 token + "&type=ht" */
    public static final String webPageUrl = BASE + "/page/?token=";
}

/*
 * Immutable value for one licence: the three fields are set once in the constructor and are only
 * read afterwards. Being Serializable lets an instance travel in an Intent extra or Bundle.
 */
package com.fenvero.jsgnsmrz.bean;

import java.io.Serializable;

/**
 * 证照：authCode 证照类型编码，name 名称，url 图片路径（相对 ServiceUrl.HOST）
 */
public class License implements Serializable {
    private String authCode;
    private String name;
    private String url;

    public License(String authCode, String name, String url) {
        this.authCode = authCode;
        this.name = name;
        this.url = url;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * Gives the whole process one shared tag object for identity-verification requests, created when
 * the class loads.
 */
package com.fenvero.gnsmrzsdk.net;

/**
 * 身份验证请求的标签（全进程一个）。
 */
public final class RequestTag {
    private static final RequestTag instance = new RequestTag();
    public final String name = "身份验证";

    private RequestTag() { }

    public static RequestTag getInstance() { return instance; }
}

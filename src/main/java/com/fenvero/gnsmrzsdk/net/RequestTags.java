package com.fenvero.gnsmrzsdk.net;

/**
 * 每次请求一个新标签。
 */
public final class RequestTags {
    private RequestTags() { }

    public static RequestTags create() { return new RequestTags(); }
}

/*
 * Each create() call returns a new, distinct tag object.
 */
package com.fenvero.gnsmrzsdk.net;

/**
 * create() 每次给出一个新标签。
 */
public final class RequestTags {
    private RequestTags() { }

    public static RequestTags create() { return new RequestTags(); }
}

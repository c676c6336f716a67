/*
 * Stand-in for Glide (com.bumptech.glide, not served by any registry): the model of an image
 * fetched by its url.
 */
package com.bumptech.glide.load.model;

public class GlideUrl {
    private final String url;

    public GlideUrl(String url) {
        this.url = url;
    }

    public String toStringUrl() {
        return url;
    }
}

/*
 * Stand-in for Glide (com.bumptech.glide, not served by any registry): which loader fetches a
 * GlideUrl's InputStream.
 */
package com.bumptech.glide;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

public class Registry {
    private OkHttpUrlLoader.Factory urlLoaderFactory = new OkHttpUrlLoader.Factory();

    /** Only the GlideUrl to InputStream loader is kept: the one pair this stand-in loads. */
    public Registry replace(Class<GlideUrl> modelClass, Class<InputStream> dataClass, OkHttpUrlLoader.Factory factory) {
        urlLoaderFactory = factory;
        return this;
    }

    OkHttpUrlLoader urlLoader() {
        return urlLoaderFactory.build();
    }
}

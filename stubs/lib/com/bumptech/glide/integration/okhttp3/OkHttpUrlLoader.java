/*
 * Stand-in for Glide's okhttp3 integration (com.bumptech.glide, not served by any registry): loads
 * a GlideUrl's bytes through the given okhttp3 client.
 */
package com.bumptech.glide.integration.okhttp3;

import com.bumptech.glide.load.model.GlideUrl;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpUrlLoader {
    private final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    /** A call that fetches the url; the caller enqueues it. */
    public Call load(GlideUrl url) {
        return client.newCall(new Request.Builder().url(url.toStringUrl()).build());
    }

    public static class Factory {
        private final OkHttpClient client;

        public Factory() {
            this(new OkHttpClient());
        }

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        public OkHttpUrlLoader build() {
            return new OkHttpUrlLoader(client);
        }
    }
}

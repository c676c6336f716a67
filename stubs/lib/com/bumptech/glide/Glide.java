/*
 * Stand-in for Glide (com.bumptech.glide, not served by any registry): Glide.with(ctx).load(url)
 * .into(imageView) fetches the url through the registry's okhttp3 loader on okhttp's thread, decodes
 * it with BitmapFactory and shows it on the main thread, unless the view was given another url in
 * the meantime.
 */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.model.GlideUrl;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Glide {
    private static Glide glide;
    private final Registry registry = new Registry();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> targets = new WeakHashMap<>();

    public static synchronized Glide get(Context context) {
        if (glide == null) glide = new Glide();
        return glide;
    }

    public Registry getRegistry() {
        return registry;
    }

    public static RequestManager with(Context context) {
        // The context only reaches get, which ignores it. Glide ties each RequestManager to the
        // lifecycle of the given activity or fragment, and this stub does not.
        return new RequestManager(get(context));
    }

    public static class RequestManager {
        private final Glide glide;

        RequestManager(Glide glide) {
            this.glide = glide;
        }

        public RequestBuilder load(String url) {
            return new RequestBuilder(glide, url);
        }
    }

    public static class RequestBuilder {
        private final Glide glide;
        private final String url;

        RequestBuilder(Glide glide, String url) {
            this.glide = glide;
            this.url = url;
        }

        public void into(final ImageView view) {
            view.setImageDrawable(null);
            glide.targets.put(view, url);
            Call call;
            try {
                call = glide.registry.urlLoader().load(new GlideUrl(url));
            } catch (RuntimeException e) {
                Log.w("Glide", "cannot load " + url, e);
                return;
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w("Glide", "load failed " + url, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    final Bitmap bitmap;
                    try {
                        // The image is decoded at full size and nothing is cached, so every into
                        // call fetches the url again. Glide keeps memory and disk caches and
                        // scales images down to the view.
                        bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                    } finally {
                        response.close();
                    }
                    if (bitmap == null) {
                        Log.w("Glide", "no image at " + url + " (" + response.code() + ")");
                        return;
                    }
                    glide.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (url.equals(glide.targets.get(view))) view.setImageBitmap(bitmap);
                        }
                    });
                }
            });
        }
    }
}

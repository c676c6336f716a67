/*
 * Sets up shared libraries once when the process starts: the OkHttpUtils client, ZXing display
 * settings, the X5 web kernel and Glide's network loader. The static context is stored before X5
 * init and the Glide setup, which read it through the field or getContext.
 */
package com.fenvero.jsgnsmrz;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.fenvero.jsgnsmrz.http.SSLSocketClient;
import com.tencent.smtt.sdk.QbSdk;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        initzhyOkhttp();

        ZXingLibrary.initDisplayOpinion(this);

        // Must be set before initX5 and the Glide block, which read it; moving it later would hand
        // them null.
        context = getApplicationContext();
        // 初始化X5内核
        initX5();


        // Installs a VM policy with no detections, replacing any set earlier.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        try {// glide使用SSLSocketClient提供的OkHttpClient
            // Any exception here is only printed, so startup carries on.
            Glide.get(MyApplication.getContext()).getRegistry().replace(GlideUrl.class,InputStream.class,new OkHttpUrlLoader.Factory(SSLSocketClient.getSSLOkHttpClient()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initX5() {
        QbSdk.setDownloadWithoutWifi(true);// 非wifi条件下允许下载X5内核

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {// x5内核初始化接口
            @Override public void onViewInitFinished(boolean isX5Loaded) {
                //x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败
                Log.i("X5",isX5Loaded ? "成功" : "失败");
            }

            @Override public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(context, cb);
    }

    private void initzhyOkhttp() {
        // Both timeouts are 15000 ms, i.e. 15 seconds, and TLS uses the socket factory and trust
        // manager from SSLSocketClient.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()//
                .connectTimeout(15000L,TimeUnit.MILLISECONDS)//
                .readTimeout(15000L,TimeUnit.MILLISECONDS)//
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getX509TrustManager()).build();

        // Makes this client the one behind every OkHttpUtils request, such as those MediaActivity
        // sends.
        OkHttpUtils.initClient(okHttpClient);

    }

    /**
     * Returns null until onCreate has stored the application context.
     */
    public static Context getContext() {
        return context;
    }
}

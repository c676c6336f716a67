/*
 * Builds TLS parts for OkHttp from the platform's default trust store. The trust manager comes
 * from the default TrustManagerFactory, the socket factory wraps it in a TLS SSLContext, and the
 * client builder receives both. Every failure reaches the caller as an unchecked RuntimeException.
 */
package com.fenvero.jsgnsmrz.http;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * 为 OkHttp 提供 SSLSocketFactory 与 X509TrustManager（使用系统默认的证书校验）。
 */
public class SSLSocketClient {

    public static X509TrustManager getX509TrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed CA certificates.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
            // Thrown inside the try, so callers receive it wrapped in a RuntimeException like any
            // other failure.
            throw new IllegalStateException("没有可用的X509TrustManager");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null SecureRandom uses
            // the default source.
            sslContext.init(null, new TrustManager[]{getX509TrustManager()}, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static OkHttpClient getSSLOkHttpClient() {
        // OkHttp needs the trust manager alongside the factory; each getX509TrustManager call
        // builds a separate but equivalent default manager.
        return new OkHttpClient.Builder()
                .sslSocketFactory(getSSLSocketFactory(), getX509TrustManager())
                .build();
    }
}

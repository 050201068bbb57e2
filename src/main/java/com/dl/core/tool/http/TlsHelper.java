/*
 * Turns on TLS 1.2 for OkHttp on Android API 16 to 20 and returns the builder unchanged on other
 * versions. It takes the platform's default X509 trust manager, builds an SSL context from it and
 * wraps that context's socket factory in TlsSocketFactory. It then sets the connection specs
 * OkHttp may use.
 */
package com.dl.core.tool.http;

import android.os.Build;
import android.util.Log;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TlsHelper {

    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            X509TrustManager trustManager = null;
            try {
                // Use the platform's default certificate validation
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                        break;
                    }
                }
                // Throwing here reaches the catch with trustManager null, so no socket factory is
                // set and only the connection specs change.
                if (trustManager == null) {
                    throw new IllegalStateException("No X509TrustManager available");
                }

                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, new X509TrustManager[]{trustManager}, null);
                builder.sslSocketFactory(new TlsSocketFactory(sc.getSocketFactory()),trustManager);
            }
            catch (Exception exc) {
                Log.e("TlsHelper", "Error while setting TLS", exc);
                // If a trust manager was found but the TLS context failed, a TLSv1.2 context is
                // tried with the same manager.
                if (trustManager != null) {
                    try {
                        SSLContext sc = SSLContext.getInstance("TLSv1.2");
                        sc.init(null, new X509TrustManager[]{trustManager}, null);
                        builder.sslSocketFactory(new TlsSocketFactory(sc.getSocketFactory()), trustManager);
                    } catch (Exception exc2) {
                        Log.e("TlsHelper", "Error while setting TLS 1.2", exc2);
                    }
                }
            }

            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(new TlsVersion[]{TlsVersion.TLS_1_2})
                    .build();

            // Specs are listed in preference order: TLS 1.2 only with modern suites, then the
            // compatible set, and CLEARTEXT so plain HTTP URLs still work.
            List<ConnectionSpec> specs = new ArrayList<>();
            specs.add(cs);
            specs.add(ConnectionSpec.COMPATIBLE_TLS);
            specs.add(ConnectionSpec.CLEARTEXT);

            builder.connectionSpecs(specs);

        }
        return builder;
    }

}

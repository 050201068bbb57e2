package com.dl.core.tool.http;

import android.os.Build;
import android.util.Log;

import c.d0;
import c.k;
import c.v;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TlsHelper {

    public static v.b_2 enableTls12OnPreLollipop(v.b_2 builder) {
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 21) {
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
                if (trustManager == null) {
                    throw new IllegalStateException("No X509TrustManager available");
                }

                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, new X509TrustManager[]{trustManager}, null);
                builder.a(new TlsSocketFactory(sc.getSocketFactory()),trustManager);
            }
            catch (Exception exc) {
                Log.e("TlsHelper", "Error while setting TLS", exc);
                if (trustManager != null) {
                    try {
                        SSLContext sc = SSLContext.getInstance("TLSv1.2");
                        sc.init(null, new X509TrustManager[]{trustManager}, null);
                        builder.a(new TlsSocketFactory(sc.getSocketFactory()), trustManager);
                    } catch (Exception exc2) {
                        Log.e("TlsHelper", "Error while setting TLS 1.2", exc2);
                    }
                }
            }

            k cs = new k.a_2(k.g)
                    .a(new d0[]{d0.TLS_1_2})
                    .a();

            List<k> specs = new ArrayList<>();
            specs.add(cs);
            specs.add(k.h_3);
            specs.add(k.i);

            builder.a(specs);

        }
        return builder;
    }

}

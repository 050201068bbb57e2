/* Stand-in for Firebase Performance's FirebasePerfOkHttpClient (the real SDK is not served here):
 * no tracing, the call is simply handed on to OkHttp. */
package com.google.firebase.perf.network;

import okhttp3.Call;
import okhttp3.Callback;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}

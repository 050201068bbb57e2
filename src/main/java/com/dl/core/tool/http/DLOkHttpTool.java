/*
 * Sends compressed, Base64-encoded request bodies over one shared OkHttp client and delivers the
 * parsed result on the UI thread. postJsonData encodes the JSON and calls postBase64Data with a
 * retry budget of 1. postBase64Data enqueues the call with a RetryCallback, which parses the
 * reply; on network or parse errors it schedules a resend through RetryTask with one retry fewer.
 * notifySuccess and notifyFailure are the paths back to the caller's ResponseCallback.
 */
package com.dl.core.tool.http;

import android.annotation.SuppressLint;
import android.os.Build;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.dl.core.tool.util.Base64Util;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.ThreadUtils;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DLOkHttpTool {
    private OkHttpClient client;
    private static DLOkHttpTool instance = null;


    @SuppressLint("NewApi")
	private  DLOkHttpTool(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS);

        builder.retryOnConnectionFailure(true);
		// Cookies are stored per exact HttpUrl, and each response replaces the whole list for that
		// URL. They are therefore sent again only to the identical URL, query included.
		builder.cookieJar(new CookieJar() {
            private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                cookieStore.put(url, cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = cookieStore.get(url);
                return cookies != null ? cookies : new ArrayList<Cookie>();
            }
        });
        builder.retryOnConnectionFailure(true);

        /// 低于sdk 21的系统，开启Tls 1.2支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                TlsHelper.enableTls12OnPreLollipop(builder);
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
		client = builder.build();
	}
	
	 /**
	  * Double-checked creation, so the client and its cookie store are shared by every caller.
	  */
	 public static DLOkHttpTool getInstance() {
		if(instance == null){
			synchronized(DLOkHttpTool.class) {
				if(instance == null){
					instance = new DLOkHttpTool(); 
				}
			}
		}
		return instance;
	}

    /**
     * retryCount is how many more sends RetryCallback may start after this one fails. The body
     * goes as text/plain, and Connection: close stops keep-alive reuse. The call is enqueued
     * through the Firebase Performance wrapper so its timing is recorded. An error while building
     * the request reports failure at once, without retry.
     */
    public void postBase64Data(String url, final String data,final ResponseCallback callback, final int retryCount,final Class clazz) {
        final MediaType mediaType = MediaType.parse("text/plain; charset=utf-8");
        LogUtil.d("请求data:" + data);

        try {
            RequestBody requestBody = RequestBody.create(mediaType, data);
            Request.Builder builder = new Request.Builder().url(url).post(requestBody);
            builder.header("Connection", "close");
            Request request = builder.build();
            Call call = client.newCall(request);
            FirebasePerfOkHttpClient.enqueue(call,new RetryCallback(this, clazz, callback, retryCount, url, data));
        } catch (Exception e) {
            e.printStackTrace();
            this.notifyFailure(callback);
        }
    }



    public void postJsonData(String url, String data,final ResponseCallback callback,Class clazz) {
        // A null result from the encoder stops the request and reports failure. With a budget of
        // 1, a failed send is tried once more, for two sends in all.
        String postData = Base64Util.compressAndEncode(data, true);
        if (postData == null) {
            LogUtil.e("Post data cannot be empty！");
            this.notifyFailure(callback);
            return;
        }

        LogUtil.d("请求url:" + url);
        LogUtil.d("请求json:" + data);

        this.postBase64Data(url, postData,callback,1,clazz);

    }

    /**
     * Both notify methods ignore a null callback and post to the UI thread, since OkHttp runs
     * enqueue callbacks on its own threads.
     */
    final void notifyFailure(final ResponseCallback callback) {
        if (callback == null) return;

        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                callback.onFailure();

            }
        });
    }


    final void notifySuccess(final Object object,final ResponseCallback callback) {
        if (callback == null) return;

        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                callback.onResponse(object);
            }
        });
    }



}

package com.dl.core.tool.http;

import android.annotation.SuppressLint;
import android.os.Build;

import c.e;
import c.l;
import c.m;
import c.s;
import c.u;
import c.v;
import c.y;
import c.z;

import com.dl.core.tool.util.Base64Util;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.ThreadUtils;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DLOkHttpTool {
    private v client;
    private static DLOkHttpTool instance = null;


    @SuppressLint("NewApi")
	private  DLOkHttpTool(){
        v.b_2 builder = new v.b_2()
                .a(15, TimeUnit.SECONDS);

        builder.c(true);
		builder.a(new m() {
            private final HashMap<s, List<l>> cookieStore = new HashMap<>();

            @Override
            public void a(s url, List<l> cookies) {
                cookieStore.put(url, cookies);
            }

            @Override
            public List<l> a(s url) {
                List<l> cookies = cookieStore.get(url);
                return cookies != null ? cookies : new ArrayList<l>();
            }
        });
        builder.c(true);

        /// 低于sdk 21的系统，开启Tls 1.2支持
        if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 21) {
            try {
                TlsHelper.enableTls12OnPreLollipop(builder);
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
		client = builder.a();
	}
	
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

    public void postBase64Data(String url, final String data,final ResponseCallback callback, final int retryCount,final Class clazz) {
        final u mediaType = u.b("text/plain; charset=utf-8");
        LogUtil.d("请求data:" + data);

        try {
            z requestBody = z.create(mediaType, data);
            y.a_2 builder = new y.a_2().b(url).a(requestBody);
            builder.b("Connection", "close");
            y request = builder.a();
            e call = client.a(request);
            FirebasePerfOkHttpClient.enqueue(call,new RetryCallback(this, clazz, callback, retryCount, url, data));
        } catch (Exception e) {
            e.printStackTrace();
            this.notifyFailure(callback);
        }
    }



    public void postJsonData(String url, String data,final ResponseCallback callback,Class clazz) {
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

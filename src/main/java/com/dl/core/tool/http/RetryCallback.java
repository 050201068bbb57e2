/*
 * Handles the reply to one enqueued request and chooses between success, a delayed resend and
 * failure, keeping the url, data and budget needed to resend.
 */
package com.dl.core.tool.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.dl.core.tool.util.Base64Util;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.ThreadUtils;

import java.io.IOException;

class RetryCallback implements Callback {

    final DLOkHttpTool tool;
    final ResponseCallback callback;
    final Class clazz;
    final int retryCount;
    final String url;
    final String data;

    RetryCallback(DLOkHttpTool tool, Class clazz, ResponseCallback callback, int retryCount, String url, String data){
        this.tool = tool;
        this.clazz = clazz;
        this.callback = callback;
        this.retryCount = retryCount;
        this.url = url;
        this.data = data;
    }

    /**
     * With retries left, the resend is posted after 3000 ms and RetryTask passes retryCount minus
     * 1. A budget of 1 therefore gives one resend, then failure.
     */
    private void retry(){
        if(retryCount>0){
            ThreadUtils.postDelayed(new RetryTask(this),3000);
        }else{
            this.tool.notifyFailure(callback);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.e(e.getMessage());
        this.retry();
    }

    @Override
    public void onResponse(Call call, Response response) {
        // A non-2xx reply fails at once without retry. A body that cannot be decoded, parsed or
        // verified is retried like a network error.
        if (response.isSuccessful()) {
            Object result = null;
            try {
                String responseJson = Base64Util.decodeAndUnCompress(response.body().byteStream(), true);
                LogUtil.d("responseJson：" + responseJson);
                result = DLGsonTool.getInstance().fromJson(responseJson,clazz);


            } catch (Exception e) {
                LogUtil.e("读取服务器返回的数据出错!");
                e.printStackTrace();
                this.retry();
                return;
            }

            this.tool.notifySuccess(result,callback);

        } else {
            this.tool.notifyFailure(callback);
            LogUtil.d("okhttp respone  is fail " + response.toString());
        }

    }
}

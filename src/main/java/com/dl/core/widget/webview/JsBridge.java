/*
 * Exposes three methods to page JavaScript: two close calls and a getter that returns game info as
 * JSON. Close work is posted to the UI thread, because JavaScript interface methods are called on
 * a WebView background thread.
 */
package com.dl.core.widget.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import com.dl.core.tool.entity.DLGameInfo;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.ThreadUtils;

public class JsBridge {

    private WebView webView;
    private CloseListener closeListener;

    public interface CloseListener {
        public void close();
    }

    public JsBridge(Activity activity, WebView webView, CloseListener closeListener) {
        this.webView = webView;
        this.closeListener = closeListener;
    }

    /**
     * close and closeWindow do the same work: on the UI thread the listener runs once and is
     * cleared, then the WebView is destroyed and cleared, so later calls do nothing.
     */
    @JavascriptInterface
    public void close() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (closeListener != null) {
                    closeListener.close();
                    closeListener = null;
                }
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }
            }
        });
    }

    @JavascriptInterface
    public void closeWindow() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (closeListener != null) {
                    closeListener.close();
                    closeListener = null;
                }
                if (webView != null) {
                    webView.destroy();
                    webView = null;
                }
            }
        });
    }

    @JavascriptInterface
    public String getBasicInfo() {
        // Serialises the DLGameInfo singleton with Gson on the calling bridge thread and returns
        // the string straight to the page.
        String jsonInfo = new Gson().toJson(DLGameInfo.getInstance());
        LogUtil.d(jsonInfo);
        return jsonInfo;
    }

}

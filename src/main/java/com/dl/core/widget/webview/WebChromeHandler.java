/*
 * Connects a WebView's chrome callbacks to a host Activity. Page progress drives the optional bar,
 * which is hidden once progress reaches 100. A file chooser request stores the page's callback and
 * launches the chooser intent. The host must forward its onActivityResult here so the chosen files
 * reach the page and the stored callback is cleared.
 */
package com.dl.core.widget.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the page's loading progress in the given bar, and starts the file chooser a page asks for;
 * its result comes back through onActivityResult.
 */
public class WebChromeHandler extends WebChromeClient {

    /**
     * Request code that ties the chooser's result back to this handler in onActivityResult.
     */
    private static final int REQUEST_FILE_CHOOSER = 0x1F0;

    private final Activity activity;
    private final ProgressBar progressBar;
    private ValueCallback<Uri[]> filePathCallback;

    public WebChromeHandler(Activity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        // If an earlier request is still pending, it receives a null answer first, so it ends
        // before its callback is replaced.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
            return true;
        } catch (Exception e) {
            filePathCallback = null;
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, intent));
        filePathCallback = null;
    }
}

/*
 * Builds a full-screen dialog whose content is a vertical layout: a title line above a
 * DLWebViewLayout that takes the remaining height. The url is loaded as soon as the dialog is
 * built. The dialog's window and the content layout reach the web view through a WindowProvider.
 * The Runnable handed to the web view, like the CloseListener's close, dismisses the dialog.
 */
package com.dl.core.widget.webview;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dl.core.tool.util.ResourceUtil;

/**
 * Full-screen dialog with a title and a DLWebViewLayout that loads the url. The page's close call
 * (through JsBridge) and the close button both dismiss it.
 */
public class WebDialog extends Dialog implements JsBridge.CloseListener {

    private final DLWebViewLayout webViewLayout;

    public WebDialog(Activity activity, String title, String url) {
        // The style is found by name. If it is absent the id is 0, and Dialog then uses its
        // default dialog theme.
        super(activity, ResourceUtil.findStyleIdByName("dlFullScreenDialogStyle"));
        final LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        content.addView(titleView);
        webViewLayout = new DLWebViewLayout(activity, new DLWebViewLayout.CustomizeWebView.WindowProvider() {
            @Override
            public Window setupWindow() {
                return getWindow();
            }

            @Override
            public ViewGroup setupMovableView() {
                return content;
            }
        }, new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
        // A height of 0 with weight 1 lets the web view fill all the space under the title.
        content.addView(webViewLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);
        webViewLayout.getCustomizeWebView().loadUrl(url);
    }

    public DLWebViewLayout.CustomizeWebView getWebView() {
        return webViewLayout.getCustomizeWebView();
    }

    public void addJavascriptInterface(JsBridge jsBridge) {
        getWebView().addJavascriptInterface(jsBridge);
    }

    @Override
    public void close() {
        dismiss();
    }
}

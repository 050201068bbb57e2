/*
 * Hosts a WebView in a full-size FrameLayout. The layout holds a configured CustomizeWebView at
 * index 0, a thin horizontal progress bar over it that is handed to the chrome handler, and an
 * optional top-right close button that runs the caller's Runnable. CustomizeWebView enables
 * JavaScript and DOM storage, picks a cache mode and tags the user agent. It keeps same-host https
 * links inside itself, sends every other link to an external activity, and turns load errors into
 * either a listener decision or a network dialog. When attached, it asks its WindowProvider for a
 * window and a movable view and passes them to SoftInputAdjuster. The current activity's soft
 * input mode is switched to resize when the view is built and reset to the theme default on
 * detach.
 */
package com.dl.core.widget.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.dl.core.tool.util.ActivityTracker;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.NetworkUtil;
import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.tool.util.ScreenTool;
import com.dl.core.widget.BaseDialog;
import com.dl.core.widget.ViewDialog;

import java.util.Map;

/**
 * Custom component for webview
 */
public class DLWebViewLayout extends FrameLayout {

    /**
     * Created in the constructor and returned by getCustomizeWebView; it is added at child index 0
     * so it draws beneath the progress bar and the close button.
     */
    private CustomizeWebView webView;

    /**
     * Read by CustomizeWebView.initChromeClient and passed to WebChromeHandler, so it must already
     * exist when the web view is constructed; that is why the layout constructor builds it first.
     */
    private ProgressBar progressBar;

    /**
     * WebView with preset settings, error handling and keyboard-aware layout adjustment.
     */
    public static class CustomizeWebView extends WebView {

        /**
         * Window and movableView for input
         */
        private Window window;
        /**
         * Stays null until onAttachedToWindow fetches it from windowProvider; initSoftInputMode
         * passes whatever is here, possibly null, to SoftInputAdjuster.
         */
        private ViewGroup movableView;
        /**
         * Set only by the constructor that takes the layout; the attribute-set constructors leave
         * it null, so no window or movable view is fetched for them.
         */
        private WindowProvider windowProvider;

        /**
         * Name under which the JavaScript interface is registered
         */
        public static final String interfaceName = "lyWebApi";

        public interface WindowProvider {

            /**
             * Provides the window whose navigation bar is hidden while adjusting for the keyboard.
             */
            Window setupWindow();

            /**
             * Provides the view that is moved above the keyboard when it pops up.
             */
            ViewGroup setupMovableView();

        }

        /**
         * Owning layout, used only to reach its progressBar; it is null for the attribute-set
         * constructors, and then the chrome handler gets a null bar.
         */
        private DLWebViewLayout layout;

        /**
         * Switches the current activity's window to adjust-resize, so the visible frame shrinks
         * when the keyboard opens; SoftInputAdjuster measures that frame, and
         * DLWebViewLayout.onDetachedFromWindow undoes the change. If no activity is current, the
         * mode is left as it is.
         */
        protected CustomizeWebView(Context context, DLWebViewLayout layout, WindowProvider windowProvider) {
            super(context);
            this.windowProvider = windowProvider;
            this.layout = layout;
            if (ActivityTracker.getCurrentAct() != null) {
                LogUtil.d("设置键盘输入模式为：SOFT_INPUT_ADJUST_RESIZE");
                ActivityTracker.getCurrentAct().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
            configureSettings();
            initChromeClient();
        }

        public void setMovableView(ViewGroup movableView) {
            this.movableView = movableView;
        }

        /**
         * Assigned in initChromeClient by every constructor and kept so onActivityResult can
         * forward results to it.
         */
        WebChromeHandler chromeClient;

        /**
         * Registers the bridge under interfaceName, so page scripts reach it as a global object
         * with that name.
         */
        @SuppressLint("AddJavascriptInterface")
        public void addJavascriptInterface(JsBridge jsBridge) {
            addJavascriptInterface(jsBridge, interfaceName);
        }

        /**
         * Runs the script through the javascript: URL scheme via loadUrl; no return value comes
         * back to the caller.
         */
        public void executeJavascript(String script) {
            loadUrl("javascript:" + script);
        }

        @Override
        public void loadData(String data, String mimeType, String encoding) {
            super.loadData(data, mimeType, encoding);
        }

        @Override
        public void loadUrl(String url) {
            super.loadUrl(url);
        }

        /**
         * The hosting activity must call this from its own onActivityResult for the chrome handler
         * to receive results.
         */
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (chromeClient != null)
                chromeClient.onActivityResult(requestCode, resultCode, intent);
        }

        /**
         * Runs on each attach: the focus request lets the page take keyboard input, and the window
         * and movable view are fetched here rather than in the constructor, so each attach builds
         * a new SoftInputAdjuster from them.
         */
        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            requestFocus(View.FOCUS_DOWN);
            if (windowProvider != null) {
                window = windowProvider.setupWindow();
                setMovableView(windowProvider.setupMovableView());
            }
            initSoftInputMode();
        }

        /**
         * Optional; when it is null, every main load error shows the network dialog.
         */
        private NetWorkErrorHandler networkErrorListener;

        public void setNetWorkUnavailableListener(NetWorkErrorHandler listener) {
            networkErrorListener = listener;
        }

        /**
         * Lets the host decide how load errors are handled: handleNetWorkError returns 1001 to
         * load getErrorPage(), 1002 to do nothing, and any other value to show the network dialog,
         * whose OK button calls onNetWorkDialogClose.
         */
        public interface NetWorkErrorHandler {

            public void onNetWorkDialogClose();

            public String getErrorPage();

            public int handleNetWorkError();
        }

        /**
         * Called from DefaultWebViewClient.onPageFinished each time a page finishes, including an
         * error page loaded through the 1001 branch.
         */
        private BaseDialog.OnPageFinishedListener pageFinishedListener;

        public void setOnPageFinishedListener(BaseDialog.OnPageFinishedListener listener) {
            pageFinishedListener = listener;
        }

        /**
         * Installed by configureSettings; it decides navigation and error handling for this view.
         */
        private class DefaultWebViewClient extends WebViewClient {

            @Override
            public void onLoadResource(WebView view, final String url) {
                super.onLoadResource(view, url);                
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageFinishedListener != null) {
                    pageFinishedListener.onPageFinished();
                }                
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                super.onPageStarted(view, url, icon);                
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("url:" + url);
                // Empty URLs return false and are left to the WebView's default handling.
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                // Only https links on the open page's own host load here, next to the native
                // bridge; every other link opens outside the app.
                if (!url.startsWith("https:") || !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
                    try {
                        // The browsable category and the cleared component and selector limit the
                        // intent to activities that accept links from a browser. If no activity
                        // handles it, or no activity is current, the exception is logged and the
                        // link is dropped.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        ActivityTracker.getCurrentAct().startActivity(intent);
                    } catch (Exception e) {
                        LogUtil.e(e.getLocalizedMessage());
                    }
                } else {
                    // A same-host https link loads in place, so the page keeps the registered
                    // bridge.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.e("webview onReceivedError errorCode：" + errorCode
                        + " description:" + description
                        + " failingUrl:" + failingUrl);
                
                if (networkErrorListener == null) {
                    showNetworkUnavailableDialog();
                } else {
                    int errorHandle = networkErrorListener.handleNetWorkError();
                    ResourceUtil.getAppLocale(ActivityTracker.getApplicationCtx());
                    switch (errorHandle) {
                        // load the listener's error page
                        case 1001:
                            String errorPage = networkErrorListener.getErrorPage();
                            // An empty error page leaves the failed page on screen and shows no
                            // dialog.
                            if (!TextUtils.isEmpty(errorPage))
                                loadUrl(errorPage);
                            break;
                        // handled by the listener, nothing to show
                        case 1002:
                            break;
                        default:
                            showNetworkUnavailableDialog();
                            break;
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);                
            }
        }

        /**
         * Casts the view's context to Activity, so the view must be created with an Activity
         * context or a ClassCastException is thrown.
         */
        @SuppressLint("SetJavaScriptEnabled")
        private void initChromeClient() {
            chromeClient = new WebChromeHandler((Activity) getContext(), layout == null ? null : layout.progressBar);
            setWebChromeClient(chromeClient);
            getSettings().setJavaScriptEnabled(true);
        }

        /**
         * The cache mode is chosen once, at construction: with a connection pages load normally,
         * and without one cached copies are used even when stale. Wide viewport, overview mode and
         * zoom are all off, so the page is laid out at the view's width and cannot be scaled. A
         * suffix is appended to the platform user agent.
         */
        private void configureSettings() {
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            setWebViewClient(new DefaultWebViewClient());
            setVerticalScrollbarOverlay(true);
            if (NetworkUtil.isNetworkAvailable(ActivityTracker.getCurrentAct())) {
                getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            getSettings().setJavaScriptEnabled(true);
            getSettings().setDomStorageEnabled(true);
            getSettings().setUserAgentString(getSettings().getUserAgentString() + " MLyBrowser/2.0");
            getSettings().setUseWideViewPort(false);
            getSettings().setLoadWithOverviewMode(false);
            getSettings().setBuiltInZoomControls(false);
            getSettings().setSupportZoom(false);
        }

        /**
         * Shows a one-button dialog on the current activity, using the text from the string
         * resource tips_network_unavailable or an English fallback when that is missing. Only OK
         * notifies the listener; the negative callback does nothing.
         */
        private void showNetworkUnavailableDialog() {
            String tip = ResourceUtil.findStringByName("tips_network_unavailable");
            ViewDialog.newInstance(TextUtils.isEmpty(tip) ? "network is unavailable！" : tip,
                    "OK",
                    null,
                    new BaseDialog.DialogListener() {

                        @Override
                        public void onDialogPositiveClick(DialogInterface dialog) {
                            if (networkErrorListener != null) {
                                networkErrorListener.onNetWorkDialogClose();
                            }
                        }

                        @Override
                        public void onDialogNegativeClick(DialogInterface dialog) {
                            
                        }
                    }).showDialog(ActivityTracker.getCurrentAct());
        }

        @Override
        public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
            super.loadUrl(url, additionalHttpHeaders);
        }


        /**
         * 支持css在键盘弹出时，正确调整用户底部按钮的位置
         */
        private void initSoftInputMode() {
            new SoftInputAdjuster(window, movableView, this).init();
        }

        /**
         * Constructors used when the view is inflated from XML. They have no layout and no
         * WindowProvider, so the chrome handler gets no progress bar, nothing is fetched on
         * attach, and the activity's soft input mode is left unchanged.
         */
        @SuppressLint("NewApi")
        public CustomizeWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
            configureSettings();
            initChromeClient();
        }

        public CustomizeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            configureSettings();
            initChromeClient();
        }

        public CustomizeWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
            configureSettings();
            initChromeClient();
        }


    }

    public DLWebViewLayout(@NonNull Context context, CustomizeWebView.WindowProvider provider, final Runnable webViewClosed) {
        super(context);
        // GONE children are still measured, so the hidden progress bar's size is taken into
        // account.
        setMeasureAllChildren(true);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        Drawable drawable = ResourceUtil.findDrawableByName("progressbar_ct");
        // The replacement drawable takes the default bounds so it draws in the same area; the
        // named drawable must exist, because its result is used without a null check.
        drawable.setBounds(progressBar.getProgressDrawable().getBounds());
        progressBar.setProgressDrawable(drawable);
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenTool.getInstance(context).getVerticalPX(12)));
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        addView(progressBar);

        // Built after the progress bar because this constructor reads layout.progressBar through
        // initChromeClient.
        webView = new CustomizeWebView(context, this, provider);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(webView, 0);

        if (webViewClosed != null) {

            ImageButton closeButton = new ImageButton(context);
            // A 30-unit padding on each side of a 112-unit square leaves 52 units for the icon;
            // ScreenTool converts the units to pixels.
            int paddingHorizontal = ScreenTool.getInstance(context).getHorizontalPX(30);
            int paddingVertical = ScreenTool.getInstance(context).getVerticalPX(30);
            closeButton.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            closeButton.setImageDrawable(ResourceUtil.findDrawableByName("close_btn_selector"));
            closeButton.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenTool.getInstance(context).getHorizontalPX(112), ScreenTool.getInstance(context).getVerticalPX(112));
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            closeButton.setLayoutParams(layoutParams);
            addView(closeButton);

            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    webViewClosed.run();
                }
            });
        }
    }

    /**
     * Get the webview
     */
    public CustomizeWebView getCustomizeWebView() {
        return webView;
    }

    /**
     * Reads the windowSoftInputMode attribute from the current activity's theme and applies it,
     * undoing the adjust-resize set by the web view's constructor. It acts on whichever activity
     * is current at detach time.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (ActivityTracker.getCurrentAct() != null) {
            LogUtil.d("恢复键盘输入模式成主题默认模式");
            TypedValue typedValue = new TypedValue();
            ActivityTracker.getCurrentAct().getTheme().resolveAttribute(android.R.attr.windowSoftInputMode, typedValue, true);
            ActivityTracker.getCurrentAct().getWindow().setSoftInputMode(typedValue.data);
        }
    }
}

/*
 * Keeps a web view's bottom content above the soft keyboard by watching the window's visible
 * height. init saves the view's original layout height and, on each global layout and each touch,
 * schedules adjustForKeyboard after a short delay. When the visible frame falls short of the root
 * view by more than a quarter, the web view is shrunk to the visible height and the movable view,
 * if there is one, is moved to sit on the keyboard. Otherwise restoreLayout puts back the original
 * height and offsets. It also pads the parent for a display cutout.
 */
package com.dl.core.widget.webview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.ScreenTool;

public class SoftInputAdjuster {

    /**
     * The last visible height that was acted on; adjustment only happens when it changes, starting
     * from 0.
     */
    private int previousUsableHeight;
    private boolean keyboardShown;
    /**
     * Stays -1 until the first adjustment records the launcher orientation; heights are only
     * adjusted while the current orientation matches it, and a mismatch re-reads fullHeight.
     */
    private int orientation = -1;

    private Window window;
    private ViewGroup.LayoutParams layoutParams;
    private DLWebViewLayout.CustomizeWebView webView;
    private ViewGroup movableView;
    private Context context;


    public SoftInputAdjuster(Window window, ViewGroup movableView, DLWebViewLayout.CustomizeWebView webView) {
        this.window = window;
        this.movableView = movableView;
        this.webView = webView;
        context = webView.getContext();
    }

    // Refresh
    private void refreshLayout() {
        webView.requestLayout();
        webView.invalidate();
        if (webView.getParent() != null)
            webView.getParent().requestLayout();

        if (movableView != null) {
            movableView.requestLayout();
            movableView.invalidate();
            if (movableView.getParent() != null)
                movableView.getParent().requestLayout();
        }
    }

    /**
     * The web view's layout height captured in init and restored when the keyboard hides.
     */
    int originalHeight;

    /**
     * Does nothing unless a keyboard adjustment is in effect, so repeated calls with no keyboard
     * leave the layout alone; clearing fullHeight makes the next adjustment measure the view
     * again.
     */
    private void restoreLayout() {
        if (!keyboardShown) {
            return;
        }
        keyboardShown = false;

        if (movableView != null) {
            movableView.setTranslationY(0);
            webView.setTranslationY(0);
        }

        layoutParams.height = originalHeight;

        if (window != null) {
            ScreenTool.getInstance(webView.getContext()).hideNavigationBar(window);
        }
        fullHeight = 0;
        refreshLayout();
    }

    /**
     * The web view's height without the keyboard, measured lazily; 0 means it has not been
     * measured yet.
     */
    int fullHeight;

    private void adjustForKeyboard() {
        int currentOrientation = ScreenTool.getInstance(context).getLauncherOrientation(context);
        if (orientation == -1) {
            orientation = currentOrientation;
        }
        if (fullHeight == 0 || (orientation != currentOrientation)) {
            fullHeight = webView.getHeight();
            if (window != null) {
                ScreenTool.getInstance(webView.getContext()).hideNavigationBar(window);
            }
        }
        int usableHeightNow = getUsableHeight();
        LogUtil.d("usableHeightNow:" + usableHeightNow);
        LogUtil.d("usableHeightPrevious:" + previousUsableHeight);
        // Example: a root height of 1920 and a visible frame of 1100 give a difference of 820,
        // which is over 1920/4 = 480, so the keyboard counts as shown and the layout height
        // becomes 1100 if fullHeight is at least that. A difference of 480 or less restores the
        // layout.
        if (usableHeightNow != previousUsableHeight && orientation == currentOrientation) {
            int heightDifference = webView.getRootView().getHeight() - usableHeightNow;
            if (heightDifference > (webView.getRootView().getHeight() / 4)) {
                // keyboard probably just became visible
                if (movableView != null) {
                    // Places the movable view's bottom edge at the bottom of the visible frame,
                    // just above the keyboard.
                    movableView.setY(usableHeightNow - movableView.getHeight());
                    if (usableHeightNow < fullHeight) {
                        webView.setY(fullHeight - usableHeightNow);
                        layoutParams.height = usableHeightNow;
                    } else {
                        webView.setTranslationY(0);
                        layoutParams.height = fullHeight;
                    }
                } else {
                    layoutParams.height = usableHeightNow <= fullHeight ? usableHeightNow : fullHeight;
                }

                keyboardShown = true;
                refreshLayout();
            } else {
                restoreLayout();
            }
            previousUsableHeight = usableHeightNow;
            orientation = currentOrientation;
        }

        // Cutout padding is applied on every call, whether or not the height changed: both sides
        // get the notch height in landscape, and only the top gets it in portrait.
        if (ScreenTool.getInstance(context).isUseCutout() && ScreenTool.getInstance(context).isHasCutout()) {
            int padding = ScreenTool.getInstance(context).getNotchHeight();
            if (ScreenTool.getInstance(context).isLandscape(context)) {
                if (webView.getWidth() + padding > ScreenTool.getInstance(context).getScreenWidth()) {
                    ((ViewGroup) webView.getParent()).setPadding(padding, 0, padding, 0);
                }
            } else {
                if (webView.getHeight() + padding > ScreenTool.getInstance(context).getScreenWidth())
                    ((ViewGroup) webView.getParent()).setPadding(0, padding, 0, 0);
            }
        }

    }

    /**
     * Must run once the web view has layout params, because this object is read here and changed
     * in place later; onAttachedToWindow calls it.
     */
    public void init() {
        layoutParams = webView.getLayoutParams();
        originalHeight = layoutParams.height;

        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {

                // The delay lets the keyboard and the relayout settle before measuring; each event
                // posts its own callback, so several may run in a row.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustForKeyboard();
                    }
                }, 100);
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adjustForKeyboard();
                    }
                }, 200);
                // Returning false leaves the touch event to the WebView.
                return false;
            }
        });
    }

    /**
     * Height of the window's visible frame, which shrinks under adjust-resize when the keyboard
     * covers part of the window.
     */
    private int getUsableHeight() {
        Rect visibleFrame = new Rect();
        webView.getRootView().getWindowVisibleDisplayFrame(visibleFrame);
        return (visibleFrame.bottom - visibleFrame.top);
    }

}

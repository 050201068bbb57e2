/*
 * Process-wide loading indicator, with a DLLoadingView inside a full-screen popup from
 * PopupHelper. The current LoadingDialog and its popup sit in static fields. showDialog hides the
 * one shown before, builds a new one and shows it, and hiddenDialog closes it on the UI thread.
 * When the popup truly dismisses, the view is stopped and the caller's DismissListener is called.
 */
package com.dl.core.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.dl.core.app.LaunchActivity;
import com.dl.core.tool.util.ThreadUtils;

public class LoadingDialog {

    /**
     * Assigning the static dialog here means building any LoadingDialog replaces the popup that
     * isShowing and setTouchOutsideDismissable act on.
     */
    public LoadingDialog(Context context) {
        loadingView = new DLLoadingView(context);
        dialog = PopupHelper.newInstance(context, loadingView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.setTouchOutsideDismissable(false);
        // onDismiss runs when the popup window is really dismissed, and onRequestDismiss runs
        // first each time the popup's dismiss() is called.
        dialog.setOnCustomDismissListener(new PopupHelper.CustomPopupWindow.CustomDismissListener() {
            @Override
            public void onDismiss() {
                if (loadingView != null) {
                    loadingView.onDestroy();
                }
                if (listener != null) {
                    listener.onDismiss();
                }
            }

            @Override
            public void onRequestDismiss() {
                //仅在允许点击外部关闭时才强制关闭
                if (dialog != null && dialog.isOutsideTouchable()) {
                    dialog.forceDismiss();
                }
            }
        });
    }

    private static volatile LoadingDialog instance;
    private DLLoadingView loadingView;
    private static PopupHelper.CustomPopupWindow dialog;
    private DismissListener listener;

    /**
     * Runs on the UI thread on the popup shown at the call. forceDismiss also flags the popup so
     * it can never be shown again. A popup that a later showDialog has built meanwhile stays.
     */
    public static void hiddenDialog() {
        // The current instance and popup are captured now, so the posted task closes the popup
        // shown at the time of the call even if showDialog runs in between.
        final LoadingDialog hidden = instance;
        final PopupHelper.CustomPopupWindow popup = dialog;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hidden != null && popup != null) {
                    try {
                        popup.forceDismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (dialog == popup) {
                    instance = null;
                    dialog = null;
                }
            }
        });

    }

    /**
     * False when no popup exists or it is not on screen, for example while show() is still waiting
     * for a window token.
     */
    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void setTouchOutsideDismissable(boolean touchOutsideDismissable) {
        if (dialog != null) {
            dialog.setTouchOutsideDismissable(touchOutsideDismissable);
        }

    }

    /**
     * The new popup is shown through PopupHelper's show, which waits for the decor view's window
     * token. Exceptions are printed and ignored, so the caller gets no error.
     */
    public static void showDialog(Activity activity, String message, LoadingDialog.DismissListener listener) {
        try {
            hiddenDialog();
            instance = new LoadingDialog(activity);
            instance.listener = listener;

            instance.loadingView.setContentText(message);
            if (activity instanceof FragmentActivity || activity instanceof LaunchActivity) {
                setTouchOutsideDismissable(false);
            } else {
                setTouchOutsideDismissable(false);
            }
            dialog.show(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface DismissListener {
        void onDismiss();
    }
}

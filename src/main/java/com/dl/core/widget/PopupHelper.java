/*
 * Builds PopupWindows around a given view and adds dismiss handling to them. setupPopup makes a
 * non-focusable, touchable window and hooks the content view so that the back key, or a touch
 * while the window is focusable, asks for a dismiss. CustomPopupWindow splits dismissal into a
 * request, reported to the listener first and held back while the input method is active, and
 * forceDismiss, which always closes and blocks any later showAtLocation.
 */
package com.dl.core.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.dl.core.tool.util.ThreadUtils;

public class PopupHelper {


    /**
     * Callers normally use newInstance, which keeps only the popup and drops the helper.
     */
    public PopupHelper(Context context, View view, int width, int height) {
        setupPopup(context, view, width, height);
    }

    /**
     * 新建一个自定义popup
     *
     * @param context 上下文环境
     * @param view    引用视图
     * @param width   宽度
     * @param height  高度
     * @return 自定义popup
     */
    public static CustomPopupWindow newInstance(Context context, View view, int width, int height) {
        PopupHelper helper = new PopupHelper(context, view, width, height);
        return helper.popup;
    }

    private CustomPopupWindow popup;

    /**
     * 构造一个自定义popup windows
     *
     * @param context
     * @param view
     */
    private void setupPopup(Context context, View view, int width, int height) {
        // Starts non-focusable; setTouchOutsideDismissable changes focus and outside touch
        // together later.
        popup = new CustomPopupWindow(context, view, width, height, false);
        popup.setTouchable(true);

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back goes through the overridden dismiss, so the listener's onRequestDismiss
                // runs and the input-method check applies.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popup.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the content view dismisses only while the popup is showing and
                // focusable; otherwise it returns false, so the view handles the touch as usual.
                if (popup != null && popup.isShowing() && popup.isFocusable()) {
                    popup.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 自定义popup windows
     */
    public static class CustomPopupWindow extends PopupWindow {
        private CustomDismissListener dismissListener;
        private Context context;
        /**
         * Set only by forceDismiss and never reset. After that, showAtLocation ignores every show
         * on this window.
         */
        private boolean forceDismissed;

        public CustomPopupWindow(Context context, View view, int width, int height, boolean focusable) {
            super(view, width, height, focusable);
            this.context = context;
        }

        /**
         * 设置触碰可点击属性
         *
         * @param touchOutsideDismissable 是否点击，true为 任意地方点击dismiss
         */
        public void setTouchOutsideDismissable(boolean touchOutsideDismissable) {
            setFocusable(touchOutsideDismissable);
            setOutsideTouchable(touchOutsideDismissable);
        }


        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            // A second show of a window already on screen is ignored, as is any show after
            // forceDismiss.
            if (!isShowing() && !forceDismissed) {
                super.showAtLocation(parent, gravity, x, y);
            }
        }


        @Override
        public void showAsDropDown(View anchor) {
            showAsDropDown(anchor, 0, 0);
        }

        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff) {
            super.showAsDropDown(anchor, xoff, yoff);

        }

        /**
         * 显示自定义popup windows
         *
         * @param activity
         */
        public void show(final Activity activity) {
            // A null activity is ignored. The show itself is posted to the UI thread and placed at
            // the center of the decor view.
            if (activity == null) {
                return;
            }
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The decor view has no window token until it is attached, and showing before
                    // then fails. Retries every 20 ms until the activity finishes.
                    if (activity.getWindow().getDecorView().getWindowToken() == null) {
                        if (!activity.isFinishing()) {
                            ThreadUtils.postDelayed(this, 20);
                        }
                    } else {
                        showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    }

                }
            });

        }

        /**
         * 关闭自定义popup windows
         */
        @Override
        public void dismiss() {
            // The listener is told before any dismissal, and it may close the window itself, as
            // LoadingDialog does with forceDismiss.
            if (dismissListener != null) {
                dismissListener.onRequestDismiss();
            }

            // The window is dismissed here only when the input method manager reports that it is
            // not active; otherwise it stays, and update() still runs.
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (!im.isActive()) {
                super.dismiss();
            }
            update();
        }

        /**
         * Skips the request callback and the input-method check, and sets the flag first, so
         * nothing can show the window again. super.dismiss still fires the OnDismissListener, and
         * exceptions from it are printed and ignored.
         */
        public void forceDismiss() {
            try {
                forceDismissed = true;
                super.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * 获取子视图
         *
         * @param id 视图id
         * @return 子视图
         */
        public View getChildView(int id) {
            return getContentView().findViewById(id);
        }

        /**
         * 判断当前popup是否显示
         *
         * @return 是否显示
         */
        public boolean isShown() {
            // Reflects whether the content view is shown in its hierarchy, not whether the window
            // is open; isShowing answers that.
            return getContentView().isShown();
        }

        /**
         * 弹窗关闭回调
         */
        public interface CustomDismissListener extends OnDismissListener {
            public void onRequestDismiss();
        }

        /**
         * One object is stored for the request callback and also registered as the window's real
         * dismiss listener.
         */
        public void setOnCustomDismissListener(CustomDismissListener listener) {
            dismissListener = listener;
            super.setOnDismissListener(listener);
        }
    }

}

/*
 * Shows a centered toast with a custom view on the UI thread: a white, scaled-size TextView on a
 * rounded-rectangle background. The long and short helpers only pick the duration for showToast.
 */
package com.dl.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.tool.util.ScreenTool;
import com.dl.core.tool.util.ThreadUtils;

/**
 * 更加美观的Toast封装类
 */
public class ToastUtil {

    public static void showLongTimeToast(final Context context, final CharSequence text) {
        showToast(context, text, Toast.LENGTH_LONG);
    }

    public static void showShortTimeToast(final Context context, final CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Posted to the UI thread, so it can be called from any thread. A new Toast and TextView are
     * built each call, with sizes scaled through ScreenTool.
     */
    public static void showToast(final Context context, final CharSequence text, final int duration) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(context);
                TextView textView = new TextView(context);

                // 设置TextView的背景
                textView.setBackgroundDrawable(ResourceUtil.findDrawableByName("progress_loading_bg_rectangle"));

                // 设置TextView的宽高
                textView.setMinimumWidth(ScreenTool.getInstance(context).getHorizontalPX(360));
                textView.setMinimumHeight(ScreenTool.getInstance(context).getHorizontalPX(120));

                // 设置TextView上的文字显示
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenTool.countTextSize(context, 48));
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                int newPadding = ScreenTool.getInstance(context).getHorizontalPX(30);
                // The scaled padding is added on top of the padding the TextView already has, on
                // every side.
                textView.setPadding(textView.getPaddingLeft() + newPadding, textView.getPaddingTop() + newPadding,
                        textView.getPaddingRight() + newPadding, textView.getPaddingBottom() + newPadding);

                toast.setView(textView);
                toast.setGravity(Gravity.CENTER, 0, 0);

                toast.setDuration(duration);
                // A plain String is parsed as HTML, so tags such as bold render. Any other
                // CharSequence, such as an already styled Spanned, is shown unchanged.
                if (text instanceof String) {
                    textView.setText(Html.fromHtml((String) text));
                } else {
                    textView.setText(text);
                }
                toast.show();
            }
        });
    }
}

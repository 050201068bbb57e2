/*
 * Loading overlay that fills its parent and centers a rounded box holding a spinning indicator and
 * an optional white label. setContentText must be called after construction: it sets the box's
 * padding and background and decides whether the label shows.
 */
package com.dl.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.tool.util.ScreenTool;

/**
 * Only a Context constructor exists, so the view is built in code and not inflated from XML.
 */
public class DLLoadingView extends LinearLayout {


    public DLLoadingView(Context context) {
        super(context);
        initViews();
    }

    private TextView contentText;
    private ProgressBar progressBar;
    private LinearLayout container;

    /**
     * The container holds the spinner and then the text side by side. All sizes go through
     * ScreenTool, so they scale with the screen width.
     */
    private void initViews() {
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(HORIZONTAL);
        // MATCH_PARENT on both sides, so the overlay covers its parent and the center gravity puts
        // the container in the middle.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);

        container = new LinearLayout(getContext());
        container.setOrientation(HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        addView(container);

        //设置菊花
        progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        progressBar.setIndeterminateDrawable(ResourceUtil.findDrawableByName("progress_loading_selector"));
        // The spinner is square, with the same scaled value for width and height.
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ScreenTool.getInstance(getContext()).getHorizontalPX(110),
                ScreenTool.getInstance(getContext()).getHorizontalPX(110));
        progressBar.setLayoutParams(progressParams);
        container.addView(progressBar);


        //设置文字
        contentText = new TextView(getContext());
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenTool.countTextSize(getContext(), 48));
        contentText.setGravity(Gravity.CENTER);
        contentText.setTextColor(Color.WHITE);
        contentText.setIncludeFontPadding(false);
        contentText.setPadding(0, 0, 0, 0);
        // The left margin keeps the text apart from the spinner; a hidden label takes no space.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(ScreenTool.getInstance(getContext()).getHorizontalPX(20),
                0, 0, 0);
        contentText.setLayoutParams(params);
        container.addView(contentText);
    }

    /**
     * Stops any animation on the spinner and drops the reference. After this the view should not
     * be reused, because setContentText still expects the container and the label.
     */
    public void onDestroy() {
        try {
            if (progressBar != null) {
                progressBar.clearAnimation();
                progressBar = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Null or empty content gives a compact circular box with the spinner only and 8 scaled units
     * of padding. Any other text gives a rectangular box with 20 scaled units of padding and shows
     * the text.
     */
    public void setContentText(String content) {
        if (TextUtils.isEmpty(content)) {
            int padding = ScreenTool.getInstance(getContext()).getHorizontalPX(8);
            container.setPadding(padding, padding, padding, padding);
            container.setBackgroundDrawable(ResourceUtil.findDrawableByName("progress_loading_bg_circular"));
            contentText.setVisibility(LinearLayout.GONE);
        } else {
            int padding = ScreenTool.getInstance(getContext()).getHorizontalPX(20);
            container.setPadding(padding, padding, padding, padding);
            container.setBackgroundDrawable(ResourceUtil.findDrawableByName("progress_loading_bg_rectangle"));
            contentText.setVisibility(LinearLayout.VISIBLE);
            contentText.setText(content);
        }

    }
}

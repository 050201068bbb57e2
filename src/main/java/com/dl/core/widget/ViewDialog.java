/*
 * AlertDialog form of BaseDialog, with tips and button texts and a caller-set content view. A
 * single instance is kept in a static field, and showDialog closes the one shown before it.
 */
package com.dl.core.widget;

import android.app.Activity;
import android.view.View;

public class ViewDialog extends BaseDialog {
    /**
     * The dialog last shown through showDialog, or null after hiddenDialog.
     */
    private static volatile ViewDialog instance;
    private View view;

    /**
     * The dismiss is posted to the UI thread, while the reference is cleared at once.
     */
    public static void hiddenDialog() {
        if (instance != null) {
            instance.dismissDialog();
        }
        instance = null;
    }

    public static ViewDialog newInstance(String tips, String positiveText, String negativeText, DialogListener listener) {
        ViewDialog fragment = new ViewDialog();
        fragment.setData(tips, positiveText, negativeText, listener);
        return fragment;
    }

    /**
     * Exceptions are printed and ignored, so a failed show leaves instance pointing at a dialog
     * that may never appear.
     */
    public static void showDialog(Activity activity, String tips, String positiveText, String negativeText, DialogListener listener) {
        try {
            hiddenDialog();
            instance = ViewDialog.newInstance(tips, positiveText, negativeText, listener);
            instance.showDialog(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be set before the fragment builds its view; createView returns it, and a null view adds
     * no custom content.
     */
    public void setView(View view) {
        this.view = view;
    }


    @Override
    protected String getDialogTag() {
        return ViewDialog.class.getSimpleName();
    }


    @Override
    protected View createView(Activity act) {
        return view;
    }

    /**
     * Runs from the base constructor, so the dialog is built as an AlertDialog from tips and
     * button texts.
     */
    @Override
    protected void initDialog() {
        setTransparent(false);
    }
}

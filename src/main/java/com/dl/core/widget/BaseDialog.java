/*
 * Shows a pop-up dialog as a fragment, built either as a full-screen, see-through Dialog around a
 * view from the subclass, or as an AlertDialog made from the title, tips and button texts.
 * Subclasses give the tag, the content view and initDialog, which the constructor runs before
 * anything else. The texts and the DialogListener are kept across fragment re-creation through
 * saveArguments and restoreArguments. Showing and dismissing are posted to the UI thread. Button
 * clicks and cancels first ask for a dismiss, then pass the event on to the DialogListener.
 */
package com.dl.core.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dl.core.tool.util.ActivityTracker;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.tool.util.ScreenTool;
import com.dl.core.tool.util.ThreadUtils;
import com.dl.core.widget.webview.JsBridge;

/**
 * 弹出对话框
 *
 */
public abstract class BaseDialog extends DialogFragment implements
        DialogInterface.OnClickListener, JsBridge.CloseListener {

    /**
     * Message text, read as HTML by createDialog; restoreArguments turns null or empty into "".
     */
    protected String tips;
    /**
     * Starts true; a subclass calls setTransparent in initDialog, which runs from the constructor,
     * so the value is set before onCreateDialog reads it.
     */
    private boolean transparent = true;
    private String title;
    private String positiveText;
    private String negativeText;
    /**
     * Set by onCreateDialog and cleared by dismissDialog; getDialog and getWindow read it first.
     */
    private Dialog dialog;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Last orientation reported to orientationListener; null until the first report, so the first
     * configuration change with a listener always notifies.
     */
    private Boolean landscape;
    private BaseDialog.OrientationListener orientationListener;
    private DialogListener listener;

    /**
     * initDialog runs from the base constructor, before the subclass's own field initializers, so
     * any field it sets can be overwritten by an initializer in the subclass.
     */
    protected BaseDialog() {
        initDialog();
    }

    /**
     * Runs only in transparent mode, and expects dialog to be set. It makes the window full
     * screen, hides the navigation bar, clears the background and fills the screen. It is called
     * after the dialog is built and again on each configuration change.
     */
    private void applyWindowStyle() {
        if (!isTransparent()) {
            return;
        }

        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenTool.getInstance(getActivity()).hideNavigationBar(window);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
    }

    protected abstract String getDialogTag();

    protected abstract View createView(Activity act);

    /**
     * 初始化变量者
     */
    protected abstract void initDialog();

    /**
     * 所在Activity创建完成后调用
     */
    protected void onContentReady() {
    }

    /**
     * Empty strings are not saved. restoreArguments turns a missing tips into "".
     */
    protected void saveArguments(Bundle outState) {
        // Each key is written only when its value is non-empty, so restoreArguments reads null for
        // a value that was skipped.
        if (!TextUtils.isEmpty(title)) {
            outState.putString("title", title);
        }
        if (!TextUtils.isEmpty(tips)) {
            outState.putString("tips", tips);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            outState.putString("positiveText", positiveText);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            outState.putString("negativeText", negativeText);
        }
        if (listener != null) {
            outState.putParcelable("dialogListener", listener);
        }

    }

    /**
     * Callback from JsBridge, so a web page can close the dialog through the usual dismiss path.
     */
    @Override
    public void close() {
        dismissDialog();
    }

    /**
     * Posted to the UI thread. dismissAllowingStateLoss lets it run after the state has been
     * saved, and any exception is printed and ignored. After it, getDialog falls back to the
     * fragment's own dialog and getWindow returns null.
     */
    public void dismissDialog() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog = null;
            }
        });
    }

    /**
     * Returns the application context, not the host activity, so anything built from getContext()
     * does not get the activity's theme.
     */
    @Override
    public Context getContext() {
        return ActivityTracker.getApplicationCtx();
    }

    @Override
    public Dialog getDialog() {
        return (dialog == null ? super.getDialog() : dialog);
    }

    public Window getWindow() {
        return dialog == null ? null : dialog.getWindow();
    }

    public boolean isTransparent() {
        return transparent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onContentReady();
    }

    /**
     * showDialog added the transaction to the back stack, so popping it takes this dialog off.
     */
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }

    /**
     * A cancel, such as the back key or a touch outside, reaches the DialogListener as a negative
     * click, after the plain cancelListener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        LogUtil.debug("------------onCancel-----------");
        dismissDialog();
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
        if (listener != null) {
            listener.onDialogNegativeClick(dialog);
        }
    }

    /**
     * Asks for a dismiss first, then dispatches by button. Any other value of which, such as the
     * neutral button, is only logged; createDialog sets only the negative and positive buttons.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dismissDialog();
        if (null == listener) {
            return;
        }
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                listener.onDialogNegativeClick(dialog);
                break;
            case DialogInterface.BUTTON_POSITIVE:
                listener.onDialogPositiveClick(dialog);
                break;
        }
        LogUtil.debug("LyDialog onClick" + which);

    }

    /**
     * The window style is applied again because a configuration change can reset the window flags.
     * The listener hears only about a real change of orientation: two changes in a row that both
     * end in portrait give one report, the first.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyWindowStyle();
        if (orientationListener != null) {
            Application app = getActivity().getApplication();
            if ((landscape == null) || (landscape.booleanValue() != ScreenTool.getInstance(app)
                    .isLandscape(app))) {
                landscape = ScreenTool.getInstance(app).isLandscape(app);
                orientationListener.onOrientationChanged(landscape.booleanValue());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the saved state or the arguments before the dialog is built, so createDialog sees
        // the restored texts.
        restoreArguments(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is kept in the field so that applyWindowStyle and getWindow act on this
        // instance.
        dialog = createDialog(getActivity());
        applyWindowStyle();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(getActivity());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtil.debug("------------onDismiss-----------");
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveArguments(outState);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    /**
     * A saved-state bundle wins over the fragment arguments. When there is neither, the fields
     * keep the values from setData and setTitle. A stored listener that comes back as null, as
     * DialogListener's CREATOR gives, leaves the current listener unchanged.
     */
    protected void restoreArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            tips = savedInstanceState.getString("tips");
            positiveText = savedInstanceState.getString("positiveText");
            negativeText = savedInstanceState.getString("negativeText");
            Parcelable p = savedInstanceState.getParcelable("dialogListener");
            if (p != null) {
                listener = (DialogListener) p;
            }
        } else if (getArguments() != null) {
            title = getArguments().getString("title");
            tips = getArguments().getString("tips");
            positiveText = getArguments().getString("positiveText");
            negativeText = getArguments().getString("negativeText");
            Parcelable p = getArguments().getParcelable("dialogListener");
            if (p != null) {
                listener = (DialogListener) p;
            }
        }
        if (TextUtils.isEmpty(tips)) {
            tips = "";
        }
    }

    /**
     * Sets the fields only, not the fragment arguments, so the values are carried across
     * re-creation only through onSaveInstanceState. The title is set apart through setTitle.
     */
    public void setData(String tips, String positiveText,
                        String negativeText, final DialogListener listener) {
        this.tips = tips;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.listener = listener;

    }


    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        cancelListener = onCancelListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setOrientationListener(OrientationListener listener) {
        orientationListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Posted to the UI thread and skipped once the activity is finishing. The transaction is added
     * to the back stack under the tag, so back or onBackPressed pops it. Exceptions, such as a
     * commit after the state is saved, are printed and ignored.
     */
    public void showDialog(final Activity activity) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!activity.isFinishing()) {
                        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
                        transaction.addToBackStack(getDialogTag());
                        show(transaction, getDialogTag());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    /**
     * In transparent mode it returns a plain Dialog with a full-screen style looked up by name,
     * and the content comes from createView. Otherwise each non-empty text is parsed as HTML into
     * an AlertDialog, with this class as the button listener; for example, an empty negativeText
     * gives only a positive button.
     */
    protected Dialog createDialog(Activity act) {
        if (isTransparent()) {
            return new Dialog(act, ResourceUtil.findStyleIdByName("dlFullScreenDialogStyle"));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(Html.fromHtml(title));
        }
        if (!TextUtils.isEmpty(tips)) {
            builder.setMessage(Html.fromHtml(tips));
        }
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(Html.fromHtml(negativeText), this);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            builder.setPositiveButton(Html.fromHtml(positiveText), this);
        }

        return builder.create();
    }

    public interface OrientationListener {
        void onOrientationChanged(boolean landscape);
    }

    public interface OnPageFinishedListener {
        void onPageFinished();
    }

    /**
     * Parcelable so it can be stored in the saved-state bundle. writeToParcel writes nothing, so
     * no listener fields are written, and CREATOR reads it back as null: a dialog restored after
     * its process was killed has no listener.
     */
    public static abstract class DialogListener implements Parcelable {

        /**
         * Returns null, so restoring a listener from a parcel yields nothing, and restoreArguments
         * then keeps whatever listener the fragment already holds.
         */
        public static final Creator<DialogListener> CREATOR = new Creator<DialogListener>() {
            @Override
            public DialogListener createFromParcel(Parcel source) {
                return null;
            }

            @Override
            public DialogListener[] newArray(int size) {
                return new DialogListener[size];
            }
        };

        public abstract void onDialogNegativeClick(DialogInterface dialog);

        public abstract void onDialogPositiveClick(DialogInterface dialog);

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}

/*
 * Each test builds its own plain Activity, lets main-looper time pass with Game.idle, and reads
 * results from shadows. The splash test writes DLSplashView's static fields instance and curTime
 * through set, so it depends on those field names. The web view test reads started intents through
 * LaunchActivityTest.next, which consumes them one at a time.
 */
package com.dl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dl.Game;
import com.dl.core.widget.BaseDialog;
import com.dl.core.widget.DLSplashView;
import com.dl.core.widget.LoadingDialog;
import com.dl.core.widget.ViewDialog;
import com.dl.core.widget.webview.DLWebViewLayout;
import com.dl.core.widget.webview.WebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** The SDK's widgets: splash, loading popup, web view and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void splashWithFourFramesShowsTheNextEvery500Ms() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LevelListDrawable frames = new LevelListDrawable();
        for (int level = 1; level <= 4; level++) {
            // Four levels, one per frame, each drawn as a plain ColorDrawable; display starts at
            // level 1.
            frames.addLevel(level, level, new ColorDrawable(level));
        }
        frames.setLevel(1);
        DLSplashView splash = new DLSplashView(activity); // as show() sets it up, with four frames
        splash.setBackground(frames);
        splash.setTag(1);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(splash);
        set("instance", splash);
        set("curTime", 0);
        // With tick(4) and curTime 0, frame 1 still shows at 400 ms and frame 2 at 500 ms, and
        // frame 4 is reached by 1500 ms, so each frame lasts 500 ms.
        DLSplashView.tick(4);
        Game.idle(400);
        assertEquals(1, frames.getLevel());
        Game.idle(100);
        assertEquals(2, frames.getLevel());
        Game.idle(1000);
        assertEquals(4, frames.getLevel());
        // onGameLoad takes the splash off its parent within a second.
        DLSplashView.onGameLoad();
        Game.idle(1000);
        assertNull(splash.getParent());
    }

    @Test
    public void loadingShownFromAWorkerThreadAppears() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // showDialog is called from a worker thread, yet the popup shows once the main looper
        // runs, so the show reaches the main thread.
        Thread worker = new Thread(() -> LoadingDialog.showDialog(activity, "Loading", null));
        worker.start();
        worker.join();
        Game.idle(100);
        assertTrue(LoadingDialog.isShowing());
        // hiddenDialog closes the popup at once, with no idle needed.
        LoadingDialog.hiddenDialog();
        assertFalse(LoadingDialog.isShowing());
    }

    @Test
    public void webViewLoadsOnlyHttpsLinksOfItsOwnHostOthersOpenOutside() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView web = new WebDialog(activity, "Help", "https://help.example.invalid/").getWebView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link on the dialog's own host over https loads inside the view.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://help.example.invalid/faq"));
        assertEquals("https://help.example.invalid/faq", shadowOf(web).getLastLoadedUrl());
        for (String link : new String[]{"https://other.example.invalid/", "http://help.example.invalid/"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, link));
            assertEquals("https://help.example.invalid/faq", shadowOf(web).getLastLoadedUrl());
            // Another host or plain http returns true without loading anything new and starts an
            // outside activity with that link as its data.
            assertEquals(link, LaunchActivityTest.next(activity).getDataString());
        }
    }

    @Test
    public void webViewFromALayoutFileBuilds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView web = new DLWebViewLayout.CustomizeWebView(activity, Robolectric.buildAttributeSet().build());
        // Even when built from an empty attribute set, the view has JavaScript turned on.
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void dialogWithAListenerIsRestoredAfterTheProcessWasKilled() {
        ActivityController<Activity> before = Robolectric.buildActivity(Activity.class).setup();
        // The dialog and its listener have to be rebuilt from the saved bundle alone.
        ViewDialog.showDialog(before.get(), "Saved tips", "OK", null, new BaseDialog.DialogListener() {
            @Override
            public void onDialogNegativeClick(DialogInterface dialog) {
            }

            @Override
            public void onDialogPositiveClick(DialogInterface dialog) {
            }
        });
        Game.idle(100);
        Bundle state = new Bundle();
        before.saveInstanceState(state);
        Parcel parcel = Parcel.obtain(); // the process dies: the state survives only as a parcel
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        // A new activity set up from the restored bundle shows the dialog again with its message,
        // and the positive button still closes it.
        Robolectric.buildActivity(Activity.class).setup(restored);
        Game.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved tips", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle(100);
        assertFalse(dialog.isShowing());
    }

    /**
     * Writes a static field of DLSplashView by reflection; the target is null because the fields
     * are static.
     */
    private static void set(String name, Object value) throws ReflectiveOperationException {
        Field field = DLSplashView.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}

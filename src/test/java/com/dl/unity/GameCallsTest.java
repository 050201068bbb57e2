/*
 * Covers the game-facing calls on the activity. These are the splash's input hold and readiness,
 * init and login answers, logout, role info reaching analytics, orders, the exit and rate dialogs,
 * web dialogs, toast, mail, vibration, device and config queries, and event tracking. Each test
 * starts a game with Game.create or Game.start, makes a call and idles the looper for posted work.
 * It then checks the messages sent to the game by name, or the dialogs, intents and recorded
 * events that the Robolectric shadows and test analytics expose. Remote config defaults set by a
 * test are cleared after it.
 */
package com.dl.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Vibrator;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.dl.Game;
import com.dl.core.event.DataEvent;
import com.dl.core.event.EventManager;
import com.dl.core.tool.entity.DLGameInfo;
import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.widget.webview.JsBridge;
import com.dl.core.widget.webview.WebDialog;
import com.dl.firebase.FirebaseRemoteConfigHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The game's calls on MainActivity and what the game (or the host) gets back. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    @After
    public void resetRemoteConfig() {
        // An empty defaults map undoes keys set by a test, so dlGetConfig falls back to the
        // caller's value again.
        FirebaseRemoteConfigHelper.getInstance().setDefaults(new HashMap<String, Object>());
    }

    @Test
    public void splashHoldsInputForTenSecondsAtMostThenTheGameGetsReadyAndInsets() {
        // Game.create leaves the splash up, so key, touch and generic motion events are not
        // handled while it holds input.
        MainActivity game = Game.create();
        assertFalse(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertFalse(game.onTouchEvent(touch));
        assertFalse(game.onGenericMotionEvent(touch));
        // The splash lasts at most 10 s: there is no SdkLife by 9000 ms, and a single onSdkReady
        // by 10500 ms.
        Game.idle(9000);
        assertTrue(Game.sent("SdkLife").isEmpty());
        Game.idle(1500);
        assertEquals("[onSdkReady]", Game.sent("SdkLife").toString());
        // A back press does not finish the activity.
        game.onBackPressed();
        assertFalse(game.isFinishing());
        // Insets.of takes left, top, right and bottom, and OnCutoutChange passes them to the game
        // in that order as [1,2,3,4].
        game.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(1, 2, 3, 4), null, null, null, null)).build());
        assertEquals("[1,2,3,4]", Game.last("OnCutoutChange"));
    }

    @Test
    public void initAndLoginResultsWaitForTheGameThenLoginAnswersGuestInAnyCase() {
        MainActivity game = Game.create();
        Game.idle(1000);
        // The load has finished, but with no init or login asked for yet, neither answer is sent.
        // Once dlInitSdk and dlLogin are called, both answers are sent without idling.
        game.dlOnGameLoadFinish();
        Game.idle(1000);
        assertNull(Game.last("SdkInitCallBack"));
        assertNull(Game.last("LoginCallBack"));
        game.dlInitSdk();
        game.dlLogin("");
        // A guest login answers status 0, the device id as userId and an empty token.
        Map<String, String> guest = new HashMap<>();
        guest.put("statusCode", "0");
        guest.put("userId", DLGameInfo.getInstance().getDeviceId());
        guest.put("token", "");
        assertEquals("[0]", Game.sent("SdkInitCallBack").toString());
        assertEquals(guest, new Gson().fromJson(Game.last("LoginCallBack"), Map.class));
        // dlLogin with "gUeSt" gets the same guest answer as an empty type, as a second
        // LoginCallBack.
        game.dlLogin("gUeSt");
        Game.idle(1000);
        assertEquals(2, Game.sent("LoginCallBack").size());
        assertEquals(guest, new Gson().fromJson(Game.last("LoginCallBack"), Map.class));
    }

    @Test
    public void logoutAnswersTheGame() {
        MainActivity game = Game.start();
        game.dlLogout();
        Game.idle(100);
        assertEquals("[0]", Game.sent("LogoutCallBack").toString());
    }

    @Test
    public void roleCallsReachFirebaseAsLoginThenLevelUp() {
        MainActivity game = Game.start();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(game);
        analytics.clearRecorded();
        // The first login logs login, and an update for the same uid at level 2 logs level_up.
        // Creating a role under another uid logs login again.
        game.dlLoginServerSuc("{\"platformUId\":\"calls-1\",\"roleId\":\"r1\",\"roleLevel\":1}");
        game.dlUpdateRoleInfo("{\"platformUId\":\"calls-1\",\"roleId\":\"r1\",\"roleLevel\":2}");
        game.dlCreateRoleSuc("{\"platformUId\":\"calls-2\",\"roleId\":\"r2\",\"roleLevel\":1}");
        Game.idle(100);
        List<String> names = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent event : analytics.getLoggedEvents()) {
            names.add(event.name);
        }
        assertEquals("[login, level_up, login]", names.toString());
    }

    @Test
    public void historyOrdersAnswerJsonArrays() {
        MainActivity game = Game.start();
        game.dlQueryHistoryOrders();
        Game.idle(1000);
        List<String> answers = Game.sent("QueryOrderCallBack");
        // The answer may be sent more than once, so each one is checked to be an empty JSON array.
        assertFalse(answers.isEmpty());
        for (String answer : answers) {
            assertEquals("[]", answer);
        }
    }

    @Test
    public void verifiedSubsOrdersAreStoredAndAnnounced() {
        MainActivity game = Game.start();
        // The posted list is announced once with OnSubsOrderUpdated and read back as JSON; a null
        // list reads back as [].
        postVerifiedSubsOrders(Collections.<Object>singletonList(Collections.singletonMap("orderId", "o1")));
        assertEquals(1, Game.sent("OnSubsOrderUpdated").size());
        assertEquals("[{\"orderId\":\"o1\"}]", game.getVerifiedSubsOrders());
        postVerifiedSubsOrders(null);
        assertEquals("[]", game.getVerifiedSubsOrders());
    }

    @Test
    public void exitDialogShowsOnceCancelClosesItOkTellsTheGameWhichClosesIt() {
        MainActivity game = Game.start();
        game.dlShowExitDialog();
        // A second call while the dialog is up shows nothing new, so exactly one dialog has been
        // shown.
        game.dlShowExitDialog();
        Game.idle(100);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ResourceUtil.findStringByName("tips_exit"), shadowOf(dialog).getMessage().toString());
        // Cancel only dismisses the dialog. OK sends OnExitCallBack [0], and the activity finishes
        // only after the game calls dlCloseGame.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Game.idle(100);
        assertFalse(dialog.isShowing());
        game.dlShowExitDialog();
        Game.idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle(100);
        assertEquals("[0]", Game.sent("OnExitCallBack").toString());
        game.dlCloseGame();
        Game.idle(200);
        assertTrue(game.isFinishing());
    }

    @Test
    public void rateUsAndMarketOpenTheStorePage() {
        MainActivity game = Game.start();
        game.dlRateUs();
        Game.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ResourceUtil.findStringByName("tips_liked"), shadowOf(dialog).getMessage().toString());
        // The positive button and dlOpenMarketDetailPage each start a view of the store page for
        // the app's own package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle(100);
        assertStorePage(shadowOf(game).getNextStartedActivity());
        game.dlOpenMarketDetailPage();
        assertStorePage(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void privacyTermsAndWebDialogsShowTheirPagesAndThePageClosesThem() {
        MainActivity game = Game.start();
        game.dlShowPrivacyPolicy();
        WebDialog privacy = latestWebDialog("Privacy Policy", "file:///android_asset/privacyPolicy.html");
        // The page's lyWebApi bridge returns the same basic info as dlGetBasicInfo, and calling
        // close on it dismisses the dialog.
        JsBridge bridge = (JsBridge) shadowOf(privacy.getWebView()).getJavascriptInterface("lyWebApi");
        assertEquals(game.dlGetBasicInfo(), bridge.getBasicInfo());
        bridge.close();
        Game.idle(100);
        assertFalse(privacy.isShowing());

        // A remote value for sdk_url_termsofservice becomes the dialog title, while the page stays
        // the bundled asset file.
        FirebaseRemoteConfigHelper.getInstance().setDefaults(
                Collections.<String, Object>singletonMap("sdk_url_termsofservice", "Remote terms"));
        game.dlShowTermsOfService();
        latestWebDialog("Remote terms", "file:///android_asset/termsOfService.html");

        game.dlShowWebDialog("Help", "https://help.example.invalid/");
        WebDialog web = latestWebDialog("Help", "https://help.example.invalid/");
        ((JsBridge) shadowOf(web.getWebView()).getJavascriptInterface("lyWebApi")).closeWindow();
        Game.idle(100);
        assertFalse(web.isShowing());
    }

    @Test
    public void toastShowsTheText() {
        MainActivity game = Game.start();
        game.dlShowToast("Saved");
        Game.idle(100);
        assertEquals("Saved", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    @Test
    public void mailtoStartsAMailScreen() {
        MainActivity game = Game.start();
        game.dlMailto("help@example.com", "Subject", "Body");
        Intent mail = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void vibrateAndCancel() {
        MainActivity game = Game.start();
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        // One 100 ms step at amplitude 255 with repeat -1 plays once without repeating.
        game.dlOnVibrate(new long[]{100}, new int[]{255}, -1);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        game.dlCancelVibrate();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void queriesAnswerFromTheDeviceResourcesAndRemoteConfig() {
        MainActivity game = Game.start();
        Map<?, ?> info = new Gson().fromJson(game.dlGetBasicInfo(), Map.class);
        assertEquals(DLGameInfo.getInstance().getDeviceId(), info.get("deviceId"));
        // The package is the test app's own, so it counts as installed while an unknown package
        // does not.
        assertEquals("com.dl.game", info.get("packageName"));
        assertEquals(0, game.dlGetFlavors());
        assertEquals("release", game.dlGetSdkEnvironment());
        assertEquals(0, game.dlGetNotchHeight());
        assertTrue(game.isAppInstalled("com.dl.game"));
        assertFalse(game.isAppInstalled("com.example.absent"));
        assertFalse(game.isEnableLog());
        assertTrue(game.isNetworkConnected());
        assertTrue(game.isMobileContected());
        game.dlUnityLog("from the game");
        // With no remote default, the caller's fallback is returned; once a default is set for the
        // key, that value is returned instead.
        assertEquals("fallback", game.dlGetConfig("calls_key", "fallback"));
        FirebaseRemoteConfigHelper.getInstance().setDefaults(
                Collections.<String, Object>singletonMap("calls_key", "remote"));
        assertEquals("remote", game.dlGetConfig("calls_key", "fallback"));
    }

    @Test
    public void trackEventReachesFacebookAndFirebase() {
        MainActivity game = Game.start();
        // Both recorders are cleared after the start, so index 0 is the tracked event in each.
        AppEventsLogger.clearLoggedEvents();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(game);
        analytics.clearRecorded();
        game.dlTrackEvent("calls_event", "calls_token");
        Game.idle(100);
        assertEquals("calls_event", AppEventsLogger.getLoggedEvents().get(0).eventName);
        assertEquals("calls_event", analytics.getLoggedEvents().get(0).name);
    }

    private static void postVerifiedSubsOrders(List<Object> orders) {
        DataEvent<List<Object>> event = new DataEvent<>();
        // The event is tagged with the type name the activity's verified-orders handling takes up,
        // and the looper is idled so the posted handling runs.
        event.setTypeName("List<VerifiedSubsOrder>");
        event.setData(orders);
        EventManager.postEvent(event);
        Game.idle(100);
    }

    private static void assertStorePage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The market URI names com.dl.game, the test app's own package.
        assertEquals("market://details?id=com.dl.game", intent.getDataString());
    }

    /** The last dialog shown is a web dialog with this title that loaded this page. */
    private static WebDialog latestWebDialog(String title, String url) {
        Game.idle(100);
        WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title TextView is the first child of the dialog's first content child. The WebView
        // shadow's last loaded URL shows which page was opened.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(title, ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals(url, shadowOf(dialog.getWebView()).getLastLoadedUrl());
        return dialog;
    }
}

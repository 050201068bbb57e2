/*
 * Drives the Facebook login flow through the event bus and the game activity's result handling,
 * and checks which events come back. Each test starts the game and drops any activities that start
 * queued. It then registers a Results listener that records every LoginResultEvent and the code of
 * each DL_LOGIN_RES LoginEvent. tearDown unregisters the listener and clears the current access
 * token. The usual order is requestLogin, which posts an FB login request, and then answerLogin,
 * which plays back the login screen's result to the activity; describe reads a result's private
 * fields by reflection.
 */
package com.dl.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dl.Game;
import com.dl.core.biz.event.login.BindRequest;
import com.dl.core.biz.event.login.LoginEvent;
import com.dl.core.biz.event.login.LoginResultEvent;
import com.dl.core.biz.event.login.PlatformDefEvent;
import com.dl.core.event.EventManager;
import com.dl.core.model.DLEventType;
import com.dl.core.model.LoginResult;
import com.dl.core.model.Platform;
import com.dl.core.tool.util.PrefUtil;
import com.dl.unity.MainActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    /** FacebookHelper's LoginResultEvents and GameHelper's DL_LOGIN_RES result codes. */
    public static class Results {
        /**
         * Filled in posting order, so in tests that log in twice or log out, index 0 is the first
         * result and index 1 the second.
         */
        final List<LoginResultEvent> facebook = new ArrayList<>();
        final List<Integer> game = new ArrayList<>();

        @Subscribe
        public void onFacebook(LoginResultEvent event) {
            facebook.add(event);
        }

        @Subscribe
        public void onGame(LoginEvent event) {
            // Other event types carried by LoginEvent are skipped, so game holds only login result
            // codes.
            if (event.getDLEventType() == DLEventType.DL_LOGIN_RES) {
                game.add(event.getRes().getResultCode());
            }
        }
    }

    private MainActivity game;
    private final Results results = new Results();

    @Before
    public void setUp() {
        game = Game.start();
        // Drops what start launched, so later checks see only the activities that the login
        // starts.
        shadowOf(game).clearNextStartedActivities();
        EventManager.register(results);
    }

    @After
    public void tearDown() {
        EventManager.unregister(results);
        // A token left set would make the next test's requestLogin answer from cache, as
        // activeCachedTokenAnswersAtOnceUnlessIgnoreCache shows, instead of opening the login
        // screen.
        AccessToken.setCurrentAccessToken(null);
    }

    /** An FB login request as GameHelper.onAccountEvent takes it. */
    private void requestLogin() {
        PlatformDefEvent request = new PlatformDefEvent(DLEventType.DL_LOGIN_REQ);
        request.setDlPlatformDef(Platform.FB);
        EventManager.postEvent(request);
        Game.idle(100);
    }

    /** Answers the login screen that the game activity started for a result. */
    private void answerLogin(int resultCode, Intent data) {
        // If no screen was started for a result, for example because a cached token answered
        // first, this is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, started.intent.getAction());
        // Robolectric matches the intent to the request code it was started with and delivers the
        // answer to the activity's onActivityResult.
        shadowOf(game).receiveResult(started.intent, resultCode, data);
        Game.idle(100);
    }

    private static Intent user(String userId, String token) {
        // Success extras; with RESULT_OK and no EXTRA_ERROR, the tests expect an AUTHORIZED
        // result.
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_TOKEN, token);
    }

    /** Result code, platform, user id and token of a LoginResultEvent (it has no getters for the last three). */
    private static String describe(LoginResultEvent event) throws Exception {
        StringBuilder text = new StringBuilder().append(event.getRes().getResultCode());
        // These names must match LoginResultEvent's fields exactly, or getDeclaredField throws
        // NoSuchFieldException and the test fails.
        for (String name : new String[]{"loginPlatform", "platformUid", "platformToken"}) {
            Field field = LoginResultEvent.class.getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(event);
            // A Platform prints by name, so a result reads like "code FB fb-user fb-token"; a null
            // field prints as null.
            text.append(' ').append(value instanceof Platform ? ((Platform) value).getPlatformName() : value);
        }
        return text.toString();
    }

    @Test
    public void authorizedLoginCarriesUserAndTokenAndStoresThePlatform() throws Exception {
        requestLogin();
        // The platform is stored while the request is handled, before any answer comes back.
        assertEquals("FB", PrefUtil.getString("LOGIN_SP_DIRECT_PLATFORM"));
        answerLogin(Activity.RESULT_OK, user("fb-user", "fb-token"));
        assertEquals(1, results.facebook.size());
        assertEquals(LoginResult.AUTHORIZED.getCode() + " FB fb-user fb-token", describe(results.facebook.get(0)));
        // An authorized result reaches only the Facebook list; no DL_LOGIN_RES code is recorded
        // for it.
        assertTrue("GameHelper drops an authorized result", results.game.isEmpty());
    }

    @Test
    public void cancelAndAuthFailureBecomeLoginResults() {
        requestLogin();
        answerLogin(Activity.RESULT_CANCELED, null);
        requestLogin();
        answerLogin(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
        // A cancel maps to CANCEL, and an OK result carrying EXTRA_ERROR maps to AUTHFAIL,
        // recorded in that order.
        assertEquals("[" + LoginResult.CANCEL.getCode() + ", " + LoginResult.AUTHFAIL.getCode() + "]",
                results.game.toString());
    }

    @Test
    public void activeCachedTokenAnswersAtOnceUnlessIgnoreCache() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("cached-token", "cached-user"));
        requestLogin();
        // With a current token set, no login screen is started; the token answers at once.
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
        assertEquals(LoginResult.AUTHORIZED.getCode() + " FB cached-user cached-token",
                describe(results.facebook.get(0)));

        // Same request as requestLogin, but with ignoreCache(true), which passes over the cached
        // token and opens the screen so that answerLogin can cancel it.
        EventManager.postEvent(new BindRequest.BindRequestBuilder(DLEventType.DL_LOGIN_REQ)
                .activity(game).accountPlatform(Platform.FB).ignoreCache(true).build());
        Game.idle(100);
        answerLogin(Activity.RESULT_CANCELED, null);
        // Index 1, because index 0 holds the cached authorized result from the first request.
        assertEquals(LoginResult.CANCEL.getCode(), results.facebook.get(1).getRes().getResultCode());
    }

    @Test
    public void logoutAfterFacebookLoginTellsTheGameZero() {
        requestLogin();
        answerLogin(Activity.RESULT_OK, user("fb-user", "fb-token"));
        game.dlLogout();
        Game.idle(100);
        // Index 0 is the authorized login; logout adds a second result with LOGOUT_SUCCESS, clears
        // the token, and sends 0 under LogoutCallBack.
        assertEquals(LoginResult.LOGOUT_SUCCESS.getCode(), results.facebook.get(1).getRes().getResultCode());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("0", Game.last("LogoutCallBack"));
    }
}

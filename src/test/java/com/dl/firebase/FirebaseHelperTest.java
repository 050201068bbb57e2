/*
 * Checks how the Firebase helper turns bus events and game calls into Analytics events, user
 * properties, the Analytics and Crashlytics user ids, the remote config settings and token
 * callbacks. Most tests post through EventManager or call the game activity, idling the main
 * looper or calling Game.idle where work is queued. They then read FirebaseState.events by name or
 * the state recorded on the Analytics instance. Recordings are cleared before each test and
 * FirebaseState is reset after it, so every count starts at zero.
 */
package com.dl.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.dl.Game;
import com.dl.core.biz.event.init.InitResponseEvent;
import com.dl.core.biz.event.login.LoginEvent;
import com.dl.core.event.EventManager;
import com.dl.core.event.GameLifeEvent;
import com.dl.core.event.bus.DLAppEventsEvent;
import com.dl.core.model.DLEventType;
import com.dl.core.model.GameLifeEventType;
import com.dl.core.model.InitResult;
import com.dl.core.model.LoginResult;
import com.dl.core.tool.entity.DLGameInfo;
import com.dl.core.tool.entity.ResultInfo;
import com.dl.unity.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseHelperTest {

    /**
     * Obtained with a null context; the tests only read and clear what this instance records.
     */
    private final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(null);

    @Before
    public void setUp() {
        // Clears the previous test's recordings so that the user properties and ids checked here
        // come from this test alone.
        analytics.clearRecorded();
    }

    @After
    public void tearDown() {
        FirebaseState.reset();
    }

    @Test
    public void appEventForFirebaseIsLoggedWithItsParamsExtraParamsLast() {
        // The LinkedHashMap keeps the extras in insertion order; its roleId r-extra replaces the
        // builder's r1, which shows that extras are applied last.
        Map<String, String> extra = new LinkedHashMap<>();
        extra.put("roleId", "r-extra");
        extra.put("stage", "3");
        EventManager.postEvent(new DLAppEventsEvent.Builder().platforms("Adjust,Firebase").channelId("7")
                .userId("u1").roleId("r1").eventName("tutorial_done").orderId("o1").amount("0.99")
                .currencyCode("USD").extendParams(extra).build());
        // Only FB is in the platform list, so Firebase must not log this event.
        EventManager.postEvent(new DLAppEventsEvent.Builder().platforms("FB").eventName("fb_only").build());

        List<FirebaseAnalytics.LoggedEvent> logged = FirebaseState.events("tutorial_done");
        assertEquals(1, logged.size());
        Bundle params = logged.get(0).params;
        // Seven keys: channelId, platformUId, roleId, orderId, amount, currencyCode and stage;
        // roleId appears once because the extra overwrote it.
        assertEquals(7, params.size());
        assertEquals("7 u1 r-extra o1 0.99 USD 3", params.getString("channelId") + " " + params.getString("platformUId")
                + " " + params.getString("roleId") + " " + params.getString("orderId") + " " + params.getString("amount")
                + " " + params.getString("currencyCode") + " " + params.getString("stage"));
        assertTrue(FirebaseState.events("fb_only").isEmpty());
    }

    @Test
    public void roleFromGameLogsLoginThenLevelUpWithUserProperties() {
        // Game.create returns the game activity, and dlLoginServerSuc passes it the role as JSON.
        MainActivity game = Game.create();
        game.dlLoginServerSuc("{\"platformUId\":\"u1\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleLevel\":3,"
                + "\"vipLevel\":1,\"roleCTime\":1600000000}");
        Game.idle(100);
        List<FirebaseAnalytics.LoggedEvent> login = FirebaseState.events("login");
        assertEquals(1, login.size());
        Bundle params = login.get(0).params;
        // roleLevel 3, vipLevel 1, serverId s1 and roleCTime arrive as strings under lv, vipLv,
        // serverId and roleCreateTime, giving 3/1/s1/1600000000.
        assertEquals("3/1/s1/1600000000", params.getString("lv") + "/" + params.getString("vipLv") + "/"
                + params.getString("serverId") + "/" + params.getString("roleCreateTime"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), params.getString("packageName"));
        assertEquals("r1", analytics.getUserProperties().get("roleId"));

        game.dlUpdateRoleInfo("{\"platformUId\":\"u1\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleLevel\":4}");
        // The same role at level 4 is sent twice, yet only one level_up is logged and no new
        // login.
        game.dlUpdateRoleInfo("{\"platformUId\":\"u1\",\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleLevel\":4}");
        Game.idle(100);
        assertEquals(1, FirebaseState.events("login").size());
        List<FirebaseAnalytics.LoggedEvent> levelUp = FirebaseState.events("level_up");
        assertEquals(1, levelUp.size());
        assertEquals("4", levelUp.get(0).params.getString("lv"));

        // A different user and role counts as a new login, bringing the login count to 2.
        game.dlUpdateRoleInfo("{\"platformUId\":\"u2\",\"serverId\":\"s1\",\"roleId\":\"r2\",\"roleLevel\":1}");
        Game.idle(100);
        assertEquals(2, FirebaseState.events("login").size());
    }

    @Test
    public void initResponseLogsSuccessOrFailWithDeviceParams() {
        EventManager.postEvent(initResponse(InitResult.SUCCESS));
        // One success and one no-network failure each log their own event once.
        EventManager.postEvent(initResponse(InitResult.FAIL_NONETWORK));

        List<FirebaseAnalytics.LoggedEvent> success = FirebaseState.events("sdkInitSuccess");
        assertEquals(1, success.size());
        DLGameInfo info = DLGameInfo.getInstance();
        Bundle params = success.get(0).params;
        // The device fields come from DLGameInfo, so the check compares concatenations instead of
        // fixed values.
        assertEquals(info.getModel() + info.getOsVersion() + info.getChannelId() + info.getPackageName(),
                params.getString("phoneModel") + params.getString("osVersion") + params.getString("channelId")
                        + params.getString("packageName"));
        assertEquals(info.getPackageName(), analytics.getUserProperties().get("packageName"));
        assertEquals(1, FirebaseState.events("sdkInitFail").size());
    }

    @Test
    public void loginResultSetsTheAnalyticsUserId() {
        // A platformUId and a success code are enough to set the Analytics user id.
        EventManager.postEvent(new LoginEvent.LoginEventBuilder(DLEventType.DL_LOGIN_RES).platformUId("u42")
                .res(new ResultInfo(LoginResult.SUCCESS.getCode(), LoginResult.SUCCESS.getDes())).build());
        assertEquals("u42", analytics.getUserId());
    }

    @Test
    public void applicationCreateSetsCrashlyticsUserIdAndStartsRemoteConfig() {
        // Resets first so that the Crashlytics id and config settings come from this
        // application-create event alone.
        FirebaseState.reset();
        Application app = RuntimeEnvironment.getApplication();
        EventManager.postEvent(new GameLifeEvent.GameLifeEventBuilder()
                .lifecycleEventType(GameLifeEventType.onGameApplicationCreate).application(app).build());
        // The event is handled on the main looper, so the looper must idle before anything is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(FirebaseCrashlytics.getInstance().getUserId());
        assertEquals(DLGameInfo.getInstance().getDeviceId(), FirebaseCrashlytics.getInstance().getUserId());
        // 1800 seconds is the normal minimum fetch interval; FirebaseRemoteConfigHelperTest shows
        // it dropping to 0 for a stale config or debug mode.
        assertEquals(1800, FirebaseRemoteConfig.getInstance().getInfo().getConfigSettings()
                .getMinimumFetchIntervalInSeconds());
    }

    @Test
    public void tokenIsHandedToTheCallbackOrTheError() {
        // Slot 0 receives a token and slot 1 an error message; an array lets the anonymous
        // callback write to them.
        final String[] got = new String[2];
        FirebaseHelper.TokenCallback callback = new FirebaseHelper.TokenCallback() {
            @Override
            public void onReceived(String token) {
                got[0] = token;
            }

            @Override
            public void onReceivedError(Exception e) {
                got[1] = e.getMessage();
            }
        };
        FirebaseHelper.getInstance().obtainFirebaseToken(callback);
        // The callback runs from the main looper, so nothing is set until the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got[0] != null && !got[0].isEmpty());
        assertNull(got[1]);

        // With no application to read the token from, the stand-in's task fails.
        got[0] = null;
        // The activity thread is restored in finally, so a throwing call cannot leave later code
        // without an application.
        Object thread = RuntimeEnvironment.getActivityThread();
        RuntimeEnvironment.setActivityThread(null);
        try {
            FirebaseHelper.getInstance().obtainFirebaseToken(callback);
        } finally {
            RuntimeEnvironment.setActivityThread(thread);
        }
        // The failure is queued and runs only on idle, which happens after the thread has been
        // restored.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(got[0]);
        assertEquals("no application context", got[1]);
    }

    private static InitResponseEvent<Object> initResponse(InitResult result) {
        InitResponseEvent<Object> event = new InitResponseEvent<>();
        // The first argument is null; only the ResultInfo code decides whether sdkInitSuccess or
        // sdkInitFail is logged.
        event.setResult(null, new ResultInfo(result.getCode(), result.getDes()));
        return event;
    }
}

/*
 * Checks the rules by which AppEventsHelper turns login, payment, direct and game-start events
 * into DLAppEventsEvents. Each test posts through EventManager. A Seen subscriber, registered
 * before each test and removed after it, records every DLAppEventsEvent as
 * name:token:user:order:amount:currency. The expected lists therefore show both which events were
 * raised and in what order.
 */
package com.dl.appevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dl.Game;
import com.dl.core.biz.event.login.LoginEvent;
import com.dl.core.biz.event.pay.PayResultEvent;
import com.dl.core.event.EventManager;
import com.dl.core.event.bus.DLAppEventsEvent;
import com.dl.core.model.DLEventType;
import com.dl.core.model.LoginResult;
import com.dl.core.model.NotifyResult;
import com.dl.core.model.PayResult;
import com.dl.core.model.Platform;
import com.dl.core.tool.entity.DevPayload;
import com.dl.core.tool.entity.ResultInfo;
import com.dl.core.tool.util.PrefUtil;
import com.dl.unity.MainActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** AppEventsHelper's rules, read from the DLAppEventsEvents it posts on the bus. */
@RunWith(RobolectricTestRunner.class)
public class AppEventsHelperTest {

    /**
     * One day in milliseconds. Login dates are JOINED plus whole days, so JOINED + 2 * DAY is a
     * day-two login.
     */
    static final long DAY = 24 * 3600 * 1000L;
    static final long JOINED = 1700000000000L;

    public static class Seen {
        final List<String> events = new ArrayList<>();

        /**
         * MAIN mode delivers at once when the post comes from the main thread, which is where
         * Robolectric runs the test. The list is therefore filled by the time postEvent returns.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void on(DLAppEventsEvent e) {
            events.add(e.getEventName() + ":" + e.getEventToken() + ":" + e.getUserId() + ":" + e.getOrderId() + ":" + e.getAmount() + ":" + e.getCurrencyCode());
        }
    }

    final Seen seen = new Seen();

    @Before
    public void listen() {
        EventManager.register(seen);
    }

    @After
    public void stop() {
        EventManager.unregister(seen);
    }

    /**
     * Posts a DL_LOGIN_RES LoginEvent. code decides success or failure. firstJoin and loginDate
     * decide between a registration and a later-day login.
     */
    static void login(String user, int code, Platform platform, boolean firstJoin, long loginDate) {
        EventManager.postEvent(new LoginEvent.LoginEventBuilder(DLEventType.DL_LOGIN_RES).platformUId(user)
                .res(new ResultInfo(code, "")).accountPlatform(platform).firstJoin(firstJoin)
                .firstJoinDate(JOINED).loginDate(loginDate).build());
    }

    @Test
    public void firstJoinReportsRegistration() {
        login("u1", LoginResult.SUCCESS.getCode(), Platform.GP, true, 0);
        // A registration carries amount 0 and no order, whereas guest_login below carries no
        // amount at all.
        assertEquals("[registration:registration:u1:null:0:null]", seen.events.toString());
    }

    @Test
    public void aLaterLoginReportsItsConfiguredDayOncePerUser() {
        // u1 reports day2_login once, and its repeat adds nothing. u2 still reports. Day 3 has no
        // configured token, and the failed first join raises no registration.
        login("u1", LoginResult.SUCCESS.getCode(), Platform.GP, false, JOINED + 2 * DAY);
        login("u1", LoginResult.SUCCESS.getCode(), Platform.GP, false, JOINED + 2 * DAY);
        login("u2", LoginResult.SUCCESS.getCode(), Platform.GP, false, JOINED + 2 * DAY);
        login("u1", LoginResult.SUCCESS.getCode(), Platform.GP, false, JOINED + 3 * DAY); // no day3 token
        login("u3", LoginResult.AUTHFAIL.getCode(), Platform.GP, true, 0);
        assertEquals("[day2_login:day2_login:u1:null:0:null, day2_login:day2_login:u2:null:0:null]", seen.events.toString());
    }

    @Test
    public void aSuccessfulGuestLoginReportsGuestLogin() {
        login("g", LoginResult.AUTHFAIL.getCode(), Platform.GUEST, false, JOINED);
        login("g", LoginResult.SUCCESS.getCode(), Platform.GUEST, false, JOINED);
        assertEquals("[guest_login:guest_login:g:null:null:null]", seen.events.toString());
    }

    @Test
    public void onlyAPaidNotifiedNonTestOrderReportsKryptonGold() {
        login("p", LoginResult.AUTHFAIL.getCode(), Platform.GP, false, 0); // the user, kept even from a failed login
        // Posts a test order, then a paid order whose server notify failed, then a normal paid
        // order. Only the last of these gives the single krypton_gold.
        pay(PayResult.SUCCESS.getCode(), NotifyResult.SUCCESS.getCode(), true);
        pay(PayResult.SUCCESS.getCode(), -1, false);
        pay(PayResult.SUCCESS.getCode(), NotifyResult.SUCCESS.getCode(), false);
        assertEquals("[krypton_gold:krypton_gold:p:o1:0.99:USD]", seen.events.toString());
    }

    private static void pay(int paid, int notified, boolean test) {
        DevPayload order = new DevPayload.DevPayloadBuilder().platformOrderId("o1").amount("0.99").currency("USD").build();
        EventManager.postEvent(new PayResultEvent.PayResultBuilder().paymentInfo(order).isTestOrder(test)
                .createOrderResult(new ResultInfo(200, "")).paymentResult(new ResultInfo(paid, ""))
                .notifyServerResult(new ResultInfo(notified, "")).build());
    }

    @Test
    public void anEventWithoutATokenIsDroppedAndAnOrderIsTakenOnce() {
        // Without a token the event is dropped before the order is marked, so the flag stays
        // false. With a token, the onKryptonGold_<orderId> flag is set.
        EventManager.postEvent(new DLAppEventsEvent.Builder().eventName("krypton_gold").orderId("o2").build());
        assertFalse(PrefUtil.getBoolean("onKryptonGold_o2"));
        EventManager.postEvent(new DLAppEventsEvent.Builder().eventName("krypton_gold").eventToken("t").orderId("o2").build());
        assertTrue(PrefUtil.getBoolean("onKryptonGold_o2"));
    }

    @Test
    public void theFacebookAppsStateIsReportedOncePerStateWhenTheGameStarts() {
        // Game.create runs the launch screen so that the game activity exists. Each
        // callActivityOnStart then makes the helper check the installed Facebook apps again.
        MainActivity game = Game.create();
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(game);
        install("com.facebook.katana");
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(game);
        install("com.facebook.lite");
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(game);
        List<String> facebook = new ArrayList<>();
        for (String e : seen.events) {
            if (e.startsWith("Facebook_")) {
                facebook.add(e.substring(0, e.indexOf(':')));
            }
        }
        // Expects neither app at first, then the main app, then a repeated start with no change
        // that reports nothing, then the lite app: three reports, one per state.
        assertEquals("[Facebook_uninstalled, Facebook_installed, Facebook_lite_installed]", facebook.toString());
    }

    /**
     * A bare PackageInfo with a package name is enough for Robolectric's package manager to treat
     * the package as installed.
     */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}

/*
 * Drives the activity's rewarded video, interstitial, offerwall, banner and user property calls
 * through the ad helpers into the test IronSource class. Its static setters choose availability,
 * show failures, clicks on show, rewards on show and banner load errors. Each test checks the
 * AdCallBack messages sent to the game, flattened by adCalls into comma-joined values, and the ad
 * and app events Posted collects from the event bus. startGame registers Posted after a fresh game
 * start. reset destroys any banner, unregisters Posted and puts every IronSource setter back to
 * its default, so tests do not leak into each other.
 */
package com.dl.ironsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dl.Game;
import com.dl.core.biz.event.message.EventMessage;
import com.dl.core.event.EventManager;
import com.dl.core.event.bus.DLAppEventsEvent;
import com.dl.core.model.EventKind;
import com.dl.core.tool.entity.DLGameInfo;
import com.dl.unity.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MainActivity's ad calls, through GameHelper and IronSourceHelper to the IronSource stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** What the ad helper posts on the event bus: AD_EVENT "adType:adAction[:eCode:eMsg]", app events "name=token". */
    public static class Posted {
        final List<String> adEvents = new ArrayList<>();
        final List<String> appEvents = new ArrayList<>();

        @Subscribe
        public void on(EventMessage m) {
            // Only AD_EVENT messages are kept. The error code and message are appended only when
            // eCode is present, for example REWARDEDVIDEO:2:-1:Not ready yet.
            if (m.getEventType() == EventKind.AD_EVENT) {
                String e = m.properties.get("eCode");
                adEvents.add(m.properties.get("adType") + ":" + m.properties.get("adAction")
                        + (e == null ? "" : ":" + e + ":" + m.properties.get("eMsg")));
            }
        }

        @Subscribe
        public void on(DLAppEventsEvent e) {
            // Name and token are joined with "=", for example
            // interstitial_clicked=interstitial_clicked.
            appEvents.add(e.getEventName() + "=" + e.getEventToken());
        }
    }

    private MainActivity game;
    private final Posted posted = new Posted();

    @Before
    public void startGame() {
        game = Game.start();
        // Registering after Game.start leaves out anything posted synchronously during the start.
        EventManager.register(posted);
    }

    @After
    public void reset() {
        // The banner is destroyed and the looper idled before unregistering. The setters then
        // restore available ads, no show failure, no banner error, no click on show and a reward
        // on show.
        game.dlDestroyBanner();
        Game.idle(10);
        EventManager.unregister(posted);
        IronSource.setRewardedVideoAvailable(true);
        IronSource.setInterstitialAvailable(true);
        IronSource.failNextShow(null);
        IronSource.setBannerLoadError(null);
        IronSource.setClickOnShow(false);
        IronSource.setRewardOnShow(true);
    }

    /**
     * Every AdCallBack must carry all of these keys, since Gson's get returns null for a missing
     * one and getAsString on it throws.
     */
    private static final String[] KEYS = {"adType", "placementName", "callbackType", "rewarded", "credits", "totalCredits", "totalCreditsFlag"};

    /** Each AdCallBack sent, as the values of KEYS in that order, e.g. "1,rv,3,1,0,0,0". */
    private static List<String> adCalls() {
        List<String> calls = new ArrayList<>();
        for (String json : Game.sent("AdCallBack")) {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            StringBuilder b = new StringBuilder();
            for (String key : KEYS) b.append(b.length() == 0 ? "" : ",").append(o.get(key).getAsString());
            calls.add(b.toString());
        }
        return calls;
    }

    @Test
    public void rewardedVideoOpensThenClosesRewardedAndPostsItsEvents() {
        game.dlShowRewardedVideo("rv");
        Game.idle(100);
        // Two AdCallBacks are sent: callbackType 1 on open and 3 on close with rewarded 1. The bus
        // sees ad actions 1, 3, 4 and 5, and three app events.
        assertEquals("[1,rv,1,0,0,0,0, 1,rv,3,1,0,0,0]", adCalls().toString());
        assertEquals("[REWARDEDVIDEO:1, REWARDEDVIDEO:3, REWARDEDVIDEO:4, REWARDEDVIDEO:5]", posted.adEvents.toString());
        assertEquals("[rewardedvideo_requested=rewardedvideo_requested, rewardedvideo_opened=rewardedvideo_opened,"
                + " rewardedvideo_rewarded=rewardedvideo_rewarded]", posted.appEvents.toString());
    }

    @Test
    public void rewardedVideoClosedBeforeAnyRewardReportsRewardedZero() {
        // With no reward before the close, the close callback carries rewarded 0.
        IronSource.setRewardOnShow(false);
        game.dlShowRewardedVideo("rv");
        Game.idle(100);
        assertEquals("[1,rv,1,0,0,0,0, 1,rv,3,0,0,0,0]", adCalls().toString());
    }

    @Test
    public void rewardAfterTheCloseIsReportedForThatAdAndNotForTheNext() {
        IronSource.setRewardOnShow(false);
        game.dlShowRewardedVideo("rv");
        Game.idle(100);
        // The late reward is sent as its own callbackType 3 for rv with rewarded 1. The next ad,
        // rv2, still closes with rewarded 0, so the reward does not carry over.
        IronSourceHelper.getInstance().onRewardedVideoAdRewarded(new Placement("rv", "Reward", 1)); // as the SDK may, after the close
        game.dlShowRewardedVideo("rv2");
        Game.idle(100);
        assertEquals("[1,rv,1,0,0,0,0, 1,rv,3,0,0,0,0, 1,rv,3,1,0,0,0, 1,rv2,1,0,0,0,0, 1,rv2,3,0,0,0,0]", adCalls().toString());
    }

    @Test
    public void rewardedVideoNotAvailableAfterTwelveTriesHalfASecondApartFailsNotReadyYet() {
        // Unavailable video is retried every 500 ms, and twelve tries span about 5500 ms. So
        // nothing is sent by 5400 ms, and the failure (callbackType 2) arrives by 5600 ms, with
        // code -1 on the bus.
        IronSource.setRewardedVideoAvailable(false);
        game.dlShowRewardedVideo("rv");
        Game.idle(5400);
        assertTrue(Game.sent("AdCallBack").isEmpty());
        Game.idle(200);
        assertEquals("[1,rv,2,0,0,0,0]", adCalls().toString());
        assertEquals("[REWARDEDVIDEO:1, REWARDEDVIDEO:2:-1:Not ready yet]", posted.adEvents.toString());
    }

    @Test
    public void interstitialOpensClosesLoadsAgainAndPostsItsEvents() {
        game.dlShowInterstitial("is");
        Game.idle(100);
        assertEquals("[2,is,1,0,0,0,0, 2,is,3,0,0,0,0]", adCalls().toString());
        // After the close a new load runs, so the interstitial reads as ready again.
        assertTrue("a new load after the close", IronSource.isInterstitialReady());
        assertEquals("[INTERSTITIAL:1, INTERSTITIAL:3, INTERSTITIAL:4]", posted.adEvents.toString());
        assertEquals("[interstitial_requested=interstitial_requested, interstitial_opened=interstitial_opened,"
                + " interstitial_closed=interstitial_closed]", posted.appEvents.toString());
    }

    @Test
    public void interstitialNotReadyAfterFiveTriesFails() {
        // With tries 500 ms apart, the fifth and failing one falls between 1900 and 2100 ms.
        IronSource.setInterstitialAvailable(false);
        game.dlShowInterstitial("is");
        Game.idle(1900);
        assertTrue(Game.sent("AdCallBack").isEmpty());
        Game.idle(200);
        assertEquals("[2,is,2,0,0,0,0]", adCalls().toString());
    }

    @Test
    public void interstitialShowFailureLoadsAgainOnlyForCode509() {
        // Code 509 sends a failure and starts a new load, so the ad is ready again. Code 520 sends
        // a second failure with no load, leaving it not ready.
        IronSource.failNextShow(new IronSourceError(509, "No ads to show"));
        game.dlShowInterstitial("is");
        Game.idle(100);
        assertEquals("[2,is,2,0,0,0,0]", adCalls().toString());
        assertTrue(IronSource.isInterstitialReady());

        IronSource.failNextShow(new IronSourceError(520, "Internal error"));
        game.dlShowInterstitial("is");
        Game.idle(100);
        assertEquals(2, Game.sent("AdCallBack").size());
        assertFalse(IronSource.isInterstitialReady());
    }

    @Test
    public void offerwallOpensAsksCreditsReportsThemThenCloses() {
        // The seven credits added before showing appear in callbackType 4 as credits and
        // totalCredits, between the open and the close.
        IronSource.addOfferwallCredits(7);
        game.dlShowOfferwall("ow");
        Game.idle(100);
        assertEquals("[4,ow,1,0,0,0,0, 4,ow,4,0,7,7,0, 4,ow,3,0,0,0,0]", adCalls().toString());
    }

    @Test
    public void clicksOnFullScreenAdsReportFiveAndPostClickEvents() {
        // Both shows run before idling, so their order is not checked. containsAll requires only
        // that each click callback (type 5) and each click app event appear.
        IronSource.setClickOnShow(true);
        game.dlShowInterstitial("is");
        game.dlShowRewardedVideo("rv");
        Game.idle(100);
        assertTrue(adCalls().containsAll(Arrays.asList("2,is,5,0,0,0,0", "1,rv,5,0,0,0,0")));
        assertTrue(posted.appEvents.containsAll(Arrays.asList(
                "interstitial_clicked=interstitial_clicked", "rewardedvideo_clicked=rewardedvideo_clicked")));
    }

    private List<IronSourceBannerLayout> banners() {
        List<IronSourceBannerLayout> found = new ArrayList<>();
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        // Only direct children of the decor view are searched; a banner nested deeper would not be
        // counted.
        for (int i = 0; i < decor.getChildCount(); i++) {
            View child = decor.getChildAt(i);
            if (child instanceof IronSourceBannerLayout) found.add((IronSourceBannerLayout) child);
        }
        return found;
    }

    @Test
    public void bannerIsAddedAtItsGravityReplacedLoadedClickedAndDestroyed() {
        game.dlCreateBanner("bn", Gravity.TOP);
        // The second create replaces the first, leaving one banner with BOTTOM gravity and a
        // single load callback.
        game.dlCreateBanner("bn", Gravity.BOTTOM);
        Game.idle(100);
        assertEquals(1, banners().size());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banners().get(0).getLayoutParams()).gravity);
        assertEquals("[3,bn,1,0,0,0,0]", adCalls().toString());

        // A click on the banner view sends callbackType 5 at once, without idling.
        banners().get(0).performClick();
        assertEquals("[3,bn,1,0,0,0,0, 3,bn,5,0,0,0,0]", adCalls().toString());

        game.dlDestroyBanner();
        Game.idle(10);
        assertTrue(banners().isEmpty());
    }

    @Test
    public void bannerLoadFailureRetriesOnceThirtySecondsLaterWhileTheBannerStands() {
        // Load error 606 sends a failure at once. The retry 30 s later sends a second by 30100 ms.
        // After the banner is destroyed, no further retry is sent over the next 60 s.
        IronSource.setBannerLoadError(new IronSourceError(606, "No fill"));
        game.dlCreateBanner("bn", Gravity.BOTTOM);
        Game.idle(29_000);
        assertEquals("[3,bn,2,0,0,0,0]", adCalls().toString());
        Game.idle(1_100);
        assertEquals(2, Game.sent("AdCallBack").size());

        game.dlDestroyBanner();
        Game.idle(60_000);
        assertEquals(2, Game.sent("AdCallBack").size());
    }

    @Test
    public void gameActivityPauseResumeReachIronSourceAndItsDestroyRemovesTheBanner() {
        game.dlCreateBanner("bn", Gravity.BOTTOM);
        Game.idle(100);
        assertSame(game, IronSource.getResumedActivity());
        // Instrumentation drives the lifecycle directly. IronSource sees the pause, and destroying
        // the activity removes the banner from the decor view.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(game);
        assertSame(game, IronSource.getPausedActivity());
        host.callActivityOnStop(game);
        host.callActivityOnDestroy(game);
        Game.idle(100);
        assertTrue(banners().isEmpty());
    }

    @Test
    public void userPropertiesGoToTheSegmentAsTypedValuesAndAnEmptyMapIsRefused() {
        // The string values become the segment's typed fields: age and lvl as Integer, pay as
        // Boolean, iapt as Double and ucd as Long. An unknown key such as guild goes to customs,
        // followed by the device and package values from DLGameInfo.
        game.dlSetUserProperty("{\"age\":\"30\",\"gen\":\"female\",\"lvl\":\"12\",\"pay\":\"true\","
                + "\"iapt\":\"9.99\",\"ucd\":\"1600000000000\",\"guild\":\"red\"}");
        Game.idle(10);
        IronSourceSegment segment = IronSource.getSegment();
        assertEquals(Integer.valueOf(30), segment.getAge());
        assertEquals("female", segment.getGender());
        assertEquals(Integer.valueOf(12), segment.getLevel());
        assertEquals(Boolean.TRUE, segment.getIsPaying());
        assertEquals(Double.valueOf(9.99), segment.getIAPTotal());
        assertEquals(Long.valueOf(1600000000000L), segment.getUserCreationDate());
        DLGameInfo info = DLGameInfo.getInstance();
        assertEquals("{guild=red, osVersion=" + info.getOsVersion() + ", phoneModel=" + info.getModel()
                + ", channelId=" + info.getChannelId() + ", packageName=" + info.getPackageName() + "}",
                segment.getCustoms().toString());

        // An empty map is refused, so the earlier segment object is still the one IronSource
        // holds.
        game.dlSetUserProperty("{}");
        Game.idle(10);
        assertSame(segment, IronSource.getSegment());
    }
}

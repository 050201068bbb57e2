/*
 * Checks that app events posted on the event bus reach the Facebook AppEventsLogger only when
 * their platform list names FB, and that they arrive with the expected value and parameters. Each
 * test posts DLAppEventsEvents through post, which idles so delivery can run. It then filters the
 * logger's recorded events by name through logged. tearDown clears the record so that counts
 * cannot carry over from one test to the next.
 */
package com.dl.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dl.Game;
import com.dl.core.event.EventManager;
import com.dl.core.event.bus.DLAppEventsEvent;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookAppEventsTest {

    @After
    public void tearDown() {
        // The record is reached through static calls, so it outlives each test; without clearing
        // it, logged could also return events from earlier tests and break the single-event count.
        AppEventsLogger.clearLoggedEvents();
    }

    @Test
    public void sdkIsInitialisedAtApplicationCreate() {
        // No test code initialises the SDK, so it must already be set up once the Robolectric
        // application has been created.
        assertTrue(FacebookSdk.isInitialized());
    }

    private static void post(String platforms, String eventName) {
        // Every field is filled, and only platforms and eventName change between calls, so the
        // test can tell which platform string lets an event through.
        EventManager.postEvent(new DLAppEventsEvent.Builder()
                .context(RuntimeEnvironment.getApplication()).platforms(platforms).channelId("7")
                .userId("user-1").roleId("role-1").eventName(eventName).eventToken("tok")
                .orderId("order-1").amount("4.99").currencyCode("USD")
                .extendParams(Collections.singletonMap("level", "12")).build());
        // Lets delivery and any queued work run before the caller reads the logger.
        Game.idle(100);
    }

    private static List<AppEventsLogger.LoggedEvent> logged(String eventName) {
        List<AppEventsLogger.LoggedEvent> found = new ArrayList<>();
        for (AppEventsLogger.LoggedEvent event : AppEventsLogger.getLoggedEvents()) {
            // Matches on name only, so an event that is logged twice shows up twice here.
            if (eventName.equals(event.eventName)) {
                found.add(event);
            }
        }
        return found;
    }

    @Test
    public void eventsNamingFacebookReachTheLoggerWithTheirParams() {
        Game.start();
        post("FB,Adjust,Firebase", "fb_purchase");
        // Same fields with no FB in the platform list, so nothing may be logged under this name.
        post("Adjust,Firebase", "other_purchase");
        assertTrue(logged("other_purchase").isEmpty());
        List<AppEventsLogger.LoggedEvent> events = logged("fb_purchase");
        assertEquals(1, events.size());
        // The amount string 4.99 comes back as the numeric valueToSum; a delta of 0 requires an
        // exact match.
        assertEquals(4.99, events.get(0).valueToSum, 0);
        Bundle params = events.get(0).parameters;
        // Param keys differ from the builder's names: userId arrives as platformUId, and the
        // extendParams entry level=12 is merged in as its own key.
        assertEquals("7|user-1|role-1|order-1|4.99|USD|12", params.getString("channelId") + "|"
                + params.getString("platformUId") + "|" + params.getString("roleId") + "|"
                + params.getString("orderId") + "|" + params.getString("amount") + "|"
                + params.getString("currencyCode") + "|" + params.getString("level"));
    }
}

/*
 * Checks how the messaging service handles a new token and incoming messages. Each test calls
 * onNewToken or onMessageReceived directly, passing a RemoteMessage built from a Bundle. It then
 * reads the outcome from the topic subscriptions, the default shared preferences or the shadow
 * NotificationManager. Notification messages use gcm.notification.* keys, and the posted
 * notification is found by its tag, news, and id 0. tearDown resets Firebase state between tests.
 */
package com.dl.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dl.core.app.LaunchActivity;
import com.dl.firebase.service.DlFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DlFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DlFirebaseMessagingService service =
            Robolectric.buildService(DlFirebaseMessagingService.class).create().get();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void tearDown() {
        FirebaseState.reset();
    }

    @Test
    public void newTokenSubscribesToPushTopic() {
        service.onNewToken("token-1");
        // A new token alone triggers the PUSH_RC subscription; no message needs to arrive.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("PUSH_RC"));
    }

    @Test
    public void configStateMessageMarksTheConfigStale() {
        // A data message with CONFIG_STATE sets the CONFIG_STALE flag without showing anything;
        // FirebaseRemoteConfigHelperTest shows that flag forcing a fetch interval of 0.
        service.onMessageReceived(message("CONFIG_STATE", "1"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("CONFIG_STALE", false));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void notificationIsPostedOnTheFallbackChannelWithTheAppIconOpeningTheApp() {
        service.onMessageReceived(notificationMessage());

        // The message's tag news and id 0 identify the posted notification.
        Notification posted = shadowOf(notifications).getNotification("news", 0);
        assertNotNull(posted);
        // With no channel in the meta-data, the service creates the fallback channel, named
        // Notifications, and uses it.
        assertEquals("fcm_fallback_notification_channel", posted.getChannelId());
        assertEquals("Notifications", notifications.getNotificationChannel(posted.getChannelId()).getName());
        // With no icon in the meta-data, the small icon is the application's own icon.
        assertEquals(app.getApplicationInfo().icon, posted.getSmallIcon().getResId());
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", posted.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens LaunchActivity.
        assertEquals(new ComponentName(app, LaunchActivity.class),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void metaDataGivesChannelIconAndColour() {
        Bundle metaData = new Bundle();
        metaData.putString("com.google.firebase.messaging.default_notification_channel_id", "promo");
        metaData.putInt("com.google.firebase.messaging.default_notification_icon", android.R.drawable.ic_dialog_info);
        metaData.putInt("com.google.firebase.messaging.default_notification_color", android.R.color.holo_red_dark);
        // The meta-data is set on the package info before the message arrives, so the service
        // picks it up when it builds the notification.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;

        service.onMessageReceived(notificationMessage());

        Notification posted = shadowOf(notifications).getNotification("news", 0);
        assertEquals("promo", posted.getChannelId());
        // The promo channel is created as well as named on the notification.
        assertNotNull(notifications.getNotificationChannel("promo"));
        assertEquals(android.R.drawable.ic_dialog_info, posted.getSmallIcon().getResId());
        // The colour resource id is resolved to its colour value, so the comparison uses getColor
        // on the same id.
        assertEquals(app.getResources().getColor(android.R.color.holo_red_dark), posted.color);
    }

    @Test
    public void withoutLaunchIntentNothingIsShown() {
        // With LaunchActivity removed from the package, no notification is posted at all.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, LaunchActivity.class));
        service.onMessageReceived(notificationMessage());
        assertEquals(0, shadowOf(notifications).size());
    }

    private static RemoteMessage message(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "sender");
        bundle.putString(key, value);
        return new RemoteMessage(bundle);
    }

    private static RemoteMessage notificationMessage() {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.title", "Title");
        bundle.putString("gcm.notification.body", "Body");
        bundle.putString("gcm.notification.tag", "news");
        return new RemoteMessage(bundle);
    }
}

/*
 * Handles Firebase Cloud Messaging callbacks: each refreshed token triggers a topic subscription,
 * and each incoming message is checked for a config-state data key and for a notification payload.
 * A CONFIG_STATE key only sets a boolean in default shared preferences, for other code to read
 * later. A notification payload becomes a local notification whose icon, channel and color come
 * from manifest meta-data with fallbacks, and whose tap reopens the launch activity; the message
 * is then passed to the base service.
 */
package com.dl.firebase.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dl.core.tool.util.ResourceUtil;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class DlFirebaseMessagingService extends FirebaseMessagingService{

    public static final String TAG = "FCM";

    /**
     * Subscribing on every token refresh keeps the device on the PUSH_RC topic after its
     * registration token changes.
     */
    @Override public void onNewToken(String token) {
        Log.d(TAG, "Refreshed Firebase token: " + token);
        FirebaseMessaging.getInstance().subscribeToTopic("PUSH_RC");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // mark the stored config as stale
        if (remoteMessage.getData().containsKey("CONFIG_STATE")) {
                // Only the key's presence matters, not its value; apply() writes asynchronously,
                // so the flag may not be on disk yet when this returns.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("CONFIG_STALE", true).apply();
        }
        // push display notification
        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            Log.d(TAG, "title:" + remoteMessage.getNotification().getTitle() + " msg:" + remoteMessage.getNotification().getBody());
            Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // With no launcher activity in the package the method returns here, so the base
            // onMessageReceived call at the end is skipped too.
            if (notificationIntent == null) {
                // no launch activity
                return;
            }
            // bring the existing task to front instead of starting a new one
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // A zero result means the meta-data entry is absent, and the app's own icon becomes
            // the small icon.
            int drawableId = ResourceUtil.getApplicationIntMetaData("com.google.firebase.messaging.default_notification_icon");
            if (drawableId == 0) {
                drawableId = ResourceUtil.getAppIcon();
            }

            String channelId = ResourceUtil.getApplicationMetaData("com.google.firebase.messaging.default_notification_channel_id");
            if (TextUtils.isEmpty(channelId)) {
                channelId = "fcm_fallback_notification_channel";
            }
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from API 26 on; a channel that already has this id is left as it
            // is, so its name and importance are not overwritten.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mNotificationManager.getNotificationChannel(channelId) == null) {
                    NotificationChannel channel = new NotificationChannel(
                            channelId,
                            ResourceUtil.findStringByName("fcm_fallback_notification_channel_label"),
                            NotificationManager.IMPORTANCE_HIGH
                    );
                    mNotificationManager.createNotificationChannel(channel);
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(drawableId)
                    .setLocalOnly(true)
                    .setAutoCancel(true)
                    .setContentTitle(notification.getTitle())
                    .setContentText(notification.getBody());

            // As with the icon, zero means no color meta-data, so the builder keeps its default
            // color.
            int colorId = ResourceUtil.getApplicationIntMetaData("com.google.firebase.messaging.default_notification_color");
            if (colorId != 0 ) {
                builder.setColor(ResourceUtil.getAppResources().getColor(colorId));
            }

            builder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            Notification notificationCompat = builder.build();

            // The id is always 0 and the tag comes from the payload, so a later message with the
            // same tag, or with no tag, replaces the shown notification instead of adding another.
            mNotificationManager.notify(notification.getTag(), 0, notificationCompat);
            startForeground(0, notificationCompat);
        }

        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}

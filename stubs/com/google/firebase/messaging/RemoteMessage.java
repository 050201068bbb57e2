/* Stand-in for Firebase Messaging's RemoteMessage (the real SDK is not served here): a message
 * read from a Bundle as FCM delivers it. "from" is the sender; keys "gcm.notification.title",
 * "gcm.notification.body" and "gcm.notification.tag" (or the short "gcm.n." form) make the
 * notification part; every other key, except "collapse_key", "message_type" and those starting
 * with "google." or "gcm.", is a data entry. */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        Bundle extras = bundle == null ? new Bundle() : bundle;
        from = extras.getString("from");
        Map<String, String> dataMap = new HashMap<>();
        Map<String, String> notificationMap = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            String text = value == null ? null : value.toString();
            if (key.startsWith("gcm.notification.")) {
                notificationMap.put(key.substring("gcm.notification.".length()), text);
            } else if (key.startsWith("gcm.n.")) {
                notificationMap.put(key.substring("gcm.n.".length()), text);
            } else if (!key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")
                    && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                dataMap.put(key, text);
            }
        }
        data = Collections.unmodifiableMap(dataMap);
        notification = notificationMap.isEmpty() ? null : new Notification(notificationMap);
    }

    public String getFrom() {
        return from;
    }

    /** Never null. */
    public Map<String, String> getData() {
        return data;
    }

    /** Null when the message has no notification part. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final String tag;

        Notification(Map<String, String> fields) {
            title = fields.get("title");
            body = fields.get("body");
            tag = fields.get("tag");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getTag() {
            return tag;
        }
    }
}

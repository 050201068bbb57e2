/* Stand-in for Firebase Messaging's FirebaseMessaging (the real SDK is not served here): topic
 * subscriptions are logged under the tag "FirebaseMessaging" and kept, so a run or a test can read
 * them. No network. */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {
    public static final String TAG = "FirebaseMessaging";

    private static FirebaseMessaging instance;

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
        Log.i(TAG, "subscribeToTopic " + topic);
    }

    /** The topics subscribed so far (not part of the Firebase API). */
    public synchronized Set<String> getSubscribedTopics() {
        return new LinkedHashSet<>(topics);
    }
}

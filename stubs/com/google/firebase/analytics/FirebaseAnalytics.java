/* Stand-in for Firebase Analytics' FirebaseAnalytics (the real SDK is not served here): one
 * instance per process; every event, user id and user property is logged under the tag
 * "FirebaseAnalytics" and kept, so a run or a test can read what was sent. Nothing leaves the
 * device. */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    public static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    private final List<LoggedEvent> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private String userId;

    private FirebaseAnalytics() {
    }

    /** The context is not needed by this stand-in; the same instance is answered each time. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? null : new Bundle(params);
        events.add(new LoggedEvent(name, copy));
        Log.i(TAG, "logEvent " + name + " " + copy);
    }

    public synchronized void setUserId(String id) {
        userId = id;
        Log.i(TAG, "setUserId " + id);
    }

    /** A null value removes the property. */
    public synchronized void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    // What was received, for a test or a run to read (not part of the Firebase API).

    public synchronized List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized Map<String, String> getUserProperties() {
        return new HashMap<>(userProperties);
    }

    public synchronized void clearRecorded() {
        events.clear();
        userProperties.clear();
        userId = null;
    }

    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}

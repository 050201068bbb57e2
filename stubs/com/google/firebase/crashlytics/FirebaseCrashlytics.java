/* Stand-in for Firebase Crashlytics' FirebaseCrashlytics (the real SDK is not served here): one
 * instance per process; the user id is logged under the tag "FirebaseCrashlytics" and kept, so a
 * run or a test can read it. No reports are sent. */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    public static final String TAG = "FirebaseCrashlytics";

    private static FirebaseCrashlytics instance;

    private String userId;

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
        Log.i(TAG, "setUserId " + identifier);
    }

    /** The last user id set (not part of the Firebase API). */
    public synchronized String getUserId() {
        return userId;
    }
}

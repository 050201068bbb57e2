/*
 * Restores the Firebase helpers and the test app's preferences to how they are at a process start,
 * so one Robolectric test cannot see what an earlier one left behind. reset clears the recorded
 * analytics and the Crashlytics user id, drops the cached messaging and remote config instances,
 * and clears helper fields and the default shared preferences. events filters the analytics events
 * recorded since the last clear by name.
 */
package com.dl.firebase;

import android.preference.PreferenceManager;

import com.dl.core.tool.util.DebugTool;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: puts the Firebase helpers and stand-ins back as at a process start. */
final class FirebaseState {

    private FirebaseState() {
    }

    static void reset() {
        FirebaseAnalytics.getInstance(null).clearRecorded();
        FirebaseCrashlytics.getInstance().setUserId(null);
        // Nulling the static "instance" fields drops any object an earlier test created.
        ReflectionHelpers.setStaticField(FirebaseMessaging.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseRemoteConfig.class, "instance", null);
        ReflectionHelpers.setField(FirebaseHelper.getInstance(), "lastRoleInfo", null);
        FirebaseRemoteConfigHelper config = FirebaseRemoteConfigHelper.getInstance();
        // initialized goes back to false together with remoteConfig set to null, as before any
        // setup ran.
        ReflectionHelpers.setField(config, "initialized", false);
        ReflectionHelpers.setField(config, "remoteConfig", null);
        ReflectionHelpers.setField(DebugTool.getInstance(), "environment", null);
        // commit writes synchronously, so the preferences are already empty when reset returns.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /** The analytics events of that name logged so far, oldest first. */
    static java.util.List<FirebaseAnalytics.LoggedEvent> events(String name) {
        java.util.List<FirebaseAnalytics.LoggedEvent> found = new java.util.ArrayList<>();
        // Each recorded event is checked in order and kept if its name matches. A name that was
        // never logged gives an empty list.
        for (FirebaseAnalytics.LoggedEvent event : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
            if (event.name.equals(name)) {
                found.add(event);
            }
        }
        return found;
    }
}

/* Stand-in for the Facebook SDK's AppEventsLogger (the real SDK is not served here, nothing is
 * sent): each event is logged with android.util.Log under TAG and the last MAX_KEPT events are
 * kept for getLoggedEvents. */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    public static final String TAG = "FBAppEvents";
    public static final int MAX_KEPT = 100;

    private static final List<LoggedEvent> LOGGED = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName, valueToSum, parameters);
    }

    /** Oldest first. */
    public static List<LoggedEvent> getLoggedEvents() {
        synchronized (LOGGED) {
            return new ArrayList<>(LOGGED);
        }
    }

    public static void clearLoggedEvents() {
        synchronized (LOGGED) {
            LOGGED.clear();
        }
    }

    private static void log(String eventName, Double valueToSum, Bundle parameters) {
        // A copy, so later changes to the caller's bundle do not change what was logged.
        Bundle copy = parameters == null ? new Bundle() : new Bundle(parameters);
        StringBuilder text = new StringBuilder("logEvent ").append(eventName);
        if (valueToSum != null) {
            text.append(" valueToSum=").append(valueToSum);
        }
        text.append(" {");
        String separator = "";
        for (String key : copy.keySet()) {
            text.append(separator).append(key).append('=').append(copy.get(key));
            separator = ", ";
        }
        Log.i(TAG, text.append('}').toString());
        synchronized (LOGGED) {
            LOGGED.add(new LoggedEvent(eventName, valueToSum, copy));
            if (LOGGED.size() > MAX_KEPT) {
                LOGGED.remove(0);
            }
        }
    }

    public static final class LoggedEvent {
        public final String eventName;
        /** null when logged without a value to sum. */
        public final Double valueToSum;
        public final Bundle parameters;

        LoggedEvent(String eventName, Double valueToSum, Bundle parameters) {
            this.eventName = eventName;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }
}

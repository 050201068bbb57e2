/* Stand-in for Firebase Remote Config's FirebaseRemoteConfig (the real SDK is not served here).
 * There is no server: it keeps the defaults it is given, and a fetch activates those defaults.
 * getAll() answers the defaults with the activated values over them. Each call answers through a
 * play-services Task, already complete. Logged under the tag "FirebaseRemoteConfig". */
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Holds one process-wide instance; the defaults, the activated values and the settings sit behind
 * its lock, and getAll and getInfo build new objects from them on each call.
 */
public final class FirebaseRemoteConfig {
    public static final String TAG = "FirebaseRemoteConfig";

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        Log.i(TAG, "minimumFetchIntervalInSeconds " + settings.getMinimumFetchIntervalInSeconds());
        return Tasks.forResult(null);
    }

    /** Replaces the defaults; byte[] values are read as UTF-8 text, others through toString(). */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof byte[]) {
                defaults.put(entry.getKey(), new String((byte[]) value, UTF_8));
            } else if (value != null) {
                defaults.put(entry.getKey(), value.toString());
            }
        }
        Log.i(TAG, "defaults " + defaults);
        return Tasks.forResult(null);
    }

    /** Answers true when the activated values changed. */
    public synchronized Task<Boolean> fetchAndActivate() {
        boolean changed = !activated.equals(defaults);
        activated.clear();
        activated.putAll(defaults);
        Log.i(TAG, "fetchAndActivate (interval " + settings.getMinimumFetchIntervalInSeconds()
                + "s) activated " + activated);
        return Tasks.forResult(changed);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, String> all = new HashMap<>(defaults);
        all.putAll(activated);
        Map<String, FirebaseRemoteConfigValue> values = new HashMap<>();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            values.put(entry.getKey(), new Value(entry.getValue()));
        }
        return values;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private final String value;

        Value(String value) {
            this.value = value;
        }

        @Override
        public long asLong() {
            try {
                return Long.valueOf(value.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
            }
        }

        @Override
        public double asDouble() {
            try {
                return Double.valueOf(value.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double.", e);
            }
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public byte[] asByteArray() {
            return value.getBytes(UTF_8);
        }

        @Override
        public boolean asBoolean() {
            String text = value.trim();
            if (TRUE.matcher(text).matches()) {
                return true;
            }
            if (FALSE.matcher(text).matches()) {
                return false;
            }
            throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
        }
    }
}

/*
 * Wraps the Firebase Remote Config singleton; init must run first. It sets a minimum fetch
 * interval and starts a fetch-and-activate. On success it saves every key starting with abkey_ in
 * preferences as one sorted key=value string joined by &. getConfig returns its default and
 * setDefaults does nothing until init has run; getConfig converts a value by the requested type
 * name.
 */
package com.dl.firebase;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.dl.core.tool.util.DebugTool;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.PrefUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfigHelper {
    /**
     * Type names accepted by getConfig; any other name, STRING included, returns the value as a
     * string.
     */
    public static final String STRING = "STRING";
    public static final String LONG = "LONG";
    public static final String DOUBLE = "DOUBLE";
    public static final String BYTEARRAY = "BYTEARRAY";
    public static final String BOOLEAN = "BOOLEAN";
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Set before the fetch starts, so a later init returns even if the first fetch failed.
     */
    private boolean initialized;

    public static FirebaseRemoteConfigHelper getInstance() {
        return FirebaseRemoteConfigHolder.instance;
    }


    public Map<String, FirebaseRemoteConfigValue> getAllConfigs() {
        return remoteConfig.getAll();
    }

    public Object getConfig(String key, String type, Object default_value) {
        if (notInitialized()) {
            return default_value;
        }
        // An absent key returns the default; a present key is converted by type without checking
        // what it holds.
        if (remoteConfig.getAll().get(key) == null) {
            return default_value;
        }
        if (LONG.equals(type)) {
            return remoteConfig.getAll().get(key).asLong();
        } else if (DOUBLE.equals(type)) {
            return remoteConfig.getAll().get(key).asDouble();
        } else if (BYTEARRAY.equals(type)) {
            return remoteConfig.getAll().get(key).asByteArray();
        } else if (BOOLEAN.equals(type)) {
            return remoteConfig.getAll().get(key).asBoolean();
        } else {
            return remoteConfig.getAll().get(key).asString();
        }
    }

    public void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Seconds between allowed fetches; debug mode or the CONFIG_STALE preference sets it to 0,
        // so each start fetches.
        long cacheExpiration = 1800;
        if (DebugTool.getInstance().isDebugMode() ||
                PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONFIG_STALE", false)) {
            cacheExpiration = 0;
        }
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpiration)
                .build();
        // Applied asynchronously and not awaited before the fetch below.
        remoteConfig.setConfigSettingsAsync(configSettings);

        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                LogUtil.debug("fetch remote config:" + task.isSuccessful());
                // On failure the stored flag is left as it was.
                if (task.isSuccessful()) {
                    StringBuilder buffer = new StringBuilder();

                    Set<String> keys = remoteConfig.getAll().keySet();
                    // Sorting keeps the saved flag stable: abkey_b=2 and abkey_a=1 save as
                    // abkey_a=1&abkey_b=2.
                    Set<String> keySet = new TreeSet<String>(new Comparator<String>() {
                        @Override
                        public int compare(String o1, String o2) {
                            return o1.compareTo(o2);
                        }
                    });
                    keySet.addAll(keys);
                    for (String key : keySet) {
                        if (key.startsWith("abkey_")) {
                            buffer.append(key)
                                    .append("=")
                                    .append(remoteConfig.getAll().get(key).asString())
                                    .append("&");
                        }
                    }
                    // 保存 AB 测试标记
                    if (buffer.length() > 1) {
                        // Drops the trailing &; the buffer is longer than 1 whenever any abkey_
                        // entry was appended.
                        CharSequence abTestFlag = buffer.subSequence(0, buffer.length() - 1);
                        buffer.setLength(0);
                        PrefUtil.setString("abTestFlag", abTestFlag.toString());
                    } else {
                        // With no abkey_ entries, the saved flag is removed so an old one is not
                        // kept.
                        PrefUtil.remove("abTestFlag");
                    }
                }

            }
        });
    }

    /**
     * Defaults given before init are dropped.
     */
    public void setDefaults(Map<String, Object> defaults) {
        if (notInitialized()) {
            return;
        }
        remoteConfig.setDefaultsAsync(defaults);
    }

    /**
     * Logs an error on each call made before init.
     */
    private boolean notInitialized() {
        if (initialized) {
            return false;
        }
        LogUtil.error("请先调用 init 方法！");
        return true;
    }

    /**
     * Loaded on the first getInstance call, which creates the single instance.
     */
    private static class FirebaseRemoteConfigHolder {
        private static final FirebaseRemoteConfigHelper instance = new FirebaseRemoteConfigHelper();
    }

}

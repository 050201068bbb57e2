/*
 * Reads and writes values in one private SharedPreferences file, "DL_GAME_SP", through the
 * application context that ActivityTracker holds. Most methods dereference that context directly,
 * so ActivityTracker must be initialized first. getString(key) alone returns "" when the context
 * is null. Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.dl.core.tool.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    public static boolean contains(String key) {
        return ActivityTracker.getApplicationCtx().getSharedPreferences("DL_GAME_SP", Context.MODE_PRIVATE).contains(key);
    }

    public static boolean getBoolean(String key) {
        // In the plain getters, missing keys read as false, 0, 0L or "", so absence and a stored
        // default look the same. getInteger and getBoolean with a default check contains first.
        return ActivityTracker.getApplicationCtx().getSharedPreferences("DL_GAME_SP", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static int getInt(String key) {
        return ActivityTracker.getApplicationCtx().getSharedPreferences("DL_GAME_SP", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static Integer getInteger(String key, Integer defValue) {
        // Returns defValue only when the key is absent, so a stored 0 comes back as 0.
        return !ActivityTracker.getApplicationCtx().getSharedPreferences("DL_GAME_SP", Context.MODE_PRIVATE).contains(key) ? defValue : (Integer) ActivityTracker.getApplicationCtx().getSharedPreferences("DL_GAME_SP", Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static long getLong(final String key) {
        return ActivityTracker.getApplicationCtx().getSharedPreferences("DL_GAME_SP", Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public static String getString(String key) {
        return getString(ActivityTracker.getApplicationCtx(), key);
    }

    public static void remove(String key) {
        ActivityTracker.getApplicationCtx().getSharedPreferences("DL_GAME_SP", Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static void setBoolean(String key, Boolean value) {
        // Passing null deletes the key rather than storing a value, so a later getBoolean(key,
        // def) returns def.
        if (value == null) {
            ActivityTracker.getApplicationCtx().getSharedPreferences("DL_GAME_SP", Context.MODE_PRIVATE).edit().remove(key).apply();
        } else {
            ActivityTracker.getApplicationCtx().getSharedPreferences("DL_GAME_SP", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
        }
    }

    public static void setInt(String key, int value) {
        ActivityTracker.getApplicationCtx().getSharedPreferences("DL_GAME_SP", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void setLong(String key, long value) {
        ActivityTracker.getApplicationCtx().getSharedPreferences("DL_GAME_SP", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static void setString(String key, String value) {
        setString(ActivityTracker.getApplicationCtx(), key, value);
    }

    public static String getString(Context context, String key) {
        if (context == null) {
            return "";
        } else {
            SharedPreferences preferences = context.getSharedPreferences("DL_GAME_SP", Context.MODE_PRIVATE);
            // A null preferences object also yields "", and a missing key reads as "".
            return preferences == null ? "" : preferences.getString(key, "");
        }
    }

    public static void setString(Context context, String key, String value) {
        // Unlike getString, this method does not check the context for null.
        context.getSharedPreferences("DL_GAME_SP", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static Boolean getBoolean(String key, Boolean defValue) {
        return !ActivityTracker.getApplicationCtx().getSharedPreferences("DL_GAME_SP", Context.MODE_PRIVATE).contains(key) ? defValue : (Boolean) ActivityTracker.getApplicationCtx().getSharedPreferences("DL_GAME_SP", Context.MODE_PRIVATE).getBoolean(key, false);
    }
}

/*
 * Resolves resources, manifest meta-data and package facts for the host app by name at run time.
 * Most lookups go through findIdByName, which turns a null context, an empty name or an unknown
 * name into id 0. Each caller then maps 0 to its default instead of throwing. The overloads
 * without a Context use ActivityTracker's application context, so they need the tracker to hold
 * one. The locale methods read or rewrite the resources' Configuration.
 */
package com.dl.core.tool.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Looks resources up by name in the app's own package, so the SDK needs no generated R class.
 * A missing resource gives the default: "", 0, false, null or an empty array.
 */
public class ResourceUtil {

    /**
     * Returns 0 both for bad input and for a name getIdentifier cannot find. For example,
     * findIdByName(ctx, "missing", "string") gives 0, and findStringByName then returns "".
     */
    private static int findIdByName(Context context, String name, String type) {
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String findStringByName(String name) {
        return findStringByName(ActivityTracker.getApplicationCtx(), name);
    }

    public static String findStringByName(Context context, String name) {
        int id = findIdByName(context, name, "string");
        return id == 0 ? "" : context.getString(id);
    }

    /**
     * Unlike the other lookups, the caller chooses the fallback here: a bool resource that is not
     * found returns defValue.
     */
    public static boolean findBoolByName(String name, boolean defValue) {
        Context context = ActivityTracker.getApplicationCtx();
        int id = findIdByName(context, name, "bool");
        return id == 0 ? defValue : context.getResources().getBoolean(id);
    }

    public static int findIntegerByName(String name) {
        return findIntegerByName(ActivityTracker.getApplicationCtx(), name);
    }

    public static int findIntegerByName(Context context, String name) {
        int id = findIdByName(context, name, "integer");
        return id == 0 ? 0 : context.getResources().getInteger(id);
    }

    public static String[] findStringArrayByName(String name) {
        Context context = ActivityTracker.getApplicationCtx();
        int id = findIdByName(context, name, "array");
        return id == 0 ? new String[0] : context.getResources().getStringArray(id);
    }

    public static int findDrawableIdByName(String name) {
        return findIdByName(ActivityTracker.getApplicationCtx(), name, "drawable");
    }

    public static Drawable findDrawableByName(String name) {
        int id = findDrawableIdByName(name);
        return id == 0 ? null : ActivityTracker.getApplicationCtx().getResources().getDrawable(id);
    }

    public static int findStyleIdByName(String name) {
        return findIdByName(ActivityTracker.getApplicationCtx(), name, "style");
    }

    public static Resources getAppResources() {
        return ActivityTracker.getApplicationCtx().getResources();
    }

    public static int getAppIcon() {
        return ActivityTracker.getApplicationCtx().getApplicationInfo().icon;
    }

    public static String getAppName() {
        Context context = ActivityTracker.getApplicationCtx();
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * Reads the manifest meta-data Bundle. Any exception from the package lookup is printed and
     * reported as null, the same result as a missing key.
     */
    private static Object getApplicationMetaValue(String key) {
        Context context = ActivityTracker.getApplicationCtx();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getApplicationMetaData(String key) {
        Object value = getApplicationMetaValue(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Reads through the long reader and narrows with a cast, so a value beyond int range keeps
     * only its low 32 bits.
     */
    public static int getApplicationIntMetaData(String key) {
        return (int) getApplicationLongMetaData(key);
    }

    /**
     * Accepts both forms a Bundle may hold: a Number used directly, or text that parses after
     * trimming (for example " 42 " gives 42). Null, or text that is not a whole number, gives 0.
     */
    public static long getApplicationLongMetaData(String key) {
        Object value = getApplicationMetaValue(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getApkVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * getPackageInfo throwing is what signals the package is absent; otherwise the package is
     * installed.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static Bitmap decodeBitmap(String path, BitmapFactory.Options options) {
        return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path, options);
    }

    /**
     * From Android N the configuration holds a locale list and the first entry is used; before
     * that, the single locale field.
     */
    public static Locale getAppLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    /**
     * Applies the locale (the device's default when null or empty) to the context's resources and
     * returns a context with that locale.
     */
    public static Context changeLocale(Context context, String locale) {
        if (context == null) {
            return null;
        }
        // new Locale takes the string as a language code, so "fr" gives French with no country.
        Locale target = TextUtils.isEmpty(locale) ? Locale.getDefault() : new Locale(locale);
        Resources resources = context.getResources();
        // Copies the configuration so that only the locale changes. updateConfiguration then
        // alters the shared Resources in place, which already affects the passed context.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(target);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        // From API 17 a new context built on the changed configuration is returned. Before that,
        // the same context comes back, already updated above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? context.createConfigurationContext(config) : context;
    }
}

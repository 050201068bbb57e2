/*
 * Keeps one lazily created tracker that records the foreground activity, the game activity and
 * every registered activity, and ends the process once the last registered activity is destroyed.
 * addAct registers an activity and may make it current or the game activity. removeAct and
 * destroyActivity undo that, and destroyActivity calls System.exit when the map becomes empty.
 * exitGame finishes every tracked live activity, or exits at once when no tracker exists.
 * Whichever of init, addAct, setCurrentAct or setGameAct runs first creates the instance.
 */
package com.dl.core.tool.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.dl.core.sdk.SdkBase;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ActivityTracker {
    private static ActivityTracker instance;
    private volatile Activity currentAct;
    private volatile Activity gameAct;
    private Context appContext;
    /**
     * Keys are activity hash codes. Weak references let a finished activity be collected even if
     * it was never removed.
     */
    private Map<Integer, WeakReference<Activity>> activityMap;

    private ActivityTracker(Context appContext) {
        this.appContext = appContext;
        this.activityMap = new ArrayMap<>();
    }

    private static void setCurrentAct(Activity activity) {
        if (instance != null) {
            instance.currentAct = activity;
        } else {
            instance = new ActivityTracker(activity.getApplication());
            instance.currentAct = activity;
        }
    }

    public static void addAct(Activity activity, boolean force) {
        if (activity != null && !activity.isFinishing()) {
            if (instance == null) {
                init(activity);
            }

            // The current activity changes only if none is set, the set one is finishing, or force
            // is true and the new one differs. For example, with A current and live, adding B
            // without force keeps A, while adding it with force makes B current.
            if (getCurrentAct() == null || getCurrentAct().isFinishing() || force && !activity.equals(getCurrentAct())) {
                setCurrentAct(activity);
            }
            // This is an exact class match, so a subclass of the game activity class is not
            // recorded as the game activity.
            if (SdkBase.GAMEACTIVITYCLAZZ == activity.getClass()) {
                setGameAct(activity);
            }

            if (!instance.activityMap.containsKey(activity.hashCode())) {
                instance.activityMap.put(activity.hashCode(), new WeakReference<>(activity));
            }
        }
    }

    public static void destroyActivity(Activity activity) {
        removeAct(activity);
        // Removing the last registered activity ends the process.
        if (instance != null && instance.activityMap != null && instance.activityMap.isEmpty()) {
            LogUtil.d("结束游戏！");
            System.exit(0);
        }
    }

    public static void exitGame() {
        if (instance != null && instance.activityMap != null) {
            // If a tracker exists but its map is empty, nothing is finished and the process keeps
            // running.
            if (!instance.activityMap.isEmpty()) {
                for (Map.Entry<Integer, WeakReference<Activity>> entry : instance.activityMap.entrySet()) {
                    WeakReference<Activity> value = entry.getValue();
                    if (value != null && value.get() != null && !value.get().isFinishing()) {
                        value.get().finish();
                    }
                }
            }
        } else {
            Log.d("DLLogTag", "结束游戏！");
            System.exit(0);
        }

    }

    public static Context getApplicationCtx() {
        return instance == null ? null : instance.appContext;
    }

    public static Activity getCurrentAct() {
        return instance == null ? null : instance.currentAct;
    }

    public static Activity getGameAct() {
        return instance != null && instance.gameAct != null ? instance.gameAct : null;
    }

    public static void init(Context context) {
        // A tracker whose context is null is replaced, and that also discards its recorded
        // activities.
        if (instance == null || getApplicationCtx() == null) {
            instance = new ActivityTracker(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }

    }

    public static void removeAct(Activity activity) {
        if (activity != null && instance != null) {
            // These are identity comparisons, so only the very instance that was recorded is
            // cleared.
            if (instance.currentAct != null && instance.currentAct == activity) {
                instance.currentAct = null;
            }
            if (instance.gameAct != null && instance.gameAct == activity) {
                instance.gameAct = null;
            }
            if (instance.activityMap.containsKey(activity.hashCode())) {
                instance.activityMap.remove(activity.hashCode());
            }
        }
    }

    public static void setGameAct(Activity activity) {
        if (instance == null) {
            instance = new ActivityTracker(activity.getApplication());
        }
        if (instance.gameAct == null || activity != instance.gameAct) {
            instance.gameAct = activity;
        }
    }
}

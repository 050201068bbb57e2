/*
 * Abstract base application that watches every activity's lifecycle so that no activity runs
 * before the startup gate. attachBaseContext initializes the activity tracker with a localized
 * context and then hands off to the subclass. onCreate registers the lifecycle callbacks, sets
 * logging, starts the event listener and posts the application-create event before calling
 * onSdkCreate. Any activity created before LaunchActivity has run in this process triggers a
 * launch of LaunchActivity carrying its extras. The tracker is updated on create, start, resume
 * and destroy, and memory warnings are logged with a readable level name.
 */
package com.dl.core.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.multidex.MultiDex;

import com.dl.core.event.EventManager;
import com.dl.core.event.GameLifeEvent;
import com.dl.core.model.GameLifeEventType;
import com.dl.core.tool.util.ActivityTracker;
import com.dl.core.tool.util.DebugTool;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.tool.util.ScreenTool;

public abstract class SdkApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set when a LaunchActivity is created and never reset here, so the redirect happens only
     * until the gate first runs in this process.
     */
    public boolean hasRunSdkLaunchActivity;
    /**
     * The mapping table between memory events and descriptions
     */
    static ArrayMap<Integer, String> TRIM_MEMORY_LABELS = new ArrayMap<>();
    static {
        TRIM_MEMORY_LABELS.put(TRIM_MEMORY_RUNNING_MODERATE, "TRIM_MEMORY_RUNNING_MODERATE");
        TRIM_MEMORY_LABELS.put(TRIM_MEMORY_RUNNING_LOW, "TRIM_MEMORY_RUNNING_LOW");
        TRIM_MEMORY_LABELS.put(TRIM_MEMORY_RUNNING_CRITICAL, "TRIM_MEMORY_RUNNING_CRITICAL");
        TRIM_MEMORY_LABELS.put(TRIM_MEMORY_UI_HIDDEN, "TRIM_MEMORY_UI_HIDDEN");
        TRIM_MEMORY_LABELS.put(TRIM_MEMORY_BACKGROUND, "TRIM_MEMORY_BACKGROUND");
        TRIM_MEMORY_LABELS.put(TRIM_MEMORY_MODERATE, "TRIM_MEMORY_MODERATE");
        TRIM_MEMORY_LABELS.put(TRIM_MEMORY_COMPLETE, "TRIM_MEMORY_COMPLETE");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed only below Lollipop, where the platform does not load secondary
        // dex files itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(this);
        }
        Context dlContext = ResourceUtil.changeLocale(base, null);
        // Falls back to the raw base context when changeLocale returns null.
        ActivityTracker.init(dlContext != null ? dlContext : base);
        attachBaseSdkContext(base);
    }


    public abstract void attachBaseSdkContext(Context base);


    @Override
    public void onActivityCreated(Activity activity, @Nullable Bundle savedInstanceState) {

        // A non-null saved state means the system is recreating the activity, for example after
        // the process was killed.
        if(savedInstanceState!=null){
            LogUtil.e("MEMORYRESTART ->activity :" + activity.getLocalClassName());
        }

        ActivityTracker.addAct(activity, false);

        if (activity instanceof LaunchActivity) {
            hasRunSdkLaunchActivity = true;
        }

        if (!hasRunSdkLaunchActivity) {
            // Extras from the triggering activity are forwarded, and isDelay false leaves the
            // delay decision to LaunchActivity's landscape and notch-preference checks.
            Intent intent = new Intent(this, LaunchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtras(activity.getIntent());
            intent.putExtra("isDelay", false);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ActivityTracker.addAct(activity, false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only resume passes true to the tracker; create and start pass false.
        ActivityTracker.addAct(activity, true);
    }

    @Override
    public void onActivityPaused(Activity activity){}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ActivityTracker.destroyActivity(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both the current activity and its window are checked, since neither may exist yet.
        if(ActivityTracker.getCurrentAct() != null && ActivityTracker.getCurrentAct().getWindow() != null)
            ScreenTool.getInstance(this).hideNavigationBar(ActivityTracker.getCurrentAct().getWindow());
        ResourceUtil.changeLocale(this, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        /**
         * Initialize the tracker here if it has not been initialized yet
         */
        if(ActivityTracker.getApplicationCtx() == null) {
            ActivityTracker.init(this);
        }
        // Callbacks are registered before the create event and onSdkCreate, so activities started
        // from either are tracked.
        registerActivityLifecycleCallbacks(this);
        DebugTool.getInstance().setEnableLog(ResourceUtil.findBoolByName("openSDKLog", false));
        EventManager.initEventListener();
        EventManager.postEvent(new GameLifeEvent.GameLifeEventBuilder().lifecycleEventType(GameLifeEventType.onGameApplicationCreate).application(this).build());
        onSdkCreate();
    }

    public abstract void onSdkCreate();

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.e("<<<<<<onLowMemory>>>>>>");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // A level with no entry in the table is logged with the label null.
        LogUtil.e("onTrimMemory ->" + level + " des->" + TRIM_MEMORY_LABELS.get(level));
    }
}

/*
 * Wraps one EventBus for the SDK and queues subscribers and events that arrive before that bus
 * exists. initEventListener collects subscriber indexes from the SDK and from helper classes
 * listed in a string-array resource, registers the manager itself, and then calls installEventBus.
 * installEventBus builds the bus from the shared builder and flushes both queues in order. The
 * manager's own subscriber handles GameLifeEvent by tracking the game activity, switching locale,
 * forwarding permission callbacks and hiding the navigation bar. Indexes must be added before
 * installEventBus, because the builder is only read when the bus is built.
 */
package com.dl.core.event;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.dl.core.model.GameLifeEventType;
import com.dl.core.tool.permission.DLPermissionChecker;
import com.dl.core.tool.util.ActivityTracker;
import com.dl.core.tool.util.AppUtil;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.tool.util.ScreenTool;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * 游戏事件管理
 *
 */
public class EventManager {

    /**
     * Null until installEventBus runs; register uses it to choose between registering at once and
     * queueing.
     */
    private static volatile EventBus        mEventBus;
    /**
     * Created lazily by addIndex or installEventBus, so indexes added before installation end up
     * in the bus that installEventBus builds.
     */
    private static volatile EventBusBuilder eventBusBuilder;
    /**
     * Set only at the very end of installEventBus; postEvent queues events while it is false.
     */
    private static          Boolean         initialized     = false;
    /**
     * Subscribers and events that arrive before installation; installEventBus replays both lists
     * in insertion order.
     */
    private static          List<Object>    pendingSubscribers = new ArrayList<Object>();
    private static          List<Object>    pendingEvents      = new ArrayList<Object>();

    private EventManager() {
    }

    /**
     * Lazily holds the single manager instance that initEventListener registers as a subscriber.
     */
    private static class Holder {
        private static final EventManager instance = new EventManager();

    }

    /**
     * 初始化事件管理器。这的的顺序
     * 与主页面的事件请注意顺序。
     */
    public static void initEventListener() {
        //SDK index
        addIndexClass("com.dl.core.EBIndexClazz");
        // SDK
        EventManager.register(Holder.instance);
        //权限检测
        DLPermissionChecker.getInstance().registerToEventManager();
        //Game Index;
        loadIndexes();
        //Install EventBus
        installEventBus();
    }


    /**
     * 安装EventBus。
     */
    public static void installEventBus() {
        // The builder may already hold indexes from earlier addIndex calls; reusing it keeps them.
        if (eventBusBuilder == null) {
            eventBusBuilder = EventBus.builder();
        }
        // From here on mEventBus is non-null, so the register calls below go straight to the bus
        // instead of being queued again.
        mEventBus = eventBusBuilder.build();
        // 未注册的事件订阅
        while (!pendingSubscribers.isEmpty()) {
            // Subscribers are drained before events so that queued events can reach queued
            // subscribers.
            EventManager.register(pendingSubscribers.remove(0));
        }
        // An event posted while this loop runs is still queued, because initialized is not yet
        // true, so this loop delivers it as well.
        while (!pendingEvents.isEmpty()) {
            mEventBus.post(pendingEvents.remove(0));
        }
        initialized = true;
    }

    public static void addIndex(SubscriberInfoIndex index) {
        if (eventBusBuilder == null) {
            eventBusBuilder = EventBus.builder();
        }
        // Affects only a bus built later; an index added after installEventBus is not used by the
        // current bus.
        eventBusBuilder.addIndex(index);
    }


    /**
     * When nothing is installed, falls back to EventBus.getDefault() without keeping it in mEventBus.
     */
    private static EventBus getEventBus() {
        // Before installation, unregister and cancelEventDelivery act on the library's default bus
        // rather than on the SDK bus.
        if (mEventBus == null) {
            return EventBus.getDefault();
        }
        return mEventBus;
    }


    public static void register(Object subscriber) {
        try {
            // A null subscriber is logged and ignored, not queued.
            if (subscriber == null) {
                LogUtil.e("subscriber订阅者不能为空");
                return;
            }
            // Before installation the subscriber is queued for installEventBus. Errors from the
            // bus, such as a subscriber class without @Subscribe methods, are caught and printed.
            if (mEventBus != null) {
                getEventBus().register(subscriber);
            } else {
                pendingSubscribers.add(subscriber);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void postEvent(Object event) {
        // Checks the initialized flag rather than mEventBus, so events stay queued until
        // installEventBus has finished draining.
        if (initialized) {
            mEventBus.post(event);
        } else {
            pendingEvents.add(event);
        }
    }

    public static void postStickyEvent(Object event) {
        // Sticky events are never queued; posting one before installation throws.
        if (mEventBus == null) {
            throw new RuntimeException("mEventBus 为空，请检查逻辑是否有误");
        }
        mEventBus.postSticky(event);
    }


    public static void unregister(Object subscriber) {
        if (subscriber != null) {
            try {
                // Exceptions from the bus are printed and swallowed.
                getEventBus().unregister(subscriber);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 取消事件
     *
     * @param event
     */
    public static void cancelEventDelivery(Object event) {
        getEventBus().cancelEventDelivery(event);
    }


    /**
     * Runs on the main thread at the highest priority, so it is handed each GameLifeEvent ahead of
     * lower-priority subscribers on the same delivery thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = Integer.MAX_VALUE)
    public void onGameLifeEvent(GameLifeEvent lifeEvent) {
        GameLifeEventType lifeType = lifeEvent.getGameLifeEventType();
        Activity activity = lifeEvent.getActivity();
        LogUtil.d("lifeType:" + lifeType);
        // Lifecycle types without a case below, such as the pause and stop types, are ignored
        // here.
        switch (lifeType) {
            // Logs the package name, app version, SDK version and signing-certificate hashes; if
            // the package info is missing, only the app version line is skipped.
            case onGameApplicationCreate:
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(" \n \t PackageName->" + lifeEvent.getApplication().getPackageName());
                try {
                    PackageInfo packageInfo = lifeEvent.getApplication().getPackageManager().getPackageInfo(lifeEvent.getApplication().getPackageName(), 0);
                    stringBuilder.append("\n \t APK_VERSION_NAME->" + packageInfo.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                stringBuilder.append("\n \t SDK_VERSION_NAME->" + "2.2.0");
                stringBuilder.append("\n \t SHA1->" + AppUtil.getSHA1(lifeEvent.getApplication()));
                stringBuilder.append("\n \t KeyHash->" + AppUtil.getKeyHash(lifeEvent.getApplication()));
                Log.d("DLLogTag", stringBuilder.toString());
                break;
            // Records the game activity, then falls through to the locale switch that the SDK
            // activity also uses.
            case onMainActivityCreate:
                ActivityTracker.setGameAct(activity);
                // 继续执行下一分支，切换语言
            case onDlSdkActivityCreate:
                ResourceUtil.changeLocale(activity, null);
                break;
            case onMainActivityStart:
                ActivityTracker.setGameAct(activity);
                break;
            // Updates the tracked game activity and also passes the activity to the permission
            // checker's onResume.
            case onMainActivityResume:
                ActivityTracker.setGameAct(activity);
                DLPermissionChecker.getInstance().onResume(activity);
                break;
            case onDlSdkActivityResume:
                DLPermissionChecker.getInstance().onResume(activity);
                break;
            // Both focus types hide the navigation bar, but only when the window gains focus.
            case onDlSdkWindowFocusChanged:
            case onMainWindowFocusChanged:
                if (lifeEvent.isHasFocus()) {
                    ScreenTool.getInstance(activity).hideNavigationBar(activity.getWindow());
                }
                break;
            // Hands the request code, permissions and grant results from the event to the
            // permission checker.
            case onReqPermissionsResult:
                DLPermissionChecker.getInstance().onRequestPermissionsResult(lifeEvent.getRequestCode(),
                        lifeEvent.getPermissions(), lifeEvent.getGrantResults());
                break;
        }
    }

    private static void loadIndexes() {
        // Helper class names come from the string-array resource dlsdk_helpers.
        String[] helpers = ResourceUtil.findStringArrayByName("dlsdk_helpers");
        for (String helperClassName : helpers) {
            // The index class name is the helper's package plus EBIndexClazz: a.b.Helper gives
            // a.b.EBIndexClazz, and a name with no dot gives just EBIndexClazz.
            String index = helperClassName.substring(0, helperClassName.lastIndexOf(".") + 1).concat("EBIndexClazz");
            addIndexClass(index);
            if (!TextUtils.isEmpty(helperClassName)) {
                try {
                    Class<?> helperClass = Class.forName(helperClassName);
                    // Calls the helper's static no-argument getInstance by reflection with a null
                    // receiver; on failure the class name is logged and the loop goes on to the
                    // next helper.
                    Method method = helperClass.getMethod("getInstance");
                    method.invoke(null);
                } catch (Exception e) {
                    Log.e("DLLogTag", "Clazz：" + helperClassName);
                    e.printStackTrace();
                }
            }
        }
    }

    private static void addIndexClass(String indexClassName) {
        try {
            // The index class needs an accessible no-argument constructor; if loading, creating or
            // casting fails, the error is logged and the bus is built without that index.
            addIndex((SubscriberInfoIndex) Class.forName(indexClassName).newInstance());
        } catch (Exception e) {
            Log.e("DLLogTag", "subscriberInfoIndexClazz：" + indexClassName);
            e.printStackTrace();
        }
    }

}

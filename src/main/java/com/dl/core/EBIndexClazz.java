/*
 * Supplies EventBus with a prebuilt subscriber index, so the bus can look up subscriber methods
 * instead of scanning classes. A static block fills one map from each subscriber class to its
 * method descriptions. The classes covered are the event manager, media picker, launch activity
 * and permission checker, and getSubscriberInfo is a plain map lookup. Every listed method runs on
 * the main thread. Each entry's method name and event type must match the real @Subscribe method.
 */
package com.dl.core;

import com.dl.core.app.LaunchActivity;
import com.dl.core.event.DLEvent;
import com.dl.core.event.EventManager;
import com.dl.core.event.GameLifeEvent;
import com.dl.core.event.PermissionEvent;
import com.dl.core.biz.event.obb.ObbEvent;
import com.dl.core.tool.media.DLMediaPicker;
import com.dl.core.tool.permission.DLPermissionChecker;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EBIndexClazz implements SubscriberInfoIndex {

    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // This handler has priority Integer.MAX_VALUE, so GameLifeEvent reaches it ahead of
        // default-priority subscribers such as the media picker.
        putIndex(new SimpleSubscriberInfo(EventManager.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onGameLifeEvent", GameLifeEvent.class, ThreadMode.MAIN, Integer.MAX_VALUE, false),
        }));

        putIndex(new SimpleSubscriberInfo(DLMediaPicker.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onGameLifeEvent", GameLifeEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(LaunchActivity.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onDLSdkEvent", DLEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDLObbEvent", ObbEvent.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DLPermissionChecker.class, true, new SubscriberMethodInfo[]{
            new SubscriberMethodInfo("onSdkCheckPermissionEvent", PermissionEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // Keyed by subscriber class, so a second entry for the same class replaces the first.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClazz) {
            SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClazz);
            if (info != null) {
                return info;
            } else {
                return null;
            }
    }
}

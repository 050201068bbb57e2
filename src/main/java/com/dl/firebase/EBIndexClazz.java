/*
 * Supplies EventBus with a prebuilt subscriber index, so FirebaseHelper's four handlers are found
 * in a static map instead of by reflection. Each handler is listed with its event type and
 * main-thread delivery. The map is filled once by the static initializers, in source order, so the
 * first block must create the map before the second registers into it.
 */
package com.dl.firebase;

import com.dl.core.event.bus.DLAppEventsEvent;
import com.dl.core.event.DLEvent;
import com.dl.core.event.GameLifeEvent;
import com.dl.core.event.GameRoleEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EBIndexClazz implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static{ SUBSCRIBER_INDEX = new HashMap<>(); }

    static { putIndex(new SimpleSubscriberInfo(FirebaseHelper.class, true, new SubscriberMethodInfo[] { new SubscriberMethodInfo("onGameLifeEvent", GameLifeEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onUpdateDLRoleInfoEvent", GameRoleEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onDLAppEventsEvent", DLAppEventsEvent.class, ThreadMode.MAIN), new SubscriberMethodInfo("onDLSdkEvent", DLEvent.class, ThreadMode.MAIN), })); }

    /**
     * Keyed by subscriber class, so registering the same class again replaces its earlier entry.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Any class not registered here yields null.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        }
        else {
            return null;
        }
    }
}

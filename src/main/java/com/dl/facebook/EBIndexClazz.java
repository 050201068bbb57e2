/*
 * A precomputed EventBus subscriber index. A static map from subscriber class to its handler
 * descriptions is filled once when the class loads, which lets EventBus find FacebookHelper's
 * handlers without scanning them by reflection.
 */
package com.dl.facebook;

import com.dl.core.event.bus.DLAppEventsEvent;
import com.dl.core.event.GameLifeEvent;
import com.dl.core.event.ShareEvent;
import com.dl.core.biz.event.login.BindRequest;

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

        // Each name, event type and MAIN thread mode here must match a @Subscribe method in
        // FacebookHelper.
        putIndex(new SimpleSubscriberInfo(FacebookHelper.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onGameLifeEvent", GameLifeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onThirdLoginEvent", BindRequest.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDLShareEvent", ShareEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDLAppEventsEvent", DLAppEventsEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class that was never put in the map.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}

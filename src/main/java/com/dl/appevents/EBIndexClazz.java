/*
 * Prebuilt EventBus subscriber index that lists AppEventsHelper's five subscriber methods, their
 * event types and main-thread mode. EventBus can then find them without scanning annotations. The
 * map is filled once in the static initializer, keyed by subscriber class. Method names are
 * matched as strings, so they must stay in step with the methods in AppEventsHelper.
 */
package com.dl.appevents;

import com.dl.core.event.bus.DLAppEventsEvent;
import com.dl.core.event.DLEvent;
import com.dl.core.event.GameLifeEvent;
import com.dl.core.event.GameRoleEvent;
import com.dl.core.biz.event.login.LoginEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;

public class EBIndexClazz implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // true tells EventBus to look at the superclasses of AppEventsHelper for subscriber
        // methods as well.
        putIndex(new SimpleSubscriberInfo(AppEventsHelper.class, true, new SubscriberMethodInfo[]{
                //当前模块的事件
                new SubscriberMethodInfo("onGameLifeEvent", GameLifeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDLSdkEvent", DLEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onUpdateDLRoleInfoEvent", GameRoleEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onDLAppEventsEvent", DLAppEventsEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onSdkAccountResultEvent", LoginEvent.class, ThreadMode.MAIN),
        }));
    }

    /**
     * Keyed by subscriber class; a second entry for the same class replaces the first.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // An unindexed class gets null, which leaves EventBus to find that class's subscribers
        // some other way.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}

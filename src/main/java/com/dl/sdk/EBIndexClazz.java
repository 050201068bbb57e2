/*
 * Gives EventBus a prebuilt lookup of GameHelper's subscriber methods, so they come from a static
 * map instead of being found by scanning the class. The static block fills the map once when the
 * class loads, keyed by subscriber class. getSubscriberInfo answers from that map and returns null
 * for any class not listed.
 */
package com.dl.sdk;

import com.dl.core.event.DLEvent;
import com.dl.core.event.DataEvent;
import com.dl.core.biz.event.login.PlatformDefEvent;
import com.dl.core.biz.event.login.LoginResultEvent;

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

        // The four entries must match GameHelper's @Subscribe methods by name, event type, thread
        // mode and priority. onDLSdkEvent carries priority Integer.MAX_VALUE and sticky false, the
        // same as its annotation.
        putIndex(new SimpleSubscriberInfo(GameHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAccountEvent", PlatformDefEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onThirdLoginResultEvent", LoginResultEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onDLSdkEvent", DLEvent.class, ThreadMode.MAIN, Integer.MAX_VALUE, false),
            new SubscriberMethodInfo("onVerifiedDLSubsOrderEvent", DataEvent.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // The if/else returns the same value either way: the entry, or null for an unindexed
        // class.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}

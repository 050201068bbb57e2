/*
 * Gives EventBus precomputed subscriber metadata so GooglePlayHelper can be registered without
 * scanning its methods by reflection. The static block fills a class-keyed map once at class load.
 * A lookup returns the entry for that exact class, or null for any other class.
 */
package com.dl.googleplay;

import com.dl.core.event.DLEvent;
import com.dl.core.event.GameLifeEvent;
import com.dl.core.biz.event.pay.PaymentRecord;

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

        // Each entry pairs a method name with its event type and main-thread delivery and has to
        // match a @Subscribe method on GooglePlayHelper; true asks EventBus to check superclasses
        // too.
        putIndex(new SimpleSubscriberInfo(GooglePlayHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onGameLifeEvent", GameLifeEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onGamePayEvent", DLEvent.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onNotifyDLServerResultEvent", PaymentRecord.class, ThreadMode.MAIN),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}

package com.dl;

import android.content.Context;

import com.dl.core.event.EventManager;
import com.dl.core.tool.util.ActivityTracker;
import com.dl.core.widget.DLSplashView;
import com.dl.sdk.GameApplication;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app under test. Robolectric keeps the SDK's static state from one test to the next, while a
 * phone starts each process fresh; so before GameApplication runs, the tracker, the splash state and
 * the event bus are put back as at a process start. The subscribers that the SDK's singletons
 * registered on the old bus are queued for the new one, as they were at the first start.
 */
public class TestGameApplication extends GameApplication {

    @Override
    protected void attachBaseContext(Context base) {
        try {
            set(ActivityTracker.class, null, "instance", null);
            set(DLSplashView.class, null, "gameReady", false);
            EventBus bus = (EventBus) get(EventManager.class, null, "mEventBus");
            List<Object> subscribers = new ArrayList<>();
            if (bus != null) {
                subscribers.addAll(((Map<?, ?>) get(EventBus.class, bus, "typesBySubscriber")).keySet());
            }
            set(EventManager.class, null, "mEventBus", null);
            set(EventManager.class, null, "eventBusBuilder", null);
            set(EventManager.class, null, "initialized", false);
            set(EventManager.class, null, "pendingSubscribers", subscribers);
            set(EventManager.class, null, "pendingEvents", new ArrayList<Object>());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.attachBaseContext(base);
    }

    static Object get(Class<?> type, Object target, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}

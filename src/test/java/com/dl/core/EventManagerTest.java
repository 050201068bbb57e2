/*
 * Checks EventManager's startup behaviour by reflecting on its static fields. Before the bus is
 * installed, subscribers and events are queued, then replayed once it is installed. The built bus
 * carries one subscriber index per SDK package, and each helper singleton is registered through
 * it. The first test resets the manager to its pre-install state while keeping the live bus's
 * subscribers as the queue, so they remain subscribed for the rest of the suite.
 */
package com.dl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dl.appevents.AppEventsHelper;
import com.dl.core.event.EventManager;
import com.dl.facebook.FacebookHelper;
import com.dl.firebase.FirebaseHelper;
import com.dl.googleplay.GooglePlayHelper;
import com.dl.sdk.GameHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    public static class Recorder {
        final List<String> got = new ArrayList<>();

        @Subscribe
        public void on(String event) {
            got.add(event);
        }
    }

    @Test
    public void eventsPostedBeforeTheBusIsInstalledAreReplayedInOrderAfterTheQueuedSubscribers() throws Exception {
        // Back to before installEventBus, as at a process start: the app's subscribers queued again.
        EventBus bus = (EventBus) field(EventManager.class, "mEventBus").get(null);
        // The keys of typesBySubscriber are every object registered on the live bus. Queuing them
        // again keeps the SDK singletons subscribed after the reinstall.
        List<Object> queued = new ArrayList<>(((Map<?, ?>) field(EventBus.class, "typesBySubscriber").get(bus)).keySet());
        field(EventManager.class, "mEventBus").set(null, null);
        field(EventManager.class, "initialized").set(null, false);
        field(EventManager.class, "pendingSubscribers").set(null, queued);
        field(EventManager.class, "pendingEvents").set(null, new ArrayList<>());

        Recorder recorder = new Recorder();
        EventManager.postEvent("first");
        EventManager.register(recorder);
        EventManager.postEvent("second");
        // While no bus exists, both posts and the registration are only queued, so nothing reaches
        // the recorder yet.
        assertTrue(recorder.got.isEmpty());
        EventManager.installEventBus();
        // Installing registers the queued subscribers first, then replays the queued events in
        // posting order. That is why "first", posted before the recorder registered, still
        // arrives.
        assertEquals("[first, second]", recorder.got.toString());
        EventManager.postEvent("third");
        assertEquals("[first, second, third]", recorder.got.toString());
        EventManager.unregister(recorder);
    }

    @Test
    public void eachHelperIsLoadedWithItsPackagesIndex() throws Exception {
        EventBusBuilder builder = (EventBusBuilder) field(EventManager.class, "eventBusBuilder").get(null);
        List<String> indexes = new ArrayList<>();
        for (Object index : (List<?>) field(EventBusBuilder.class, "subscriberInfoIndexes").get(builder)) {
            indexes.add(index.getClass().getPackage().getName());
        }
        // The expected list follows the order in which the indexes were added to the builder,
        // starting with core.
        assertEquals("[com.dl.core, com.dl.sdk, com.dl.appevents, com.dl.facebook, com.dl.firebase, com.dl.googleplay]",
                indexes.toString());
        EventBus bus = (EventBus) field(EventManager.class, "mEventBus").get(null);
        for (Object helper : new Object[]{GameHelper.getInstance(), AppEventsHelper.getInstance(),
                FacebookHelper.getInstance(), FirebaseHelper.getInstance(), GooglePlayHelper.getInstance()}) {
            assertTrue(helper + " registered through its index", bus.isRegistered(helper));
        }
    }

    /**
     * getDeclaredField finds only fields declared by that exact class; setAccessible opens the
     * private ones.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

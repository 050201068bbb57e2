/* Stand-in for the Facebook SDK's CallbackManager (the real SDK is not served here): keeps one
 * handler per request code (LoginManager and ShareDialog register theirs) and hands each
 * forwarded activity result to the handler of its request code. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    /** Turns one activity result into a success, cancel or error callback. */
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    /** A later handler for the same request code replaces the earlier one. */
    public void registerCallback(int requestCode, ResultHandler handler) {
        synchronized (handlers) {
            handlers.put(requestCode, handler);
        }
    }

    /** Returns false when nothing is registered for requestCode (the result is not Facebook's). */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler;
        synchronized (handlers) {
            handler = handlers.get(requestCode);
        }
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}

package com.dl;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.dl.core.app.LaunchActivity;
import com.dl.unity.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts the game as the host does (LaunchActivity, then the activity it asks for)
 * and reads what the game's scripts were sent through the Unity stand-in.
 */
public final class Game {

    private Game() {
    }

    /** Grants the required permissions, runs the launch screen and creates the game activity. */
    public static MainActivity create() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle(1000);
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertNotNull("LaunchActivity starts the game activity", next);
        MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(100);
        return game;
    }

    /** create(), then the game reports it has loaded and the splash closes. */
    public static MainActivity start() {
        MainActivity game = create();
        game.dlOnGameLoadFinish();
        idle(1000);
        return game;
    }

    /** Runs the main looper's tasks that fall due within the next ms milliseconds. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** The args of each message sent to the game's method, oldest first. */
    public static List<String> sent(String method) {
        List<String> args = new ArrayList<>();
        String prefix = "dlBridge." + method + "(";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) {
                args.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
            }
        }
        return args;
    }

    /** The args of the last message sent to the game's method, or null. */
    public static String last(String method) {
        List<String> args = sent(method);
        return args.isEmpty() ? null : args.get(args.size() - 1);
    }
}

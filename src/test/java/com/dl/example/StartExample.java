package com.dl.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dl.core.app.LaunchActivity;
import com.dl.sdk.GameApplication;
import com.dl.unity.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

/**
 * The start: Robolectric plays the host. It starts the app from the manifest's launcher, starts the
 * activity LaunchActivity asks for, then calls the game activity as the game's scripts would, and
 * prints every message the game is sent. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class StartExample {

    @Test
    public void run() {
        // The device: storage granted at install, Google Play services present.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle(1);
        Intent main = shadowOf(launch).getNextStartedActivity();
        MainActivity game = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle(1);

        game.dlOnGameLoadFinish();
        idle(2);
        game.dlInitSdk();
        game.dlLogin("guest");
        idle(2);
        System.out.println("dlGetBasicInfo -> " + game.dlGetBasicInfo());
        game.dlStartPay("com.gunshoot.antiterrorist0.99", "0.99", "USD", "order-1", "extra-1");
        idle(5);

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("game <- " + item.msg);
        }
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }
}

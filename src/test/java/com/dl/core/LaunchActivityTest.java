/*
 * Drives the launch screen through Robolectric. Each test builds a LaunchActivity, lets
 * main-looper time pass with Game.idle, then reads which activities were started from the shadow's
 * record of started intents. Storage answers go through Perms.answer, which clicks the explanation
 * dialog and feeds the permission result, so a test idles after setup to let that dialog show
 * first. The main and next helpers consume that record, so every later check sees only starts made
 * after the previous one. Flags stored with PrefUtil, such as an expansion file's saved flag,
 * decide whether the launch goes on to the game.
 */
package com.dl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;

import com.dl.Game;
import com.dl.core.app.LaunchActivity;
import com.dl.core.event.EventManager;
import com.dl.core.tool.util.PrefUtil;
import com.dl.core.tool.util.ScreenTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void launchShowsTheSplashAsksForStorageThenStartsTheGameActivity() {
        // Declares the storage permissions dangerous, so they count as runtime permissions that
        // the launch has to request.
        Perms.dangerousStorage();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Game.idle(1000);
        // The splash is checked by its resource: the first child of the decor view must have been
        // created from the launch_screen drawable.
        int splash = launch.getResources().getIdentifier("launch_screen", "drawable", launch.getPackageName());
        ViewGroup decor = (ViewGroup) launch.getWindow().getDecorView();
        assertEquals(splash, shadowOf(decor.getChildAt(0).getBackground()).getCreatedFromResId());
        assertNull("no game before the permission", main(launch));

        Perms.answer(launch, true);
        // The grant starts a timed delay: at 359 ms nothing has started, and one more ms brings
        // the game intent, which pins the delay at exactly 360 ms.
        Game.idle(359);
        assertNull("landscape: 360 ms delay", main(launch));
        Game.idle(1);
        assertNotNull(main(launch));
        // Handing over to the game activity also finishes the launch screen.
        assertTrue(launch.isFinishing());
    }

    @Test
    public void aStartWithThePermissionsGrantedStartsTheGameActivityOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Perms.STORAGE);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Game.idle(1000);
        int started = 0;
        // Drains every started intent and counts those with the game action, so a second start of
        // the game anywhere in the first second fails the count of 1.
        for (Intent i = next(launch); i != null; i = next(launch)) {
            started += "com.dl.action.main".equals(i.getAction()) ? 1 : 0;
        }
        assertEquals(1, started);
    }

    @Test
    public void deniedStorageOpensTheSettingsDialogAndLoadsOnceGrantedThere() {
        Perms.dangerousStorage();
        ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class).setup();
        LaunchActivity launch = c.get();
        Game.idle(100);
        Perms.answer(launch, false);
        // A denial leads to the settings dialog, whose positive button opens the app-details
        // settings screen and whose negative button reads Exit.
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("DL Game needs these permissions", shadowOf(settings).getTitle().toString());
        assertEquals("Exit", settings.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle(100);
        assertNotNull(Perms.started(launch, Settings.ACTION_APPLICATION_DETAILS_SETTINGS));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Perms.STORAGE);
        // The permission is granted while the settings screen is up, and the pause and resume is
        // how the launch notices; 400 ms then covers the 360 ms delay.
        c.pause().resume();
        Game.idle(400);
        assertNotNull(main(launch));
    }

    @Test
    public void exitInTheSettingsDialogEndsTheGameWithoutLoading() {
        Perms.dangerousStorage();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Game.idle(100);
        Perms.answer(launch, false);
        // Exit is pressed. After a full second the launch is finishing, and no game intent was
        // ever recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Game.idle(1000);
        assertTrue(launch.isFinishing());
        assertNull(main(launch));
    }

    @Test
    public void expansionFileCountsOnlyWithItsSavedFlagAndExactSize() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Perms.STORAGE);
        Bundle meta = new Bundle();
        meta.putInt("obbSize", 5);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dl.game").applicationInfo.metaData = meta;
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.dl.game"); // getObbDir() is null here
        dir.mkdirs();
        File obb = new File(dir, "main.1.com.dl.game.obb"); // no obbVersion: the APK version code
        size(obb, 5);
        // A file of the right size still does not count until a PrefUtil flag keyed by its file
        // name is set to true.
        assertFalse("file without its flag", loads());

        PrefUtil.setBoolean(obb.getName(), true);
        // With the flag set, 4 bytes against obbSize 5 fails, so the size has to match exactly.
        size(obb, 4);
        assertFalse("wrong size", loads());

        size(obb, 5);
        assertTrue(loads());

        // meta is the same bundle the package info holds, so adding obbVersion 7 changes the
        // expected name, and main.1 no longer matches.
        meta.putInt("obbVersion", 7);
        assertFalse("obbVersion names another file", loads());
    }

    @Test
    public void gameStartsAtOnceOnlyInPortraitWithAStoredNotchResultAndNoDelayAsked() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Perms.STORAGE);
        Field orientation = ScreenTool.class.getDeclaredField("launcherOrientation");
        orientation.setAccessible(true);
        ScreenTool screen = ScreenTool.getInstance(RuntimeEnvironment.getApplication());
        Object old = orientation.get(screen);
        // launcherOrientation is private, so it is set to portrait by reflection and put back in
        // the finally block so the change does not outlast this test.
        orientation.set(screen, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            // Only create() runs, so a game intent seen before any idle was started directly from
            // onCreate.
            LaunchActivity unknown = Robolectric.buildActivity(LaunchActivity.class).create().get();
            assertNull("no notch result stored", main(unknown));
            // With no notch result stored, even portrait waits the 360 ms delay.
            Game.idle(360);
            assertNotNull(main(unknown));
            PrefUtil.setBoolean("hasNotchInScreen", false);
            // Once hasNotchInScreen is stored, a new launch starts the game during create with no
            // idle at all.
            assertNotNull(main(Robolectric.buildActivity(LaunchActivity.class).create().get()));
            Intent delay = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class).putExtra("isDelay", true);
            LaunchActivity asked = Robolectric.buildActivity(LaunchActivity.class, delay).create().get();
            assertNull(main(asked));
            // An isDelay extra brings the 360 ms delay back even in portrait with the notch result
            // stored.
            Game.idle(360);
            Intent started = main(asked);
            assertTrue("extras handed on", started.getBooleanExtra("isDelay", false));
        } finally {
            orientation.set(screen, old);
        }
    }

    @Test
    public void anActivityCreatedBeforeTheLaunchScreenSendsTheAppThroughIt() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Intent next = next(first);
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        // The first start of a plain Activity targets LaunchActivity. Reading isDelay with default
        // true and getting false shows the extra is present and false.
        assertFalse(next.getBooleanExtra("isDelay", true));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Perms.STORAGE);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        Activity later = Robolectric.buildActivity(Activity.class).setup().get();
        for (Intent i = next(later); i != null; i = next(later)) {
            // After one launch screen has been set up, a later activity's starts are not explicit
            // ones, so none of them is aimed at LaunchActivity.
            assertNull("not sent through it again", i.getComponent());
        }
    }

    /**
     * Sets the file to exactly length bytes, creating it if absent, so the same file can be grown
     * or shrunk between checks.
     */
    private static void size(File file, long length) throws java.io.IOException {
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(length);
        }
    }

    /** A new launch screen; true when it went on to the game activity. */
    private static boolean loads() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // A full second covers the 360 ms delay, so a false result means the launch did not go on
        // to the game.
        Game.idle(1000);
        EventManager.unregister(launch); // left waiting for the (absent) OBB download module
        return main(launch) != null;
    }

    /**
     * Returns the last started intent with the game action and empties the record, so a second
     * call gives null unless something new started in between.
     */
    static Intent main(Activity activity) {
        return Perms.started(activity, "com.dl.action.main");
    }

    /**
     * Takes one recorded started intent off the shadow's list, or returns null when none is left.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}

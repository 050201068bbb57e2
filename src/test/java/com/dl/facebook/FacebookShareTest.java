/*
 * Checks the Facebook share path, from the game's dlShare JSON call through the share screen and
 * back to the ShareCallBack message. Each test calls dlShare on the game from Game.start and
 * idles. It then either answers the screen the activity started for ShareDialog.REQUEST_CODE or
 * handles the tip shown instead. The callback carries status 0 for success, 1 for cancel and 2 for
 * an error or nothing to share, and every flow ends with the loading dialog hidden. tearDown
 * clears the helper's dialog and the remote config defaults so that neither carries into the next
 * test.
 */
package com.dl.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.dl.Game;
import com.dl.core.widget.LoadingDialog;
import com.dl.firebase.FirebaseRemoteConfigHelper;
import com.dl.unity.MainActivity;
import com.facebook.share.widget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

    private MainActivity game;

    @Before
    public void setUp() {
        game = Game.start();
    }

    @After
    public void tearDown() throws Exception {
        // The helper keeps its share dialog, bound to the last activity that shared, for the JVM's life.
        Field dialog = FacebookHelper.class.getDeclaredField("shareDialog");
        dialog.setAccessible(true);
        // Cleared on the instance that getInstance returns, since every test gets that same
        // helper.
        dialog.set(FacebookHelper.getInstance(), null);
        // An empty map replaces the sdk_shareurl default set by the link test, so later tests do
        // not see that URL.
        FirebaseRemoteConfigHelper.getInstance().setDefaults(new HashMap<String, Object>());
    }

    private static String result(String code) {
        // For example, result("1") gives {"statusCode":"1","platform":"FB"}, the exact text the
        // game is sent after a cancel.
        return "{\"statusCode\":\"" + code + "\",\"platform\":\"FB\"}";
    }

    /** The share screen the game activity started for a result. */
    private Intent shareScreen() {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // Checking the request code makes a screen started for another purpose fail here instead
        // of being answered as a share.
        assertEquals(ShareDialog.REQUEST_CODE, started.requestCode);
        return started.intent;
    }

    @Test
    public void linkShareUsesTheConfigUrlAndReportsSuccessCancelAndError() {
        FirebaseRemoteConfigHelper.getInstance().setDefaults(
                Collections.<String, Object>singletonMap("sdk_shareurl", "https://config.example/s"));
        Intent error = new Intent().putExtra(ShareDialog.EXTRA_ERROR, "broken");
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK};
        Intent[] data = {null, null, error};
        // Three rounds: OK with no data, cancel, and OK carrying EXTRA_ERROR; round i expects
        // status i, so 0, 1 and 2.
        for (int i = 0; i < 3; i++) {
            game.dlShare("{\"sharePlatform\":\"FB\",\"shareUrl\":\"https://json.example/s\"}");
            Game.idle(100);
            // The loading dialog stays up while the share screen is open and must be gone once the
            // result has been handled.
            assertTrue(LoadingDialog.isShowing());
            Intent screen = shareScreen();
            assertEquals("https://config.example/s", screen.getStringExtra(ShareDialog.EXTRA_CONTENT_URL));
            shadowOf(game).receiveResult(screen, codes[i], data[i]);
            Game.idle(100);
            assertEquals(result(String.valueOf(i)), Game.last("ShareCallBack"));
            assertFalse(LoadingDialog.isShowing());
        }
    }

    @Test
    public void imageShareWithTheFacebookAppStartsAPhotoShare() throws Exception {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // With the Facebook app installed, an image path leads to a photo share instead of the
        // no-client tip tested below.
        shadowOf(game.getPackageManager()).installPackage(facebook);
        File image = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a 4x4 PNG into the cache dir so that imgPath names an existing image file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        game.dlShare("{\"sharePlatform\":\"FB\",\"imgPath\":\"" + image.getPath() + "\"}");
        Game.idle(100);
        Intent screen = shareScreen();
        assertEquals(1, screen.getIntExtra(ShareDialog.EXTRA_PHOTO_COUNT, 0));
        shadowOf(game).receiveResult(screen, Activity.RESULT_OK, null);
        Game.idle(100);
        assertEquals(result("0"), Game.last("ShareCallBack"));
        assertFalse(LoadingDialog.isShowing());
    }

    @Test
    public void imageShareWithoutTheFacebookAppTellsTheUserAndFails() {
        // No Facebook app is installed here, so an image share shows a tip instead of a share
        // screen, and the path need not exist.
        game.dlShare("{\"sharePlatform\":\"FB\",\"imgPath\":\"/sdcard/shot.png\"}");
        Game.idle(100);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        // The expected text is looked up by resource name at run time, so it follows the app's
        // strings.
        assertEquals(game.getString(game.getResources().getIdentifier(
                "tips_fb_share_needfbclient", "string", game.getPackageName())),
                shadowOf(tip).getMessage().toString());
        // Status 2 is only expected after the tip's positive button is pressed.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Game.idle(100);
        assertEquals(result("2"), Game.last("ShareCallBack"));
        assertFalse(LoadingDialog.isShowing());
    }

    @Test
    public void nothingToShareFailsAtOnce() {
        // Neither shareUrl nor imgPath is given, so the call ends with status 2 and the loading
        // dialog hidden.
        game.dlShare("{\"sharePlatform\":\"FB\"}");
        Game.idle(100);
        assertEquals(result("2"), Game.last("ShareCallBack"));
        assertFalse(LoadingDialog.isShowing());
    }
}

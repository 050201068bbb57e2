/*
 * Exercises DLPermissionChecker through the game activity, recording each answer as the
 * Arrays.toString of the booleans passed to the callback, one entry per answer. The checker can
 * answer at once, show an explanation dialog first, or send the user to the settings. Which one
 * depends on the device's grants, the rationale flag, and the saved record of earlier requests
 * that Perms.askedBefore writes. Perms.answer clicks the dialog and feeds the result, so each test
 * idles first to let the dialog appear.
 */
package com.dl.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dl.Game;
import com.dl.core.tool.permission.DLPermissionChecker;
import com.dl.unity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The checker as the game activity uses it: results and resumes reach it through the SDK's events. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    final DLPermissionChecker checker = DLPermissionChecker.getInstance();
    final List<String> answers = new ArrayList<>();
    /**
     * Keeps only the results array. For example, both permissions granted gives [true, true].
     */
    final DLPermissionChecker.PermissionCallback callback = (permissions, results) -> answers.add(Arrays.toString(results));

    @Test
    public void checkAndRequestAnswersWithTheResults() {
        MainActivity game = Game.create();
        checker.checkAndRequest(game, Perms.STORAGE, callback);
        // Everything is already granted, so the callback runs at once with no dialog and one true
        // per permission.
        assertEquals("[[true, true]]", answers.toString());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Perms.STORAGE);
        checker.checkAndRequest(game, Perms.STORAGE, callback);
        Game.idle(100);
        // After a denial with no earlier request, an explanation dialog naming each permission's
        // purpose comes first; refusing it gives [false, false] as the second answer.
        String explained = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(explained, explained.contains("Used to save game data and pick images."));
        Perms.answer(game, false);
        assertEquals("[false, false]", answers.get(1));
    }

    @Test
    public void aRequiredPermissionDeniedAgainGoesToTheSettingsAndIsCheckedOnResume() {
        MainActivity game = Game.create();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Perms.STORAGE);
        // The saved record of an earlier request turns a denial without a rationale into the
        // settings path instead of a new system request.
        Perms.askedBefore();
        checker.checkAndRequest(game, Perms.STORAGE, callback);
        Game.idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle(100);
        Intent settings = Perms.started(game, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:com.dl.game", settings.getDataString());
        // While the user is in the settings, no answer is given; the callback waits for the
        // resume.
        assertTrue(answers.isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Perms.STORAGE);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        assertEquals("[[true, true]]", answers.toString());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        // The first resume re-checks and answers once. A second resume adds nothing, so the
        // pending check is dropped after it answers.
        assertEquals("checked once", 1, answers.size());
    }

    @Test
    public void afterARequestARationaleBringsTheExplanationBackAndOptionalDenialsAnswerAtOnce() {
        MainActivity game = Game.create();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Perms.askedBefore();
        checker.checkAndRequest(game, Perms.STORAGE, callback);
        // Only read is denied, it was asked before, and no rationale is set, so the answer comes
        // at once as [false, true] with no dialog.
        assertEquals("[[false, true]]", answers.toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Perms.STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        checker.checkAndRequest(game, Perms.STORAGE, callback);
        Game.idle(100);
        // A rationale for write brings the explanation dialog back, and its message starts with
        // Permissions.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Permissions"));
        Perms.answer(game, true);
        assertEquals("[true, true]", answers.get(1));
    }

    @Test
    public void aPermissionNeverAskedIsAskedForAfterAnotherOneWasDenied() {
        MainActivity game = Game.create();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Perms.STORAGE);
        checker.checkAndRequest(game, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, callback);
        Game.idle(100);
        // This first run requests and is denied only read; write itself is never requested here.
        Perms.answer(game, false);

        game = Game.create(); // a later start of the game
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Perms.STORAGE);
        checker.checkAndRequest(game, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, callback);
        Game.idle(100);
        // On a later start, write was never requested, so the checker asks for it despite read's
        // denial, and only write appears in the system request.
        assertEquals("[" + Manifest.permission.WRITE_EXTERNAL_STORAGE + "]", Arrays.toString(Perms.answer(game, true)));
        assertEquals("[[false], [true]]", answers.toString());
    }
}

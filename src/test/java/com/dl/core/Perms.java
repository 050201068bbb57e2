package com.dl.core;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.dl.Game;
import com.dl.core.tool.permission.DLPermissionChecker;
import com.dl.core.tool.util.PrefUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Test helper: the device's storage permissions and the user's answers to the SDK's requests. */
final class Perms {
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Perms() {
    }

    /** As on a phone, the storage permissions are dangerous ones (Robolectric knows no framework permissions). */
    static void dangerousStorage() {
        for (String name : STORAGE) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
        }
    }

    /** As after an earlier request of the storage permissions: the checker's record of it. */
    static void askedBefore() {
        for (String name : STORAGE) {
            PrefUtil.setBoolean(DLPermissionChecker.KEY_PERMISSION_HASREQ + name, true);
        }
    }

    /** OK in the explanation dialog, then the user answers the system's request for all. Returns what was asked. */
    static String[] answer(Activity activity, boolean grant) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle(100);
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        }
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle(); // a dialog shown now
        return req.requestedPermissions;
    }

    /** The last activity started so far (by any activity) with this action, or null; drains the record. */
    static Intent started(Activity activity, String action) {
        Intent found = null;
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            found = action.equals(i.getAction()) ? i : found;
        }
        return found;
    }
}

/* Stand-in for the Play APK Expansion downloader library's Helpers (not served here): the
 * expansion (OBB) file name, and whether that file is in the app's OBB folder with the expected
 * size. */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
    private Helpers() {
    }

    /** "main.<versionCode>.<package>.obb", or "patch...." when mainFile is false. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /**
     * True when the file exists in the OBB folder with exactly fileSize bytes. On a size mismatch
     * the file is deleted when deleteFileOnMismatch is set.
     */
    public static boolean doesFileExist(Context c, String fileName, long fileSize,
            boolean deleteFileOnMismatch) {
        File file = new File(getSaveFilePath(c), fileName);
        if (!file.exists()) {
            return false;
        }
        if (file.length() == fileSize) {
            return true;
        }
        if (deleteFileOnMismatch) {
            file.delete();
        }
        return false;
    }

    /** The app's OBB folder: Android/obb/<package> on the shared storage. */
    private static File getSaveFilePath(Context c) {
        File obbDir = c.getObbDir();
        if (obbDir != null) {
            return obbDir;
        }
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName());
    }
}

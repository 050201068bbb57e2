/*
 * Keeps a "DlGame" directory on external storage, reads a key=value config file and stores a
 * device identifier file inside it. The log, config-reading, storage and identifier methods check
 * WRITE_EXTERNAL_STORAGE through DLPermissionChecker and return null or false without it. The
 * directory lives in the static sdkDir, which only createSdkDir sets, through initLogFile. Until
 * then sdkDir is null, and java.io.File treats a child of a null parent as a plain relative path.
 * readUniqueId keeps the identifier in preferences via PrefUtil and mirrors it, compressed and
 * Base64-encoded, in a file so it can be recovered when preferences are empty.
 */
package com.dl.core.tool.util;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.dl.core.tool.permission.DLPermissionChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.UUID;

/**
 * description：文件工具类,维护外部存储区文件
 * ，包括SDK目录、Log文件、识别码文件
 */
public class FileUtils {
    public static final String SDK_DIR_NAME = "DlGame";
    public static final String LOG_CONFIG_FILE_NAME = "config.txt";
    public static final String UDID_FILE_NAME = "dludid";
    public static final String UDID_SP_NAME = "SP_DLUDID";

    /**
     * Set by createSdkDir once storage is mounted and permitted, and read by getLogFile,
     * saveToFile and readFromFile.
     */
    private static File sdkDir;

    private static void createSdkDir() {
        if (!hasSDCard()) {
            Log.d("DLLogTag", "SD card is not in This phone");
            return;
        }

        try {
        	sdkDir = new File(Environment.getExternalStorageDirectory(), SDK_DIR_NAME);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

        // sdkDir stays assigned even when mkdir returns false.
        if (!sdkDir.exists() || sdkDir.isFile()) {
            if (!sdkDir.mkdir()) {
                Log.d("DLLogTag", "创建" + SDK_DIR_NAME + "目录失败");
                return;
            }
        }
    }

    public static boolean deleteAllFile(File filePath) {
        // Children are removed depth first so each directory is empty before its own delete; the
        // result reports only whether filePath itself was deleted.
        if (filePath.isDirectory() && filePath.exists()) {
            File[] children = filePath.listFiles();
            for (File child : children) {
                if (child.isDirectory() && child.exists()) {
                    deleteAllFile(child);
                }
                child.delete();
            }
        }
        return filePath.delete();
    }

    public static boolean deleteFile(File file) {
        // A file that is already missing counts as deleted; otherwise delete is tried up to three
        // times, stopping at the first success.
        boolean hasDeleted = !file.exists();
        if (hasDeleted) {
            return true;
        } else {
            int tryTime = 0;
            while (!hasDeleted && tryTime < 3) {
                tryTime++;
                try {
                    hasDeleted = file.delete();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            return hasDeleted;
        }
    }

    /**
     * 获得log日志文件,返回log文件路径，无权限时返回null
     */
    public static String getLogFile() throws IOException {
        // Returns the path of an existing config.txt, or creates an empty one in sdkDir and
        // returns its path. It returns null without permission or when creation fails, and
        // createNewFile's IOException passes to the caller.
        if (!DLPermissionChecker.getInstance().check(ActivityTracker.getApplicationCtx(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return null;
        }
        File logFile = new File(sdkDir, LOG_CONFIG_FILE_NAME);
        if (logFile.isFile() && logFile.exists()) {
            return logFile.getAbsolutePath();
        }
        if (logFile.createNewFile()) {
            Log.d("DLLogTag", "创建Log.txt成功");
            return logFile.getAbsolutePath();
        } else {
            Log.d("DLLogTag", "创建Log.txt失败");
            return null;
        }
    }

    public static String getPathByUri(Uri contentUri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        // The cursor is managed by the current activity. A null or empty cursor falls back to the
        // URI's own string.
        Cursor cursor = ActivityTracker.getCurrentAct().managedQuery(contentUri, projection, null, null, null);
        if (cursor == null)
            return contentUri.toString();
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no DATA
        // column.
        int columnIndex = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!cursor.moveToFirst())
            return contentUri.toString();
        return cursor.getString(columnIndex);
    }

    public static boolean hasSDCard() {
        if (!DLPermissionChecker.getInstance().check(ActivityTracker.getApplicationCtx(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }
        // Permission is checked before the mount state, so a missing permission reports no card
        // even when storage is mounted.
        return Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
    }

    public static void initLogFile(Context context) {
        // Without the permission nothing happens and sdkDir stays null.
        if (DLPermissionChecker.getInstance().check(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            createSdkDir();
            DebugTool.setDebugMap();
        }
    }

    /**
     * 根据路径读取文件，返回内容，无权限时返回null
     */
    public static HashMap<String, String> readFileByPath(String url) {
        if (!DLPermissionChecker.getInstance().check(ActivityTracker.getApplicationCtx(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(url)));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // The key is the text before the first '=' and the value runs to the next '=', so
                // "a=b=c" stores a→b and a repeated key keeps its last value. A line with nothing
                // after its first '=' throws inside the try, and the whole call returns null.
                String[] keyVal = line.split("=");
                map.put(keyVal[0], keyVal[1]);
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    private static boolean saveToFile(String content, String fileName) {
        File file = new File(sdkDir, fileName);
        // A missing file is created first, then FileWriter replaces any previous contents. true is
        // returned once write finishes; close errors are only printed.
        if (!(file.isFile() && file.exists())) {
            writeFile(file);
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(content);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String readFromFile(String fileName) {
        File file = new File(sdkDir, fileName);
        if (file.exists() && file.isFile()) {
            String uid = null;
            // The buffer is sized to the file's length and filled by one read call, then decoded
            // as UTF-8; a missing file gives null.
            byte[] buffer = new byte[(int) file.length()];
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                in.read(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                uid = new String(buffer, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return uid;
        } else {
            return null;
        }
    }

    /**
     * Synchronized so concurrent callers share one lookup instead of each generating its own UUID.
     */
    public synchronized static String readUniqueId(Context context) {
        String uniqueId = PrefUtil.getString(UDID_SP_NAME);
        boolean needSaveToFile = false;
        boolean hasPermissionSaveSdcard = DLPermissionChecker.getInstance().check(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Lookup order is preferences, then the file, then a new random UUID, and whichever value
        // wins is stored back in preferences. A file that fails to decode sets needSaveToFile so
        // the new UUID overwrites it.
        if (TextUtils.isEmpty(uniqueId)) {
            if (hasPermissionSaveSdcard) {
                String uidCompressAndEncode = readFromFile(UDID_FILE_NAME);
                if (!TextUtils.isEmpty(uidCompressAndEncode)) {
                    try {
                        uniqueId = Base64Util.decodeAndUnCompress(uidCompressAndEncode, true);
                        needSaveToFile = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        needSaveToFile = true;
                    }
                }
            }
            if (TextUtils.isEmpty(uniqueId)) {
                uniqueId = UUID.randomUUID().toString();
            }
            PrefUtil.setString(UDID_SP_NAME, uniqueId);
        }

        if (hasPermissionSaveSdcard) {
            // The file is rewritten when decoding failed or the file is missing or empty. This
            // copies an identifier that only lived in preferences out to storage once permission
            // is granted.
            if (needSaveToFile||TextUtils.isEmpty(readFromFile(UDID_FILE_NAME))) {
                String uid = Base64Util.compressAndEncode(uniqueId, true);
                saveToFile(uid, UDID_FILE_NAME);
            }
        }
        // Dashes are stripped, so a 36-character UUID comes back as 32 hex characters.
        return uniqueId.replace("-", "");

    }

    public static File writeFile(File file) {
        // Makes up to three createNewFile attempts. The same File is returned whether or not
        // creation succeeded, so callers must check it themselves.
        boolean isCreated = file.exists() && file.isFile();
        if (!isCreated) {
            int tryTime = 0;
            while (!isCreated && tryTime < 3) {
                tryTime++;
                try {
                    isCreated = file.createNewFile();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        return file;
    }

}

/*
 * Holds debug switches in a lazily created singleton whose constructor initializes the log file.
 * It reads an environment name from a string resource and keeps a static key-value map that
 * setDebugMap loads from the log file. When the map's openLog entry is "1", logging is forced on,
 * whatever setEnableLog was given.
 */
package com.dl.core.tool.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * 日志工具
 */
public class DebugTool {
    private String environment;
    private static HashMap<String, String> debugMap;
    private static DebugTool instance;
    private boolean enableLog;

    private DebugTool() {
        //初始化日志文件
        FileUtils.initLogFile(ActivityTracker.getApplicationCtx());
    }

    /**
     * No locking is used; the first call also triggers the log-file initialization in the
     * constructor.
     */
    public static DebugTool getInstance() {
        if (null == instance)
            instance = new DebugTool();
        return instance;
    }

    public static void setDebugMap() {
        try {
            // On failure the previous map is kept and only a debug message is logged.
            debugMap = FileUtils.readFileByPath(FileUtils.getLogFile());
        } catch (Exception e) {
            Log.d("DLLogTag", "获取debug标示失败");
        }
    }

    /**
     * 是否是测试环境
     */
    public boolean isDebugMode() {
        // Cached after the first non-empty lookup; the comparison ignores case after trimming, so
        // " DEV " counts as dev.
        if (TextUtils.isEmpty(environment)) {
            environment = ResourceUtil.findStringByName("sdk_environment");
        }

        return "dev".equalsIgnoreCase(environment.trim());
    }

    /**
     * 是否打印日志
     */
    public boolean isEnableLog() {
        if (debugMap != null) {
            String openLog = debugMap.get("openLog");
            if (!TextUtils.isEmpty(openLog) && "1".equals(openLog)) {
                // Once forced true here, the flag stays true even if the map later changes.
                enableLog = true;
            }
        }
        return enableLog;
    }

    public void setEnableLog(boolean enableLog) {
        if (debugMap != null) {
            String openLog = debugMap.get("openLog");
            if (!TextUtils.isEmpty(openLog) && "1".equals(openLog)) {
                this.enableLog = true;
                return;
            }
        }

        this.enableLog = enableLog;
    }
}

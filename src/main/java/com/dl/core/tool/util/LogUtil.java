/*
 * Writes debug, verbose and error log lines under one tag, each only when DebugTool's log switch
 * is on. Each public method checks the switch before building the message, so the stack walk is
 * skipped when logging is off. buildMessage prefixes the text with the thread id and with the
 * calling class, method and line number.
 */
package com.dl.core.tool.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class LogUtil {
    public static final String TAG = "DLLogTag";

    private static String buildMessage(String msg) {
        String result = "";
        // Null or empty text is logged as the word "null".
        if (TextUtils.isEmpty(msg)) {
            msg = "null";
        }
        // Frame 0 is buildMessage and frame 1 is the public logging method, so the walk starts at
        // frame 2, the code that called LogUtil.
        StackTraceElement[] stackTrace = (new Throwable()).fillInStackTrace().getStackTrace();
        int index = 2;
        String caller;
        while (true) {
            if (index >= stackTrace.length) {
                caller = "<unknown>";
                break;
            }
            if (!stackTrace[index].getClass().equals(LogUtil.class)) {
                String className = stackTrace[index].getClassName();
                // strip the package ('.') and outer class ('$') parts
                className = className.substring(className.lastIndexOf('.') + 1);
                className = className.substring(className.lastIndexOf('$') + 1);
                caller = className + "." + stackTrace[index].getMethodName() + ":" + stackTrace[index].getLineNumber();
                break;
            }
            ++index;
        }

        StringBuilder builder = new StringBuilder("---> ");
        try {
            builder.append(msg);
            String threadId = String.valueOf(Thread.currentThread().getId());
            // The result reads "[threadId] <Class.method:line>: ---> msg". If formatting fails, an
            // empty string is logged instead.
            result = String.format(Locale.US, "[%s] <%s>: %s", threadId, caller, builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "" + e.getMessage());
        }
        return result;
    }

    public static void d(String msg) {
        if (DebugTool.getInstance().isEnableLog()) {
            Log.d(TAG, buildMessage(msg));
        }

    }

    public static void e(String msg) {
        if (DebugTool.getInstance().isEnableLog()) {
            Log.e(TAG, buildMessage(msg));
        }

    }

    public static void p(String key, String value) {
        if (DebugTool.getInstance().isEnableLog()) {
            StringBuilder builder = new StringBuilder();
            builder.append(key);
            builder.append("=");
            builder.append(value);
            Log.d(TAG, buildMessage(builder.toString()));
        }

    }

    public static void v(String msg) {
        if (DebugTool.getInstance().isEnableLog()) {
            Log.v(TAG, buildMessage(msg));
        }

    }

    public static void e(Throwable throwable, String msg) {
        if (DebugTool.getInstance().isEnableLog()) {
            // Log.e writes the throwable's stack trace after the built message.
            Log.e(TAG, buildMessage(msg), throwable);
        }

    }

    public static void debug(String msg) {
        if (DebugTool.getInstance().isEnableLog()) {
            Log.d(TAG, buildMessage(msg));
        }

    }

    public static void error(String msg) {
        if (DebugTool.getInstance().isEnableLog()) {
            Log.e(TAG, buildMessage(msg));
        }

    }
}

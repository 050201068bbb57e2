/*
 * Wraps the system Vibrator service behind a lazily created singleton. Each public method first
 * calls ensureInitialized, which fetches the service from the given Context on first use, then
 * forwards the request to the vibrator. On API 26 and above it uses VibrationEffect calls, and
 * below that the older duration-only calls.
 */
package com.dl.core.tool.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class DLVibTool {

    /**
     * instance holder
     */
    private static class InstanceHolder {
        private static final DLVibTool instance = new DLVibTool();
    }

    private Vibrator vibrator;

    public static DLVibTool getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Only the null check gates init; the lock serializes concurrent first calls, each of which
     * still runs init once it gets the lock.
     */
    private void ensureInitialized(Context context) {
        if (null == vibrator) {
            synchronized (DLVibTool.class) {
                init(context);
            }
        }
    }

    /**
     * 关闭当前震动
     *
     * @param context 上下文
     */
    public void cancel(Context context) {
        ensureInitialized(context);
        vibrator.cancel();
    }

    /**
     * 检测手机是否支持设定震动幅度
     *
     * @param context 上下文
     * @return true: 支持, false: 不支持
     */
    public boolean hasAmplitudeControl(Context context) {
        ensureInitialized(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return vibrator.hasAmplitudeControl();
        }

        return false;
    }

    /**
     * 检测设备是否有震动硬件
     *
     * @param context 上下文
     * @return true：有震动硬件, false: 无震动硬件
     */
    public boolean hasVibrator(Context context) {
        ensureInitialized(context);
        return vibrator.hasVibrator();
    }

    /**
     * Public and unguarded, so calling it again replaces the cached Vibrator with one taken from
     * the new context.
     */
    public void init(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * 按指定的格式震动
     *
     * @param context    上下文
     * @param timings    震动时长数组
     * @param amplitudes 震动幅度
     * @param repeat     循环开始的下标，如果为-1则不循环。api 26以下不支持循环震动
     */
    public void vibrate(Context context, long[] timings, int[] amplitudes, int repeat) {
        ensureInitialized(context);
        // Rejects null arrays and an empty timings array, logging an error and doing nothing.
        if (null == timings || null == amplitudes || timings.length == 0) {
            LogUtil.error("timings和amplitudes不能为空");
            return;
        }

        if (timings.length != amplitudes.length) {
            LogUtil.error("timings和amplitudesc长度必须一致");
            return;
        }

        // A single entry becomes a one-shot vibration, and repeat is ignored in this case.
        if (1 == timings.length) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect vibrationEffect = VibrationEffect.createOneShot(timings[0], amplitudes[0]);
                vibrator.vibrate(vibrationEffect);
            } else {
                vibrator.vibrate(timings[0]);
            }

            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect vibrationEffect = VibrationEffect.createWaveform(timings, amplitudes, repeat);
            vibrator.vibrate(vibrationEffect);
        } else {
            // Below API 26 the pattern collapses into one continuous vibration lasting the sum of
            // all timings, ignoring amplitudes and repeat; timings {100, 200, 300} vibrate for 600
            // ms.
            long timeSum = 0L;
            for (long item : timings) {
                timeSum += item;
            }

            vibrator.vibrate(timeSum);
        }
    }
}

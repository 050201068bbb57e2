/*
 * Measures the screen, scales design sizes to pixels, and detects and handles display notches for
 * a full-screen app. A double-checked singleton records the long and short screen sides on first
 * creation. Notch detection uses window-inset cutouts on newer platforms and vendor or system
 * feature checks otherwise, caching the result in memory and in preferences under hasNotchInScreen
 * and notchHeight. requestFullScreen calls handleNotchInScreen, which hides system bars through
 * hideNavigationBar once a notch is found. Inset callbacks are fanned out from one listener
 * installed on the current activity's decor view.
 */
package com.dl.core.tool.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕尺寸工具
 */
public class ScreenTool {
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built object.
     */
    private static volatile ScreenTool instance;
    public Resources res;
    /**
     * 缓存启动界面设置的横竖屏
     */
    private volatile Integer launcherOrientation;
    /**
     * The shorter screen side in pixels; every design-to-pixel conversion scales from this value.
     */
    private int screenHeight;
    /**
     * The longer screen side in pixels.
     */
    private int screenWidth;
    private Integer notchHeight;//刘海屏高度
    /**
     * Tri-state: null means not yet determined, which several methods treat as the cue to read
     * preferences or run detection.
     */
    private Boolean notchFlag;
    /**
     * A single composite listener attached to the decor view, forwarding each inset change to
     * every entry of insetsListeners.
     */
    private OnApplyWindowInsetsListener insetsListener;
    private List<OnApplyWindowInsetsListener> insetsListeners;
    /**
     * 是否使用刘海屏
     */
    private Boolean useCutout;
    /**
     * 当前屏幕的尺寸等信息是否已初始化
     */
    private static volatile boolean screenInitialized = false;

    /**
     * 根据设计的高度计算当前像素
     *
     * @param designHeight 设计高度
     */
    public static int countTextSize(Context context, float designHeight) {
        // Scales against the shorter side: with a 720-pixel short side, designHeight 30 gives 720
        // * 30 / 1080 = 20 pixels.
        return getInstance(context).getVerticalPX(designHeight);
    }

    private void initScreenSize(Context context) {
        // Set before measuring, so even a failure below marks the sizes as initialized, with the
        // fallback values.
        screenInitialized = true;
        res = context.getResources();
        try {
            // 有Activity时取包含系统栏在内的真实屏幕尺寸
            int w;
            int h;
            Activity activity;
            // Prefers an activity so that the real display size, including system bars, is used;
            // without one, the application display metrics are read instead.
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = ActivityTracker.getCurrentAct();
            }
            if (null != activity) {
                final Point point = new Point();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    activity.getWindowManager().getDefaultDisplay().getRealSize(point);
                } else {
                    activity.getWindowManager().getDefaultDisplay().getSize(point);
                }

                w = point.x;
                h = point.y;
            } else {
                final DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
                w = dm.widthPixels;
                h = dm.heightPixels;
            }
            //宽度始终取较长的一边
            if (w > h) {
                // Stores the sides by length, not by orientation: a portrait reading of 1080x2340
                // yields a width of 2340 and a height of 1080.
                screenWidth = w;
                screenHeight = h;
            } else {
                screenWidth = h;
                screenHeight = w;
            }
        } catch (Exception e) {
            // Falls back to 1920 by 1080 when measuring throws.
            e.printStackTrace();
            //获取失败时使用默认尺寸
            screenWidth = 1920;
            screenHeight = 1080;
        }
    }

    //oppo
    private static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasFtNotch(Context context) {
        if (context == null) {
            return false;
        }

        try {
            // Looked up by reflection, and any failure, including a missing class, is reported as
            // no notch.
            Class<?> ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) get.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            return false;
        }
    }

    public static ScreenTool getInstance(Context context) {
        if (null == instance) {
            synchronized (ScreenTool.class) {
                if (null == instance) {
                    instance = new ScreenTool();
                    // Sizes are measured only when the instance is first created with a non-null
                    // context; a later call with a context does not measure again.
                    if (null != context && !screenInitialized) {
                        instance.initScreenSize(context);
                    }
                }
            }
        }
        return instance;
    }

    public void exitFullScreen(Window window) {
        try {
            // Stops content from extending into the cutout before clearing the full-screen flag.
            setCutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(attrs);
        } catch (Exception e) {
            LogUtil.error("exitFullScreen 发生异常: " + e.getMessage());
        }
    }

    public int getHorizontalPX(double designWidth) {
        // Also scales from the shorter side, exactly like getVerticalPX, so both give identical
        // results.
        return Double.valueOf(getScreenHeight() * (designWidth / 1080)).intValue();
    }

    public int getLauncherOrientation(Context context) {
        // Computed once and cached; later calls ignore the context.
        if (null != launcherOrientation) {
            return launcherOrientation;
        }

        //业务主入口界面设置的横竖屏
        ResolveInfo resolveInfo = getResolveInfo("com.dl.action.main", context);
        if (null != resolveInfo && null != resolveInfo.activityInfo) {
            launcherOrientation = resolveInfo.activityInfo.screenOrientation;
        } else {
            //android主界面
            resolveInfo = getResolveInfo(Intent.ACTION_MAIN, context);
            if (null != resolveInfo) {
                if (null != resolveInfo.activityInfo) {
                    launcherOrientation = resolveInfo.activityInfo.screenOrientation;
                } else {
                    //默认横屏
                    launcherOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                }
            } else {
                //默认横屏
                launcherOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
        }

        // An activity that declares no orientation is treated as landscape.
        if (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED == launcherOrientation) {
            launcherOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }

        return launcherOrientation;
    }

    public int getNotchHeight() {
        if (!isHasCutout()) {
            return 0;
        }

        if (null == notchHeight) {
            // Reads the value saved by the inset listener in handleNotchInScreen.
            notchHeight = PrefUtil.getInteger("notchHeight", null);
        }

        // With no stored height, falls back to 110 design units: 110 pixels on a 1080 short side,
        // or 73 pixels on a 720 short side.
        return null == notchHeight ? ScreenTool.getInstance(ActivityTracker.getApplicationCtx()).getHorizontalPX(110) : notchHeight;
    }

    /**
     * 根据Action Name 获取ResolveInfo
     */
    public ResolveInfo getResolveInfo(String actionName, Context context) {
        Intent intent = new Intent(actionName, null);
        String packageName = context.getPackageName();
        intent.setPackage(packageName);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        // Returns null when nothing matches, which getLauncherOrientation uses as its cue to fall
        // back.
        if (list.isEmpty()) {
            return null;
        }

        return list.get(0);
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getVerticalPX(double designHeight) {
        // Truncates toward zero: on a 1080 short side, design 55.5 gives 55 pixels.
        return Double.valueOf(getScreenHeight() * (designHeight / 1080)).intValue();
    }

    /**
     * 检测并缓存是否为刘海屏，是刘海屏时隐藏导航栏
     */
    public void handleNotchInScreen(Activity activity) {
        //先从内存中取，然后再取本地。
        notchFlag = null == notchFlag ? PrefUtil.getBoolean("hasNotchInScreen", null) : notchFlag;
        // A cached answer, whether from memory or from preferences, skips detection entirely.
        if (null != notchFlag) {
            return;
        }

        // Below API 26 false is stored first, but the else branch further down also runs for these
        // versions and replaces it with the result of the feature checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            notchFlag = false;
            PrefUtil.setBoolean("hasNotchInScreen", false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // The window is extended into the short-edge cutout so that the insets report the
            // cutout's size.
            setCutoutMode(activity.getWindow(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            addInsetsListener(new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets) {
                    // Only a callback that arrives while the flag is still unset performs
                    // detection.
                    if (null == notchFlag) {
                        DisplayCutoutCompat cutout = insets.getDisplayCutout();
                        if (null != cutout) {
                            // Takes the first positive safe inset in the order top, left, right,
                            // bottom; insets of 0, 88, 0, 0 give a height of 88.
                            notchHeight = 0;
                            if (cutout.getSafeInsetTop() > 0) {
                                notchHeight = cutout.getSafeInsetTop();
                            } else if (cutout.getSafeInsetLeft() > 0) {
                                notchHeight = cutout.getSafeInsetLeft();
                            } else if (cutout.getSafeInsetRight() > 0) {
                                notchHeight = cutout.getSafeInsetRight();
                            } else if (cutout.getSafeInsetBottom() > 0) {
                                notchHeight = cutout.getSafeInsetBottom();
                            }

                            notchFlag = notchHeight > 0;
                            if (notchFlag) {
                                PrefUtil.setInt("notchHeight", notchHeight);
                            }
                        } else {
                            // Insets without cutout data fall back to the vendor and system
                            // feature checks.
                            notchFlag = hasNotch(activity);
                        }
                        PrefUtil.setBoolean("hasNotchInScreen", notchFlag);
                        if (notchFlag) {
                            hideNavigationBar(activity.getWindow());
                        }
                    }

                    return insets;
                }
            });
        } else {
            // API levels below 27 rely only on the vendor and system feature checks, and decide
            // synchronously.
            notchFlag = hasNotch(activity);
            PrefUtil.setBoolean("hasNotchInScreen", notchFlag);
        }

        // Hides the bars here only if the flag is already true at this point; on API 27 and above
        // the inset callback does so itself once it decides.
        if (isHasCutout()) {
            hideNavigationBar(activity.getWindow());
        }
    }

    public void hideNavigationBar(Window window) {
        View decorView = window.getDecorView();
        boolean hasCutout = isHasCutout();
        // -1 marks that no system UI flags should be applied, which is the case below API 19.
        int uiOptions = -1;
        // Portrait apps on a notched device that do not opt into the cutout leave full-screen mode
        // and only hide the navigation bar, so content stays below the notch.
        if (hasCutout && !isUseCutout()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !isLandscape(ActivityTracker.getApplicationCtx())) {
            LogUtil.debug("凹口屏，竖屏游戏启用非全屏模式");
            exitFullScreen(window);
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Notched devices whose app opts in let content draw into the short-edge cutout.
            if (hasCutout && isUseCutout()) {
                //设要使用刘海屏特性
                setCutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            }

            LogUtil.debug("全屏模式");
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Applied on every path, including when no UI flags were set.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (uiOptions > -1) {
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public boolean isHasCutout() {
        //8.0以上的非横屏游戏，从本地缓存读取。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isLandscape(ActivityTracker.getApplicationCtx())) {
            // Preferences are consulted only on API 26 and above in portrait; in landscape or on
            // older versions the in-memory flag alone decides.
            if (null == notchFlag) {
                notchFlag = PrefUtil.getBoolean("hasNotchInScreen", null);
            }
        }
        // An unknown (null) flag counts as no cutout.
        return null != notchFlag && notchFlag;
    }

    public boolean isLandscape(Context context) {
        final int orientation = getLauncherOrientation(context);
        // For a sensor-driven orientation the current display rotation decides, and only 90 and
        // 270 degrees count as landscape.
        if (ActivityInfo.SCREEN_ORIENTATION_SENSOR == orientation) {//auto
            final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            switch (display.getRotation()) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    return false;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    return true;
                default:
                    return false;
            }
        }

        // Any other declared orientation counts as landscape unless it is one of these four
        // portrait values.
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT != orientation // portrait
                && ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT != orientation // sensor_portrait
                && ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT != orientation // user portrait
                && ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT != orientation; // reverse portrait
    }

    /**
     * 业务是否使用凹口屏
     */
    public boolean isUseCutout() {
        if (null == useCutout) {
            // Read once from a boolean resource named useCutout, defaulting to false, and then
            // cached.
            useCutout = ResourceUtil.findBoolByName("useCutout", false);
        }
        return useCutout;
    }

    public void requestFullScreen(Activity activity) {
        try {
            // Failures while registering the activity or hiding the title are logged and do not
            // stop the full-screen setup below; the title feature must be requested before the
            // activity's content is set.
            ActivityTracker.init(activity);
            ActivityTracker.addAct(activity, false);
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Loads a stored detection result, so handleNotchInScreen runs only when none has been
            // saved yet.
            if (null == notchFlag) {
                notchFlag = PrefUtil.getBoolean("hasNotchInScreen", null);
            }

            if (null == notchFlag) {
                handleNotchInScreen(activity);
            }

            // Applies the short-edge cutout mode only when a notch is known and the resource opts
            // in.
            if (isHasCutout() && isUseCutout()) {
                //设要使用刘海屏特性
                setCutoutMode(activity.getWindow(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String screenshot(Activity activity) {
        try {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            View contentView = decorView.findViewById(android.R.id.content);
            View view = contentView.getRootView();
            // Renders the root view, including the decor, through the drawing cache.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache(true);
            Bitmap bitmap = view.getDrawingCache(true);
            String path = null;

            // 保存屏幕
            FileOutputStream fos = null;
            try {
                // Always writes to the same cache-directory file, replacing any earlier
                // screenshot.
                File file = new File(activity.getCacheDir().getAbsolutePath(), "screenshot.png");
                file.createNewFile();
                fos = new FileOutputStream(file);
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    // Returns a file URI string; path stays null if compression fails or the write
                    // throws an IOException.
                    path = file.toURI().toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            view.setDrawingCacheEnabled(false);
            // The bitmap is recycled after saving, so callers receive only the file path.
            bitmap.recycle();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure returns an empty string rather than null.
            return "";
        }
    }

    public void setSafeInsetListener(final SafeInsetListener listener) {
        addInsetsListener(new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets) {
                // Reports the left, top, right and bottom safe insets only when the insets carry
                // cutout data.
                if (null != insets) {
                    DisplayCutoutCompat cutout = insets.getDisplayCutout();
                    if (null != cutout && null != listener) {
                        listener.onSafeInsetChange(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop()
                                , cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
                    }
                }
                return insets;
            }
        });
    }

    public interface SafeInsetListener {
        /**
         * 安全区域改变回调
         */
        void onSafeInsetChange(int left, int top, int right, int bottom);
    }

    //系统声明的刘海屏特性
    private static boolean hasNotchFeature(Context context) {
        // A system feature lookup, the last of the checks in hasNotch.
        return context.getPackageManager().hasSystemFeature("android.hardware.notch_support");
    }

    private static boolean hasNotch(Context context) {
        // The checks short-circuit in order and stop at the first one that reports a notch.
        return hasHuaweiNotch(context)
                || hasOppoNotch(context)
                || hasFtNotch(context)
                || hasNotchFeature(context);
    }

    private static boolean hasHuaweiNotch(Context context) {
        if (context == null) {
            return false;
        }

        try {
            Class<?> hwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
            return false;
        }
    }

    private void addInsetsListener(final OnApplyWindowInsetsListener listener) {
        // Runs on the main queue so that the list and the decor-view listener are touched from one
        // thread.
        ThreadUtils.runOnMainQueue(new Runnable() {
            @Override
            public void run() {
                if (null == insetsListeners) {
                    insetsListeners = new ArrayList<>();
                }
                insetsListeners.add(listener);
                // The composite is installed only once, on the decor view of the activity that is
                // current at that moment; later registrations only join the list.
                if (null == insetsListener) {
                    insetsListener = new OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat insets) {
                            for (OnApplyWindowInsetsListener item : insetsListeners) {
                                item.onApplyWindowInsets(v, insets);
                            }
                            // Returns the original insets and discards whatever the individual
                            // listeners return.
                            return insets;
                        }
                    };
                    ViewCompat.setOnApplyWindowInsetsListener(ActivityTracker.getCurrentAct().getWindow().getDecorView(), insetsListener);
                }
            }
        });
    }

    private void setCutoutMode(Window window, int mode) {
        try {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.layoutInDisplayCutoutMode = mode;
            window.setAttributes(attrs);
        } catch (Exception e) {
            Log.e("DLLogTag", "setCutoutMode Exception:" + e.getMessage());
        } catch (Error e) {
            Log.e("DLLogTag", "setCutoutMode Error:" + e.getMessage());
        }
    }
}

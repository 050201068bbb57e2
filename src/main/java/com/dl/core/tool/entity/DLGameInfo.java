/*
 * Collects device and game facts once into one process-wide instance: game and channel numbers
 * from app resources, OS and hardware strings, phone identifiers, the stored device id, package
 * version, screen size and density, network type, locale and an A/B test flag. The first
 * getInstance call makes the holder build it from the application context. Every later call
 * returns the same object, rereading network type, language and region each time.
 */
package com.dl.core.tool.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dl.core.tool.util.ActivityTracker;
import com.dl.core.tool.util.AppUtil;
import com.dl.core.tool.util.FileUtils;
import com.dl.core.tool.util.NetworkUtil;
import com.dl.core.tool.util.PrefUtil;
import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.tool.util.ScreenTool;

import java.util.Locale;

/*
 * 游戏信息
 */
public class DLGameInfo {

    /**
     * The JVM initializes this holder only when getInstance first reads DLGAMEINFO, so the
     * constructor runs once, at that moment. The application context from ActivityTracker must
     * already be set by then, because the constructor reads resources, package info and system
     * services from it.
     */
    private static class InstanceHolder {
        private static DLGameInfo DLGAMEINFO = new DLGameInfo(ActivityTracker.getApplicationCtx());
    }

    /**
     * 渠道号
     */
    private int channelId;
    /**
     * 第2渠道号
     */
    private int channelIdSecond;
    /**
     * 游戏编号
     */
    private int gameId;
    /**
     * sdk版本号
     */
    private String sdkVersion = "";
    /**
     * android 系统版本号
     */
    private String osVersion = "";
    /**
     * 手机厂商
     */
    private String manufacturer = "";
    /**
     * 手机型号
     */
    private String model = "";
    /**
     * 终端类型(1 Android)
     */
    private int terminal;
    /**
     * 手机设备串号
     */
    private String imei = "";

    public String getAdjustAdId() {
        return adjustAdId;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getChannelIdSecond() {
        return channelIdSecond;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getGameId() {
        return gameId;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getLanguage() {
        return language;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getRegions() {
        return regions;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public int getTerminal() {
        return terminal;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * 手机 imsi 号
     */
    private String imsi = "";
    /**
     * 设备标识
     */
    private String deviceId = "";
    /**
     * 设备唯一标识
     */
    private String uniqueId = "";
    /**
     * 广告标识 AdId
     */
    private String adjustAdId = "";
    /**
     * 游戏版本号
     */
    private int versionCode = 0;
    /**
     * 游戏版本名称
     */
    private String versionName = "";
    /**
     * 游戏包名
     */
    private String packageName = "";
    /**
     * 屏幕宽度
     */
    private int screenWidth;
    /**
     * 屏幕高度
     */
    private int screenHeight;
    /**
     * 屏幕密度
     */
    private int densityDpi;
    /**
     * 手机网络类型
     */
    private String networkType = "";
    /**
     * 手机语言
     */
    private String language = "";
    /**
     * 手机区域
     */
    private String regions = "";
    /**
     * AB 测试分组
     */
    private String abTestFlag = "";

    /**
     * Private, so the holder's object is the only instance, and all the reads below happen once
     * per process.
     */
    private DLGameInfo(Context context) {

        // Integer resources are looked up by name, so a game supplies these numbers in its
        // resource files.
        gameId = ResourceUtil.findIntegerByName(context, "dlGameId");

        channelId = ResourceUtil.findIntegerByName(context, "dlChannelId");
        channelIdSecond = ResourceUtil.findIntegerByName(context, "dlChannelIdSecond");
        sdkVersion = "2.2.0";
        osVersion = android.os.Build.VERSION.RELEASE;
        // A null manufacturer becomes "UNKNOWN" and other values are trimmed. Model also maps an
        // empty string to "UNKNOWN", but an empty manufacturer stays empty.
        manufacturer = android.os.Build.MANUFACTURER == null ? "UNKNOWN"
                : android.os.Build.MANUFACTURER.trim();
        model = TextUtils.isEmpty(android.os.Build.MODEL) ? "UNKNOWN"
                : android.os.Build.MODEL.trim();
        terminal = 1;
        imei = AppUtil.getIMEI(context);
        imsi = AppUtil.getIMSI(context);
        deviceId = FileUtils.readUniqueId(context);
        // uniqueId always holds the same value as deviceId, which is read from the stored id file.
        uniqueId = deviceId;
        if (AppUtil.isClazz("com.dl.adjust.DlAdjustHelper")) {
            adjustAdId = "";
        }
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        packageName = context.getPackageName();
        screenWidth = ScreenTool.getInstance(context).getScreenWidth();
        screenHeight = ScreenTool.getInstance(context).getScreenHeight();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        densityDpi = metrics.densityDpi;
        networkType = NetworkUtil.getNetworkType(context);
        language = Locale.getDefault().getLanguage();
        regions = Locale.getDefault().getCountry();
        // This local shadows the field. The field keeps "" unless preferences hold a non-empty
        // value, and getInstance keeps retrying while it is still empty.
        String abTestFlag = PrefUtil.getString("abTestFlag");
        if (!TextUtils.isEmpty(abTestFlag)) {
            this.abTestFlag = abTestFlag;
        }
    }

    /**
     * Updates the shared object in place before returning it. Network type, language and region
     * are reread on every call, so a reference obtained earlier also sees a new networkType after
     * a network switch. The A/B flag is read from preferences only while the field is empty, so
     * once set it is never replaced.
     */
    public static DLGameInfo getInstance() {
        DLGameInfo instance = InstanceHolder.DLGAMEINFO;
        instance.networkType =
                NetworkUtil.getNetworkType(ActivityTracker.getApplicationCtx());
        instance.language = Locale.getDefault().getLanguage();
        instance.regions = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(instance.abTestFlag)) {
            String abTestFlag = PrefUtil.getString("abTestFlag");
            if (!TextUtils.isEmpty(abTestFlag)) {
                instance.abTestFlag = abTestFlag;
            }
        }

        if (TextUtils.isEmpty(instance.adjustAdId) && AppUtil.isClazz("com.dl.adjust.DlAdjustHelper")) {
            instance.adjustAdId = "";
        }
        return instance;
    }
}

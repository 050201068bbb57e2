/*
 * Static helpers for an Android app: string trimming, request codes, manifest meta-data, signing
 * certificate digests, a country list check, Google Play services and store checks, and an e-mail
 * intent. The methods are independent of each other. The only shared state is the two atomic
 * request-code counters.
 */
package com.dl.core.tool.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.dl.core.widget.ToastUtil;
import com.google.android.gms.common.GoogleApiAvailability;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class AppUtil {

    /*******************************
     * 国家码设定
     *******************************/
    private static final String[] COUNTRY_CODES = { "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE",
            "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "GF",
            "GP", "MQ", "ME", "YT", "RE", "MF", "GI", "AX", "PM", "GL", "BL", "SX", "AW", "CW", "WF", "PF", "NC", "TF",
            "AI", "BM", "IO", "VG", "KY", "FK", "MS", "PN", "SH", "GS", "TC", "AD", "LI", "MC", "SM", "VA", "JE", "GG",
            "GI", "CH" };
    /**
     * Both counters start at the same value and advance independently. getAndIncrement hands each
     * caller a distinct code, even across threads.
     */
    private static AtomicInteger activityRequestCounter = new AtomicInteger(0x3a98);
    private static AtomicInteger permissionRequestCounter = new AtomicInteger(0x3a98);
    private static final String GP_PACKAGE_MAME = "play_packagename";

    /**
     * Removes at most one trailing comma, so "a,b,," becomes "a,b,". Null or empty input yields
     * "".
     */
    public static String cutLastComma(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "";
        } else if (",".equals(text.substring(text.length() - 1, text.length()))) {
            text = text.substring(0, text.length() - 1);
        }

        return text;
    }

    public static String gTrim(String text) {
        // Removes every whitespace character, not only those at the ends, so " a b " becomes "ab".
        return TextUtils.isEmpty(text) ? "" : text.replaceAll("\\s*", "");
    }

    public static int getActivityRequestCodeByIncrement() {
        return activityRequestCounter.getAndIncrement();
    }

    public static boolean getBooleanMetaData(Context context, String key) {
        // The default is true. It is returned for a null or empty key, a key that is not present,
        // or any failure, such as the app having no meta-data bundle.
        boolean defValue = true;
        boolean result = defValue;
        if (key != null) {
            if ("".equals(key)) {
                result = defValue;
            } else {
                try {
                    result = context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                            .getBoolean(key, true);
                } catch (Exception e) {
                    result = defValue;
                    if (DebugTool.getInstance().isEnableLog()) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        return "";
    }

    @SuppressLint("MissingPermission")
    public static String getIMSI(Context context) {
        return "";
    }

    /**
     * Returns -1 for a null or empty key, for a lookup failure, or for a stored value of 0, since
     * getInt also reports a missing key as 0.
     */
    public static int getIntNoXMetaData(Context ctx, String intKey) {
        int result = -1;
        if (intKey != null && !"".equals(intKey)) {
            try {
                int value = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt(intKey);
                LogUtil.p("MeTaData", String.valueOf(value));
                if (value != 0) {
                    result = value;
                }
            } catch (Exception e) {
                if (DebugTool.getInstance().isEnableLog()) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Concatenates, for each signing signature, the Base64 of its SHA digest. Base64.DEFAULT ends
     * each part with a newline. Any failure yields "".
     */
    public static String getKeyHash(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            StringBuilder builder = new StringBuilder();
            Signature[] signatures = info.signatures;

            for (int i = 0; i < signatures.length; ++i) {
                Signature signature = signatures[i];
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                builder.append(Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }

            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getPermissionRequestCodeByIncrement() {
        return permissionRequestCounter.getAndIncrement();
    }

    public static String getSHA1(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first signature is hashed.
            byte[] cert = signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(cert);
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < digest.length; ++i) {
                // Masking with 255 turns a negative byte into the range 0 to 255. A single digit
                // is zero-padded, so byte 10 becomes "0A".
                String hex = Integer.toHexString(digest[i] & 255).toUpperCase(Locale.US);
                if (hex.length() == 1) {
                    buffer.append("0");
                }

                buffer.append(hex);
                buffer.append(":");
            }

            String result = buffer.toString();
            // Drops the colon that follows the last pair.
            return result.substring(0, result.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * @param countryCode 2位字符的国家码
     */
    public static boolean isCOUNTRY(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return false;
        } else {
            // The code is upper-cased with a fixed locale before the lookup, so "de" and "DE" give
            // the same answer and the list only needs upper-case entries.
            String upper = countryCode.toUpperCase(Locale.US);
            return ArrayUtils.contains(COUNTRY_CODES, upper);
        }
    }

    public static boolean isClazz(String className) {
        try {
            // Class.forName also runs the class's static initializer when it loads the class.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isSupportGoogleServices(Context ctx) {
        boolean supported = true;

        try {
            // Any result other than 0 shows a toast and reports no support. If the check itself
            // throws, the method still returns true.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) != 0) {
                ToastUtil.showShortTimeToast(ctx, ResourceUtil.findStringByName("play_services_missing"));
                supported = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return supported;
    }

    public static void openGoogleMarket(Activity ctx) {
        // A package name from the string resource overrides the app's own package name.
        String packageName = ResourceUtil.findStringByName(GP_PACKAGE_MAME);
        if (TextUtils.isEmpty(packageName)) {
            packageName = ctx.getPackageName();
        }
        String url = "market://details?id=" + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The store app is tried first. If starting it throws, the web page for the same package
        // is opened, and an exception from that second start reaches the caller.
        intent.setPackage("com.android.vending");
        intent.setData(Uri.parse(url));
        try {
            ctx.startActivity(intent);
        } catch (Exception ex) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            ctx.startActivity(intent);
        }

    }

    public static void sendMail(Activity ctx, String mailAddr, String mailSubject, String mailContent) {
        // An empty address is logged and no intent is started.
        if (TextUtils.isEmpty(mailAddr)) {
            LogUtil.e("收件邮箱地址不能为空");
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            StringBuilder builder = new StringBuilder();
            builder.append("mailto:");
            builder.append(mailAddr);
            intent.setData(Uri.parse(builder.toString()));
            // The subject and body are attached only when they are non-empty.
            if (!TextUtils.isEmpty(mailSubject)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
            }
            if (!TextUtils.isEmpty(mailContent)) {
                intent.putExtra(Intent.EXTRA_TEXT, mailContent);
            }
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShortTimeToast(ctx, "The Email application could not be found!");
        }
    }
}

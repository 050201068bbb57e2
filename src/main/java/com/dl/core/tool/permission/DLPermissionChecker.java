/*
 * Singleton that checks runtime permissions and runs their request flow through explanation and
 * settings dialogs. checkAndRequest answers at once when everything is granted. Otherwise
 * handleRequest chooses between an explanation dialog that leads to requestPermission, a settings
 * dialog for required permissions denied with no rationale, and returning the current results.
 * requestPermission stores the callback and permission list under a fresh request code. Callbacks
 * fire only from onRequestPermissionsResult, so the activity's permission results must be passed
 * to it. After the settings dialog, the request is parked until onResume sees the same activity
 * class, and the init flow reports its outcome as a PermissionEvent instead of a callback.
 */
package com.dl.core.tool.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.dl.core.event.EventManager;
import com.dl.core.event.PermissionEvent;
import com.dl.core.model.DLEventType;
import com.dl.core.tool.util.AppUtil;
import com.dl.core.tool.util.ArrayUtils;
import com.dl.core.tool.util.PrefUtil;
import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.widget.BaseDialog;
import com.dl.core.widget.ViewDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DLPermissionChecker implements Parcelable {
    /**
     * Rebuilds an instance from a parcel through the protected Parcel constructor, which restores
     * only the three fields that writeToParcel writes.
     */
    public static final Creator<DLPermissionChecker> CREATOR = new Creator<DLPermissionChecker>() {
        @Override
        public DLPermissionChecker createFromParcel(Parcel source) {
            return new DLPermissionChecker(source);
        }

        @Override
        public DLPermissionChecker[] newArray(int size) {
            return new DLPermissionChecker[size];
        }
    };
    /**
     * Prefix of the preference key set for each permission just before its first explanation
     * dialog is shown. After that, a denial of it with no rationale leads to the settings route.
     */
    public static final String KEY_PERMISSION_HASREQ = "KEY_PERMISSION_HASREQ";
    /**
     * 是否已经显示过权限弹窗
     */
    public static final String KEY_PERMISSION_SHOWED = "KEY_PERMISSION_SHOWED";
    /**
     * The storage read and write pair, which callers pass as a single request.
     */
    public static String[] PERMISSIONS_STORAGE = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Callbacks keyed by request code. requestPermission adds an entry here and in
     * requestedPermissions together, and onRequestPermissionsResult removes both together.
     */
    private ArrayMap<Integer, PermissionCallback> callbacks;
    private ArrayMap<Integer, String[]> requestedPermissions;
    /**
     * Set by handleRequest when a required permission was denied after an earlier request and no
     * rationale is offered; this choice sends the flow to the settings dialog.
     */
    private boolean needForceAgree = false;
    /**
     * Names of required permissions, parsed from a comma-separated resource in the constructor.
     */
    private String[] forceAgreePermissions;

    /**
     * Request parked while the user is in system settings. The settings dialog's positive button
     * sets these three fields, and the next onResume clears them.
     */
    private String[] pendingPermissions;
    private PermissionCallback pendingCallback;
    private Class<? extends Activity> resumeActivityClass;

    private DLPermissionChecker() {
        callbacks = new ArrayMap<>();
        requestedPermissions = new ArrayMap<>();
        // TextUtils.split returns an empty array for an empty string, so an empty value here means
        // no permission is required.
        String configs = AppUtil.gTrim(ResourceUtil.findStringByName("permissions_force_agree"));
        configs = AppUtil.cutLastComma(configs);
        forceAgreePermissions = TextUtils.split(configs, ",");
    }

    private static class InstanceHolder {
        private static DLPermissionChecker instance = new DLPermissionChecker();
    }

    public static DLPermissionChecker getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * True unless some required permission is denied; denied optional ones do not count. Example:
     * permissions {A, B} with results {false, true} gives false when A is required and true when
     * only B is. results must be at least as long as permissions.
     */
    public boolean assertResults(String[] permissions, boolean[] results) {
        boolean isAssert = true;
        for (int i = 0; i < permissions.length; i++) {
            isAssert = isAssert && (results[i] || !isPermissionForceAgree(permissions[i]));
        }
        return isAssert;
    }

    /**
     * A null or empty name counts as granted, and no system check is made.
     */
    public boolean check(Context context, String permission) {
        if (TextUtils.isEmpty(permission))
            return true;
        return check(context, new String[]{permission});
    }

    /**
     * Returns one flag per permission in the same order. The support PermissionChecker also counts
     * app-op denials as not granted.
     */
    public boolean[] check4Results(Context context, String[] permissions) {
        boolean[] results = new boolean[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = PermissionChecker.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED;
        }
        return results;
    }

    /**
     * When everything is already granted, the callback runs synchronously with all-true results.
     * Otherwise the request flow runs with the explanation flag on. The wrapper gives
     * handleRequest a non-null callback, which it calls directly, while a null caller callback is
     * simply skipped.
     */
    public void checkAndRequest(@NonNull Activity activity, @NonNull String[] permissions, PermissionCallback callback) {
        if (getInstance().check(activity, permissions)) {
            if (callback != null) {
                boolean[] results = new boolean[permissions.length];
                Arrays.fill(results, true);
                callback.onCheckCallback(permissions, results);
            }
        } else {
            getInstance().handleRequest(activity, permissions, new PermissionCallback() {
                @Override
                public void onCheckCallback(String[] permissions, boolean[] results) {
                    if (callback != null)
                        callback.onCheckCallback(permissions, results);
                }
            }, true);
        }
    }

    /**
     * 初始化时的权限请求
     */
    public void checkPermissionOnInit(final Activity activity) {
        // If any required permission is still denied, handleRequest restarts with the same list
        // and this same callback, so required denials keep the user in the flow. Otherwise the
        // callback posts either a some-denied or an all-granted event.
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onCheckCallback(String[] permissions, boolean[] results) {
                boolean isAssert = true;
                for (int i = 0; i < permissions.length; i++) {
                    // 遇到了没有被允许的必须权限就重新进入权限请求
                    if (!results[i] && isPermissionForceAgree(permissions[i])) {
                        checkOrRequest(activity, permissions, this, false);
                        return;
                    }
                    isAssert = isAssert && results[i];
                }
                if (!isAssert) {
                    onSomeDenied(activity, permissions, results);
                } else {
                    onAllGranted(activity, permissions, results);
                }
            }
        };
        // Starts from every dangerous manifest permission not yet granted. If none are missing,
        // handleRequest posts the all-granted event directly and shows no dialog.
        checkOrRequest(activity, Arrays.copyOf(getInitPermissions(activity), getInitPermissions(activity).length), permissionCallback, true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public String[] findDeniedPermissions(Context context) {
        List<String> deniedPermissions = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (null != packageInfo.requestedPermissions && packageInfo.requestedPermissions.length > 0) {
                for (String permission : packageInfo.requestedPermissions) {
                    try {
                        PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
                        // Masking with PROTECTION_MASK_BASE drops flag bits, so a dangerous
                        // permission that carries extra flags still matches.
                        if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            if (!check(context, permission)) {
                                deniedPermissions.add(permission);
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.d("DLLogTag", "ignored unknown permission");
                    }
                }
            }
        } catch (Exception e) {
            Log.d("DLLogTag", e.getLocalizedMessage());
        }
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    public String[] getInitPermissions(Context c) {
        return findDeniedPermissions(c);
    }

    public String[] getPermissionForceAgrees() {
        return forceAgreePermissions;
    }

    public boolean isPassAllForceAgreePermissions(Context c) {
        return check(c, getPermissionForceAgrees());
    }

    public boolean isPermissionForceAgree(String permission) {
        return ArrayUtils.contains(forceAgreePermissions, permission);
    }

    /**
     * Codes that requestPermission did not issue are ignored, and a code stored with a null
     * callback is dropped without a call. An empty grant array, which the system gives when a
     * request is interrupted, is replaced by the stored list with every entry denied, so the
     * callback still gets one flag per permission.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean isValidCode = callbacks.containsKey(requestCode);
        if (!isValidCode) {
            return;
        } else {
            if (callbacks.get(requestCode) == null) {
                callbacks.remove(requestCode);
                requestedPermissions.remove(requestCode);
                return;
            }
        }
        int len = grantResults.length;
        if (len == 0 && requestedPermissions.get(requestCode) != null) {
            permissions = requestedPermissions.get(requestCode);
            len = permissions.length;
            grantResults = new int[len];
            Arrays.fill(grantResults, PackageManager.PERMISSION_DENIED);
        }
        boolean[] result = new boolean[len];
        for (int i = 0; i < permissions.length; i++) {
            result[i] = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        callbacks.get(requestCode).onCheckCallback(permissions, result);
        callbacks.remove(requestCode);
        requestedPermissions.remove(requestCode);
    }

    /**
     * Replays the parked request only when the resumed activity has the class that opened
     * settings. The parked state is cleared on every resume, matching or not, so it is replayed at
     * most once. Example: settings opened from the main activity class, the user returns there,
     * and checkAndRequest runs again with the parked list and callback.
     */
    public void onResume(Activity activity) {
        // 判断当前激活Activity是否是挂起请求Activity
        if (resumeActivityClass != null && activity.getClass().equals(resumeActivityClass)) {
            checkAndRequest(activity, pendingPermissions, pendingCallback);
        }
        pendingPermissions = null;
        resumeActivityClass = null;
        pendingCallback = null;
    }

    /**
     * Runs on the main thread and starts the init flow only for the check-permissions request
     * event. It receives events only after registerToEventManager has been called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSdkCheckPermissionEvent(PermissionEvent dlEvent) {
        if (DLEventType.DL_CHECK_PERMISSIONS_REQ.equals(dlEvent.getDLEventType())) {
            checkPermissionOnInit(dlEvent.getActivity());
        }
    }

    public void registerToEventManager() {
        EventManager.register(this);
    }

    /**
     * Each call takes a new code from AppUtil, so overlapping requests keep separate callbacks.
     * The callback and list are stored before the system request, so the result can find them.
     */
    public void requestPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        int requestCode = AppUtil.getPermissionRequestCodeByIncrement();
        callbacks.put(requestCode, callback);
        requestedPermissions.put(requestCode, permissions);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * True as soon as any one permission should show a rationale.
     */
    public boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (shouldShow) {
                return true;
            }
        }
        return false;
    }

    /**
     * The text joins the title resource and each permission's name and description with <br />
     * tags. Only a positive label is given and the dialog cannot be cancelled, so the system
     * request is reached through that button.
     */
    public void showPermissionDesAndRequest(final Activity activity, final String[] permissions, final PermissionCallback callback) {
        String des = buildDescription(permissions, false);
        String description = ResourceUtil.findStringByName("permission_dialog_title");
        description = description + "<br /><br />" + des;

        BaseDialog dialog = ViewDialog.newInstance(description, ResourceUtil.findStringByName("btn_permission_ok"), null, new BaseDialog.DialogListener() {
            @Override
            public void onDialogPositiveClick(DialogInterface dialog) {
                DLPermissionChecker.this.requestPermission(activity, permissions, callback);
            }

            @Override
            public void onDialogNegativeClick(DialogInterface dialog) {
            }
        });
        dialog.setCancelable(false);
        dialog.showDialog(activity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the force-agree flag and two arrays in the order the protected Parcel constructor
     * reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.needForceAgree ? (byte) 1 : (byte) 0);
        dest.writeStringArray(this.forceAgreePermissions);
        dest.writeStringArray(this.pendingPermissions);
    }

    protected DLPermissionChecker(Parcel in) {
        this.needForceAgree = in.readByte() != 0;
        this.forceAgreePermissions = in.createStringArray();
        this.pendingPermissions = in.createStringArray();
    }

    /**
     * 处理权限请求
     */
    private void handleRequest(final Activity act, final String[] permissions, final PermissionCallback callback, boolean needDES) {
        // Order: an empty list posts the all-granted event instead of calling back. If all are
        // granted, the callback gets all-true. When every denied one was requested before and none
        // shows a rationale, a denied required permission opens the settings dialog; otherwise the
        // current results are returned. In every other case the explanation dialog is shown.
        if (permissions.length <= 0) {
            onAllGranted(act, permissions, null);
        } else {
            if (check(act, permissions)) {
                boolean[] results = new boolean[permissions.length];
                Arrays.fill(results, true);
                callback.onCheckCallback(permissions, results);
            } else {
                boolean[] granteds = null;
                Boolean hasReq = true;
                // hasReq stays true only if every permission is either granted or already marked
                // as asked. Example: A granted and B denied but marked gives true; B denied and
                // never marked gives false, which leads to the explanation dialog.
                for (String permission : permissions) {
                    hasReq = hasReq && (check(act, permission) || PrefUtil.getBoolean(KEY_PERMISSION_HASREQ + permission));
                }
                if (hasReq != null && hasReq) {
                    needForceAgree = false;
                    // With no rationale for any of them after an earlier request, the system will
                    // not prompt again, so only the settings route can recover a required
                    // permission.
                    if (!getInstance().shouldShowRequestPermissionRationale(act, permissions)) {
                        granteds = check4Results(act, permissions);
                        for (int i = 0; i < granteds.length; i++) {
                            //遇到了第一个必须权限被拒绝就点出弹窗
                            if (!granteds[i] && isPermissionForceAgree(permissions[i])) {
                                needForceAgree = true;
                                break;
                            }
                        }
                        //如果没有找到必须权限被拒就返回结果
                        if (!needForceAgree) {
                            if (callback != null)
                                callback.onCheckCallback(permissions, granteds);
                            return;
                        }
                    } else {
                        //需要显示权限说明时不弹设置弹窗
                        needForceAgree = false;
                    }
                } else {
                    needForceAgree = false;
                }

                if (needForceAgree) {
                    showSettingsDialog(act, permissions, granteds, callback);
                } else {
                    // Each permission is marked as asked before the dialog appears, so the next
                    // pass can recognise a denial with no rationale.
                    for (String permission : permissions) {
                        PrefUtil.setBoolean(KEY_PERMISSION_HASREQ + permission, true);
                    }
                    if (needDES) {
                        getInstance().showPermissionDesAndRequest(act, permissions, callback);
                    } else {
                        getInstance().showPermissionDesAndRequest(act, permissions, callback);
                    }
                }
            }
        }
    }

    private void onSomeDenied(Activity activity, String[] permissions, boolean[] results) {
        String des = "Some permissions of requests are denied";
        postResult(activity, permissions, results, des);
    }

    /**
     * A null or empty list counts as granted; otherwise every entry must be granted.
     */
    public boolean check(Context context, String[] permissions) {
        if (null == permissions || permissions.length == 0)
            return true;
        boolean allGranted = true;
        boolean[] grantResults = check4Results(context, permissions);
        for (boolean isGranted : grantResults) {
            allGranted = allGranted && isGranted;
        }
        return allGranted;
    }

    @NonNull
    private String buildDescription(String[] permissions, boolean isRefuse) {
        StringBuilder des = new StringBuilder();
        String permission;
        for (int count = permissions.length, i = 0; i < count; ++i) {
            permission = permissions[i];
            String[] nameAndDes = ResourceUtil.findStringArrayByName(permission.replaceAll("\\.", "_") + "_des");
            if (nameAndDes != null && nameAndDes.length > 1) {
                if (des.length() > 0) {
                    des.append("<br /><br />");
                }
                des.append(nameAndDes[0]);
                des.append("<br />");
                des.append(nameAndDes[1]);
            }
        }
        return des.toString();
    }

    private void checkOrRequest(final Activity activity, String[] permissions, final PermissionCallback callback, boolean needDES) {
        handleRequest(activity, permissions, callback, needDES);
    }

    /**
     * Lists only the entries of granteds that are false, then the settings path text. The positive
     * button opens this app's details screen through a package: URI and parks the request for
     * onResume. The negative button posts a rejected event with every permission marked false,
     * including any that were granted.
     */
    private void showSettingsDialog(final Activity activity, final String[] permissions, boolean[] granteds, final PermissionCallback callback) {
        String gameName = ResourceUtil.getAppName();
        String reqTitle = String.format(ResourceUtil.findStringByName("req_permission_title"), gameName);
        String exitText = ResourceUtil.findStringByName("btn_permission_exit");
        String okText = ResourceUtil.findStringByName("btn_permission_setting");
        String des = String.format(ResourceUtil.findStringByName("req_permission_path"), gameName);

        List<String> refusedPermissions = new ArrayList<>();
        for (int i = 0; i < granteds.length; i++) {
            if (!granteds[i])
                refusedPermissions.add(permissions[i]);
        }
        String actualDES = buildDescription(refusedPermissions.toArray(new String[refusedPermissions.size()]), true);
        actualDES = actualDES + "<br /><br />" + des;

        BaseDialog dialog = ViewDialog.newInstance(actualDES, okText, exitText, new BaseDialog.DialogListener() {
            @Override
            public void onDialogPositiveClick(DialogInterface dialog) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                // 记录请求参数，在 onResume 中继续处理
                pendingPermissions = permissions;
                resumeActivityClass = activity.getClass();
                pendingCallback = callback;
            }

            @Override
            public void onDialogNegativeClick(DialogInterface dialog) {
                boolean[] results = new boolean[permissions.length];
                Arrays.fill(results, false);
                onPermissionDenied(activity, permissions, results);
            }
        });
        dialog.setCancelable(false);
        dialog.setTitle(reqTitle);
        dialog.showDialog(activity);
    }

    private void onAllGranted(Activity activity, String[] permissions, boolean[] results) {
        String des = "All requested permissions are granted";
        postResult(activity, permissions, results, des);
    }

    private void onPermissionDenied(Activity activity, String[] permissions, boolean[] results) {
        String des = "User rejected the necessary permissions!";
        postResult(activity, permissions, results, des);
    }

    /**
     * Every init-flow outcome ends here as a DL_CHECK_PERMISSIONS_RES event carrying the activity,
     * permissions, results and message. results is null on the all-granted path for an empty list.
     */
    private void postResult(Activity activity, String[] permissions, boolean[] results, String des) {
        EventManager.postEvent(new PermissionEvent.PermissionEventBuilder(DLEventType.DL_CHECK_PERMISSIONS_RES).
                activity(activity).permissions(permissions).results(results).des(des).build());
    }

    /**
     * Receives permission names and grant flags as parallel arrays, where index i of results
     * belongs to index i of permissions.
     */
    public interface PermissionCallback {
        void onCheckCallback(String[] permissions, boolean[] results);
    }
}

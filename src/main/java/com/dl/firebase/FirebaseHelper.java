/*
 * Connects the SDK's event bus to Firebase: the singleton registers itself on creation, then turns
 * init results, logins, game life-cycle changes, role updates and app events into Analytics events
 * and user properties. At application start it also sets the Crashlytics user and starts remote
 * config. The Analytics instance is created lazily from an activity and cached, and each method
 * that logs or sets properties returns without effect if it is null. lastRoleInfo links role
 * updates, which use it to choose between login and level_up, with setUserProperty, which
 * republishes it.
 */
package com.dl.firebase;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dl.core.event.bus.DLAppEventsEvent;
import com.dl.core.biz.event.login.LoginEvent;
import com.dl.core.event.EventManager;
import com.dl.core.event.DLEvent;
import com.dl.core.event.GameLifeEvent;
import com.dl.core.event.GameRoleEvent;
import com.dl.core.biz.event.init.InitResponseEvent;
import com.dl.core.model.GameLifeEventType;
import com.dl.core.model.InitResult;
import com.dl.core.tool.entity.DLGameInfo;
import com.dl.core.tool.entity.RoleInfo;
import com.dl.core.tool.util.ActivityTracker;
import com.dl.core.tool.util.LogUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FirebaseHelper {

    /**
     * Role from the most recent non-null role event; compared with the next one to pick an event
     * name.
     */
    private RoleInfo lastRoleInfo;
    /**
     * Cached by getAnalytics so later calls reuse one instance.
     */
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Loaded from DLGameInfo by the first method that needs device fields.
     */
    private DLGameInfo gameInfo;

    /**
     * Private so only the holder creates an instance; handlers start receiving events as soon as
     * getInstance is first called.
     */
    private FirebaseHelper() {
        EventManager.register(this);
    }

    /**
     * The outer check skips the lock once cached, and the inner check keeps two threads from both
     * creating the instance. Only the first caller's activity is used; later arguments are
     * ignored.
     */
    private FirebaseAnalytics getAnalytics(Activity activity) {
        if (firebaseAnalytics == null) {
            synchronized (this) {
                if (firebaseAnalytics == null) {
                    firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                }
            }
        }
        return firebaseAnalytics;
    }

    /**
     * The holder class loads on the first call, so the instance and its bus registration are
     * created once, lazily.
     */
    public static FirebaseHelper getInstance() {
        return FirebaseHelperHolder.instance;
    }

    /**
     * The token arrives asynchronously. Exceptions thrown while starting the request are printed
     * and handed to the callback's onReceivedError.
     */
    public void obtainFirebaseToken(@NonNull final TokenCallback callback) {
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            // Per completed task, exactly one of the two callbacks runs.
                            if (!task.isSuccessful()) {
                                callback.onReceivedError(task.getException());
                                Log.w("DLLogTag", "getInstanceId failed", task.getException());
                                return;
                            }
                            // Get new Instance ID token
                            String token = task.getResult().getToken();
                            // Log
                            Log.d("DLLogTag", "Firebase token:" + token);
                            callback.onReceived(token);
                        }
                    });
        } catch (Throwable t) {
            t.printStackTrace();
            // Wrapped so the callback always receives an Exception.
            callback.onReceivedError(t instanceof Exception ? (Exception) t : new Exception(t));
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLAppEventsEvent(DLAppEventsEvent appEventsEvent) {
        String platforms = appEventsEvent.getPlatforms();
        String channelId = appEventsEvent.getChannelId();
        String userId = appEventsEvent.getUserId();
        String roleId = appEventsEvent.getRoleId();
        String eventName = appEventsEvent.getEventName();
        String orderId = appEventsEvent.getOrderId();
        String amount = appEventsEvent.getAmount();
        String currency = appEventsEvent.getCurrencyCode();
        Map<String, String> extendParams = appEventsEvent.getExtendParams();

        // 允许的platform
        if (!platforms.contains("Firebase")) {
            // A substring match, so any platforms value that contains Firebase anywhere, such as a
            // comma-separated list, passes.
            return;
        }

        // Only non-empty fields are added, so missing values never become empty-string parameters.
        Bundle bundle = new Bundle();
        if(!TextUtils.isEmpty(channelId)){
            bundle.putString("channelId", channelId);
        }
        if (!TextUtils.isEmpty(userId)) {
            bundle.putString("platformUId", userId);
        }
        if (!TextUtils.isEmpty(roleId)) {
            bundle.putString("roleId", roleId);
        }
        if (!TextUtils.isEmpty(orderId)) {
            bundle.putString("orderId", orderId);
        }
        if (!TextUtils.isEmpty(amount)) {
            bundle.putString("amount", amount);
        }
        if (!TextUtils.isEmpty(currency)) {
            bundle.putString("currencyCode", currency);
        }
        // Extend params are copied after the fixed fields, so a key such as amount here overwrites
        // the fixed value. For the debug log they are joined without separators, so two entries
        // log as a:1b:2.
        if (extendParams != null && !extendParams.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : extendParams.entrySet()) {
                sb.append(entry.getKey()).append(":").append(entry.getValue());
                bundle.putString(entry.getKey(), entry.getValue());
            }
            LogUtil.debug(sb.toString());
        }
        // Unlike sendFirebaseEvent, this path adds no device parameters to the bundle.
        FirebaseAnalytics firebaseAnalytics = getAnalytics(ActivityTracker.getCurrentAct());
        if (firebaseAnalytics == null) {
            return;
        }
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLSdkEvent(DLEvent dlEvent) {
        // Only init and login results are handled; other event types pass through the switch with
        // no effect.
        switch (dlEvent.getDLEventType()) {
            case DL_INIT_RES:
                // The cast relies on DL_INIT_RES events being InitResponseEvent; success means the
                // result code equals InitResult.SUCCESS's code.
                if (((InitResponseEvent) dlEvent).getRes().getResultCode() == InitResult.SUCCESS.getCode()) {
                    sendFirebaseEvent("sdkInitSuccess", null);
                } else {
                    sendFirebaseEvent("sdkInitFail", null);
                }
                break;
            case DL_LOGIN_RES:
                LoginEvent loginEvent = (LoginEvent) dlEvent;
                String userId = loginEvent.getPlatformUId();
                FirebaseAnalytics firebaseAnalytics = getAnalytics(ActivityTracker.getCurrentAct());
                if (firebaseAnalytics != null) {
                    // Login sets the Analytics user id but logs no event; the login event comes
                    // from role updates.
                    firebaseAnalytics.setUserId(userId);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameLifeEvent(GameLifeEvent lifeEvent) {
        GameLifeEventType lifeEventType = lifeEvent.getGameLifeEventType();
        switch (lifeEventType) {
            // Only fills the cache with the main activity, so later calls reuse it whichever
            // activity is current.
            case onMainActivityCreate:
                getAnalytics(lifeEvent.getActivity());
                break;
            case onGameApplicationCreate:
                // Crashlytics is keyed by device id, and remote config starts with the application
                // context; its init ignores repeat calls.
                FirebaseCrashlytics.getInstance().setUserId(DLGameInfo.getInstance().getDeviceId());
                FirebaseRemoteConfigHelper.getInstance().init(lifeEvent.getApplication());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDLRoleInfoEvent(GameRoleEvent gameRoleEvent) {
        RoleInfo roleInfo = gameRoleEvent.getGameRoleInfo();
        if (roleInfo == null) {
            return;
        }
        String eventName = null;
        // A first role or a changed platform user id counts as login; the same user at a higher
        // level counts as level_up; anything else sends nothing. Example: last uid A lv 5, new uid
        // A lv 6 gives level_up; new uid B lv 1 gives login.
        if (lastRoleInfo == null || !lastRoleInfo.getPlatformUId().equals(roleInfo.getPlatformUId())) {
            eventName = "login";
        } else if (lastRoleInfo.getRoleLevel() < roleInfo.getRoleLevel()) {
            eventName = "level_up";
        }
        // Stored before the early returns, so the next comparison uses this role even when no
        // event is sent.
        lastRoleInfo = roleInfo;
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        FirebaseAnalytics firebaseAnalytics = getAnalytics(ActivityTracker.getCurrentAct());
        if (firebaseAnalytics == null) {
            return;
        }
        // 添加用户属性
        firebaseAnalytics.setUserProperty("platformUId", roleInfo.getPlatformUId());
        firebaseAnalytics.setUserProperty("serverId", roleInfo.getServerId());
        firebaseAnalytics.setUserProperty("roleId", roleInfo.getRoleId());
        firebaseAnalytics.setUserProperty("roleCreateTime", roleInfo.getRoleCTime() + "");
        // 发送事件
        Bundle bundle = new Bundle();
        bundle.putString("platformUId", roleInfo.getPlatformUId());
        bundle.putString("serverId", roleInfo.getServerId());
        bundle.putString("roleId", roleInfo.getRoleId());
        bundle.putString("roleCreateTime", roleInfo.getRoleCTime() + "");
        // Login time is when this handler runs, in epoch milliseconds, not a value from the role.
        bundle.putString("roleLoginTime", System.currentTimeMillis() + "");
        bundle.putString("lv", roleInfo.getRoleLevel() + "");
        bundle.putString("vipLv", roleInfo.getVipLevel() + "");
        // Device fields are added here as both parameters and user properties.
        sendFirebaseEvent(eventName, bundle);
    }

    /**
     * Creates an empty bundle for null and adds the four device fields before logging.
     */
    public void sendFirebaseEvent(String eventName, Bundle bundle) {
        FirebaseAnalytics firebaseAnalytics = getAnalytics(ActivityTracker.getCurrentAct());
        if (firebaseAnalytics == null) {
            return;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        addDeviceParams(firebaseAnalytics, bundle);
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Device fields and the last role are set before the caller's map, so caller entries with the
     * same names win. A null map sets nothing, not even device properties.
     */
    public void setUserProperty(Map<String, String> info) {
        if (info == null) {
            return;
        }
        FirebaseAnalytics firebaseAnalytics = getAnalytics(ActivityTracker.getCurrentAct());
        if (firebaseAnalytics == null) {
            return;
        }
        if (gameInfo == null) {
            gameInfo = DLGameInfo.getInstance();
        }
        firebaseAnalytics.setUserProperty("osVersion", gameInfo.getOsVersion());
        firebaseAnalytics.setUserProperty("phoneModel", gameInfo.getModel());
        firebaseAnalytics.setUserProperty("channelId", gameInfo.getChannelId() + "");
        firebaseAnalytics.setUserProperty("packageName", gameInfo.getPackageName());
        if (lastRoleInfo != null) {
            firebaseAnalytics.setUserProperty("platformUId", lastRoleInfo.getPlatformUId());
            firebaseAnalytics.setUserProperty("serverId", lastRoleInfo.getServerId());
            firebaseAnalytics.setUserProperty("roleId", lastRoleInfo.getRoleId());
            firebaseAnalytics.setUserProperty("roleCreateTime", lastRoleInfo.getRoleCTime() + "");
        }
        // 添加自定义属性
        for (Map.Entry<String, String> entry : info.entrySet()) {
            firebaseAnalytics.setUserProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Each argument is null-checked, so either part is skipped on its own; channelId becomes a
     * string by concatenation.
     */
    private void addDeviceParams(FirebaseAnalytics firebaseAnalytics, Bundle bundle) {
        if (gameInfo == null) {
            gameInfo = DLGameInfo.getInstance();
        }
        if (firebaseAnalytics != null) {
            firebaseAnalytics.setUserProperty("osVersion", gameInfo.getOsVersion());
            firebaseAnalytics.setUserProperty("phoneModel", gameInfo.getModel());
            firebaseAnalytics.setUserProperty("channelId", gameInfo.getChannelId() + "");
            firebaseAnalytics.setUserProperty("packageName", gameInfo.getPackageName());
        }
        if (bundle != null) {
            bundle.putString("osVersion", gameInfo.getOsVersion());
            bundle.putString("phoneModel", gameInfo.getModel());
            bundle.putString("channelId", gameInfo.getChannelId() + "");
            bundle.putString("packageName", gameInfo.getPackageName());
        }
    }

    /**
     * The JVM initialises this holder once, on first access, which makes the singleton lazy.
     */
    private static class FirebaseHelperHolder {
        private static final FirebaseHelper instance = new FirebaseHelper();
    }

    /**
     * Receives the outcome of obtainFirebaseToken, either from the task's completion or directly
     * when starting the request throws.
     */
    public interface TokenCallback {
        void onReceived(String token);

        void onReceivedError(Exception e);
    }
}

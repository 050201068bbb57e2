/*
 * Turns SDK login, payment, game lifecycle and role events from the event bus into analytics
 * events, which it posts back onto the same bus as DLAppEventsEvent objects aimed at
 * "FB,Adjust,Firebase". The singleton constructor loads EventConfig and then registers with
 * EventManager, so every handler below runs on the main thread. Login and role events keep the
 * user and role ids that each outgoing event carries. One-off events (N-day logins, Facebook
 * install state, paid orders) are deduplicated with PrefUtil boolean flags that persist between
 * runs.
 */
package com.dl.appevents;

import android.content.Context;
import android.text.TextUtils;

import com.dl.appevents.events.EventConfig;
import com.dl.core.event.bus.DLAppEventsEvent;
import com.dl.core.event.DLEvent;
import com.dl.core.event.EventManager;
import com.dl.core.event.GameLifeEvent;
import com.dl.core.event.GameRoleEvent;
import com.dl.core.biz.event.login.LoginEvent;
import com.dl.core.biz.event.pay.PayResultEvent;
import com.dl.core.model.GameLifeEventType;
import com.dl.core.model.LoginResult;
import com.dl.core.model.NotifyResult;
import com.dl.core.model.PayResult;
import com.dl.core.model.Platform;
import com.dl.core.tool.entity.ResultInfo;
import com.dl.core.tool.entity.RoleInfo;
import com.dl.core.tool.util.ActivityTracker;
import com.dl.core.tool.util.DateUtils;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.PrefUtil;
import com.dl.core.tool.util.ResourceUtil;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppEventsHelper {
    /**
     * Latest user and role ids, copied into every outgoing event; set by login and role events and
     * cleared when role info arrives as null.
     */
    private String platformUId;
    private String roleId;
    private RoleInfo gameRoleInfo;

    /**
     * The holder class is loaded on the first getInstance call, so the instance and its bus
     * registration are created lazily and only once through this path.
     */
    public static AppEventsHelper getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        public static final AppEventsHelper instance = new AppEventsHelper();
    }

    public AppEventsHelper() {
        EventConfig.initConfig();
        EventManager.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLAppEventsEvent(DLAppEventsEvent event) {
        String eventName = event.getEventName();
        String eventToken = event.getEventToken();
        String orderId = event.getOrderId();

        // An event with no token is logged and dropped here, before any order flag is written.
        if (TextUtils.isEmpty(eventToken)) {
            LogUtil.e("eventName:" + eventName + " token is null！");
            return;
        }

        //每个订单只处理一次
        if (!TextUtils.isEmpty(orderId)) {
            // The flag key is "onKryptonGold_" plus the order id: the first event for an order
            // sets it, and a repeat returns early. PrefUtil exceptions are printed and swallowed
            // so the main-thread handler does not throw.
            try {
                Boolean onKryptonGold = PrefUtil.getBoolean("onKryptonGold_" + orderId, false);
                if (onKryptonGold == true) {
                    return;
                }

                PrefUtil.setBoolean("onKryptonGold_" + orderId, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDLSdkEvent(DLEvent event) {
        if (!EventConfig.isLogEvent) return;

        // Each case casts to the subclass that matches its DLEventType.
        switch (event.getDLEventType()) {
            case DL_LOGIN_RES: {
                LoginEvent loginResEvent = (LoginEvent) event;
                // Stored before the success check, so a failed login also replaces the user id.
                this.platformUId = loginResEvent.getPlatformUId();
                //提交注册统计，非首次登录时提交N日登录统计
                    if (LoginResult.SUCCESS.getCode() == loginResEvent.getRes().getResultCode()) {
                        // A first join reports "registration" with amount "0" instead of an N-day
                        // login.
                        if (loginResEvent.isFirstJoin()) {
                            sendDLAppEventsEvent("registration", EventConfig.getEventToken("registration"), null, "0", null);
                        } else {
                            long loginDate = loginResEvent.getLoginDate();
                            long firstJoinDate = loginResEvent.getFirstJoinDate();
                            // A login date of 0 is treated as missing and replaced with the
                            // current time.
                            if (0 == loginDate) {
                                loginDate = System.currentTimeMillis();
                            }
                            // The day count since first join is turned into an event name; it is
                            // sent only if EventConfig has a token under that name.
                            int days = DateUtils.daysBetween(firstJoinDate, loginDate);
                            String eventName = EventConfig.buildNDaysLoginEventName(days);
                            if (EventConfig.event_tokens.containsKey(eventName)) {
                                // The key "<platformUId>_<eventName>" makes each N-day event fire
                                // once per user. The flag is set before sending, and the return
                                // leaves the whole handler.
                                boolean hasTrack = PrefUtil.getBoolean(platformUId + "_" + eventName);
                                if (hasTrack) return;
                                PrefUtil.setBoolean(platformUId + "_" + eventName, true);
                                sendDLAppEventsEvent(eventName, EventConfig.getEventToken(eventName), null, "0", null);
                            }
                        }
                    }
                }
                break;

            case DL_PAY_RES: {
                PayResultEvent payResultEvent = (PayResultEvent) event;
                // Test orders are never reported.
                if (payResultEvent.isTestOrder()) return;

                // Both the store payment and the server notification must succeed. The platform
                // order id passed on is what onDLAppEventsEvent uses to dedupe the purchase.
                if (PayResult.SUCCESS.getCode() == payResultEvent.getPaymentResult().getResultCode() &&
                        NotifyResult.SUCCESS.getCode() == payResultEvent.getNotifyServerResult().getResultCode()) {
                    //支付成功
                    sendDLAppEventsEvent("krypton_gold", EventConfig.getEventToken("krypton_gold"),
                            payResultEvent.getPaymentInfo().getPlatformOrderId(), payResultEvent.getPaymentInfo().getAmount(),
                            payResultEvent.getPaymentInfo().getCurrency());
                }
                break;
            }
            default:break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameLifeEvent(GameLifeEvent event) {
        if (!EventConfig.isLogEvent) return;

        GameLifeEventType gameLifeEventType = event.getGameLifeEventType();
        switch (gameLifeEventType) {
            case onGameApplicationCreate: {
                handleApplicationCreate(event.getApplication());
            }
            break;

            // Reports Facebook install state each time the main activity starts; the flags limit
            // it to once per state.
            case onMainActivityStart:
                //处理facebook安装情况
                sendFacebookInstallStatus();
                break;
            default:
                break;
        }
    }

    /**
     * Unlike the other SDK handlers, this one does not check EventConfig.isLogEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSdkAccountResultEvent(LoginEvent loginEvent) {
        ResultInfo resultInfo = loginEvent.getRes();
        //游客登录成功时上报
        if (LoginResult.SUCCESS.getCode() == resultInfo.getResultCode() && loginEvent.getAccountPlatform() == Platform.GUEST) {
            String event_guest_login = EventConfig.getEventToken("guest_login");
            // A missing guest_login token is logged and the event is dropped.
            if (TextUtils.isEmpty(event_guest_login)) {
                LogUtil.e("event_guest_login 空了");
                return;
            }
            trackEvent("guest_login", event_guest_login, null);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDLRoleInfoEvent(GameRoleEvent event){
        if (!EventConfig.isLogEvent) return;

        this.gameRoleInfo = event.getGameRoleInfo();
        // Null role info clears both ids, so later events carry no user or role.
        if (this.gameRoleInfo == null) {
            this.platformUId = null;
            this.roleId = null;
            return;
        }
        // Role data overrides the user id that was stored at login.
        this.platformUId = gameRoleInfo.getPlatformUId();
        this.roleId = gameRoleInfo.getRoleId();
    }

    //发送应用内事件（具体的应用事件）
    public void sendDLAppEventsEvent(String eventName, String eventToken, String orderId, String amount, String currencyCode) {
        // Builds the event from the application context, a fixed platform list, the channel id as
        // a string, and the current user and role ids.
        LogUtil.d("sendDLAppEventsEvent->eventName:" + eventName + ", eventToken:" + eventToken + ", orderId:" + orderId + ", amount:" + amount + ", currencyCode:" + currencyCode);
        EventManager.postEvent(new DLAppEventsEvent.Builder()
                .context(ActivityTracker.getApplicationCtx())
                .platforms("FB,Adjust,Firebase")
                .channelId(EventConfig.dlChannelId + "")
                .userId(platformUId)
                .roleId(roleId)
                .eventName(eventName).eventToken(eventToken).orderId(orderId).amount(amount + "").currencyCode(currencyCode).build());
    }

    /**
     * Lite is checked before the main app, so a device with both reports only the lite state. Each
     * of the three states has its own flag and is reported at most once. The flag is set before
     * the event is sent, and no token is passed.
     */
    public void sendFacebookInstallStatus() {
        if (ResourceUtil.isAppInstalled(ActivityTracker.getApplicationCtx(), "com.facebook.lite")) {
            Boolean event_facebook_lite_installed = PrefUtil.getBoolean("event_facebook_lite_installed", false);
            if (!event_facebook_lite_installed) {
                PrefUtil.setBoolean("event_facebook_lite_installed", true);
                trackEvent("Facebook_lite_installed", null, null);
            }
        } else if (ResourceUtil.isAppInstalled(ActivityTracker.getApplicationCtx(), "com.facebook.katana")) {
            Boolean event_facebook_installed = PrefUtil.getBoolean("event_facebook_installed", false);
            if (!event_facebook_installed) {
                PrefUtil.setBoolean("event_facebook_installed", true);
                trackEvent("Facebook_installed", null, null);
            }
        } else {
            Boolean event_facebook_uninstalled = PrefUtil.getBoolean("event_facebook_uninstalled", false);
            if (!event_facebook_uninstalled) {
                PrefUtil.setBoolean("event_facebook_uninstalled", true);
                trackEvent("Facebook_uninstalled", null, null);
            }
        }
    }

    //发送事件
    public void trackEvent(String eventName, String eventToken, Map<String, String> extendParams) {
        // Same envelope as sendDLAppEventsEvent, but it carries free-form extendParams instead of
        // order, amount and currency.
        LogUtil.d("eventName:" + eventName + ", eventToken:" + eventToken);
        EventManager.postEvent(new DLAppEventsEvent.Builder()
                .context(ActivityTracker.getApplicationCtx())
                .platforms("FB,Adjust,Firebase")
                .channelId(EventConfig.dlChannelId + "")
                .userId(platformUId)
                .roleId(roleId)
                .eventName(eventName).eventToken(eventToken).extendParams(extendParams).build());
    }


    private void handleApplicationCreate(Context context) {
    }


}

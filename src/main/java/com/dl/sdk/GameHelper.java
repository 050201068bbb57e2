/*
 * A single facade the game calls: each call becomes an event posted through EventManager, and
 * result events coming back become calls on the game's SdkListener. The constructor registers the
 * singleton and builds gameCallback, which relays to the platformCallback that initSDK stores;
 * results arriving before initSDK are dropped. Subscribed handlers turn pay, share, login and
 * logout results into those callbacks. Lifecycle callbacks for the game activity class are
 * re-posted as GameLifeEvents and also drive ad pause, resume and banner teardown. Ads, remote
 * config and purchase history are handed to helper singletons.
 */
package com.dl.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.dl.appevents.AppEventsHelper;
import com.dl.core.event.DLEvent;
import com.dl.core.event.DataEvent;
import com.dl.core.event.EventManager;
import com.dl.core.event.GameLifeEvent;
import com.dl.core.event.GameRoleEvent;
import com.dl.core.event.ShareEvent;
import com.dl.core.event.ShareResultEvent;
import com.dl.core.biz.event.init.InitRequestEvent;
import com.dl.core.biz.event.login.BindRequest;
import com.dl.core.biz.event.login.LoginEvent;
import com.dl.core.biz.event.login.PlatformDefEvent;
import com.dl.core.biz.event.login.LoginResultEvent;
import com.dl.core.biz.event.pay.PayRequestEvent;
import com.dl.core.biz.event.pay.PayResultEvent;
import com.dl.core.model.CreateOrderResult;
import com.dl.core.model.DLEventType;
import com.dl.core.model.GameLifeEventType;
import com.dl.core.model.LoginResult;
import com.dl.core.model.NotifyResult;
import com.dl.core.model.PayResult;
import com.dl.core.model.Platform;
import com.dl.core.model.ShareResult;
import com.dl.core.share.ShareInfo;
import com.dl.core.sdk.SdkBase;
import com.dl.core.sdk.callback.AdListener;
import com.dl.core.sdk.callback.SdkListener;
import com.dl.core.tool.entity.DLGameInfo;
import com.dl.core.tool.entity.DevPayload;
import com.dl.core.tool.entity.PayOrder;
import com.dl.core.tool.entity.ResultInfo;
import com.dl.core.tool.entity.RoleInfo;
import com.dl.core.tool.http.DLGsonTool;
import com.dl.core.tool.util.ActivityTracker;
import com.dl.core.tool.util.AppUtil;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.PrefUtil;
import com.dl.core.tool.util.ResourceUtil;
import com.dl.core.tool.util.ThreadUtils;
import com.dl.core.widget.BaseDialog;
import com.dl.core.widget.DLSplashView;
import com.dl.core.widget.LoadingDialog;
import com.dl.core.widget.ViewDialog;
import com.dl.firebase.FirebaseRemoteConfigHelper;
import com.dl.googleplay.util.IabTool;
import com.dl.ironsource.IronSourceHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * SDK对外接口
 * <p>
 * 不对外提供三方接口，所有数据对外必须有 SdkListener 格式转换
 */
public class GameHelper extends SdkBase implements Application.ActivityLifecycleCallbacks {

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the singleton, only on
     * the first getInstance call, which gives lazy creation without explicit locking.
     */
    private final static class InstanceHolder {
        private final static GameHelper instance = new GameHelper();
    }

    public static GameHelper getInstance() {
        return GameHelper.InstanceHolder.instance;
    }

    /**
     * Registering in the constructor subscribes the singleton from its first use. EBIndexClazz
     * must keep listing the same four subscriber methods for indexed lookup to match.
     */
    private GameHelper() {
        EventManager.register(this);
        initGameCallback();
    }

    //SDK 事件回调管理
    private SdkListener gameCallback;
    /**
     * The game's listener, stored by initSDK and replaced on each later initSDK call. It stays
     * null until then, and every forwarding method in gameCallback checks it, so early results are
     * silently dropped.
     */
    private SdkListener platformCallback;

    /**
     * gameCallback is the only listener the rest of this class calls. It is assigned once here and
     * never reassigned, and it owns the null check on platformCallback so callers need none.
     */
    private void initGameCallback() {
        gameCallback = new SdkListener() {

            @Override
            public void onInitSuccess() {
                if (platformCallback != null) {
                    try {
                        // Only the init notification is wrapped this way: an exception from the
                        // game's handler is printed instead of escaping the delayed runnable that
                        // initSDK posts.
                        platformCallback.onInitSuccess();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onInitFail(int code, String msg) {

            }

            @Override
            public void onLogin(String userId, String token) {
                if (platformCallback != null) {
                    platformCallback.onLogin(userId, token);
                }
            }

            @Override
            public void onLoginFail(int code, String msg) {

            }

            @Override
            public void onLogoutFail() {
                if (platformCallback != null) {
                    platformCallback.onLogoutFail();
                }
            }

            @Override
            public void onLogoutSuccess() {
                if (platformCallback != null) {
                    platformCallback.onLogoutSuccess();
                }
            }

            @Override
            public void onPaySuccess(String gameOrderId) {
                if (platformCallback != null) {
                    platformCallback.onPaySuccess(gameOrderId);
                }
            }

            @Override
            public void onPayFail(String gameOrderId, int code, String msg) {
                if (platformCallback != null) {
                    platformCallback.onPayFail(gameOrderId, code, msg);
                }
            }

            @Override
            public void onShareSuccess(String platform) {
                if (platformCallback != null) {
                    platformCallback.onShareSuccess(platform);
                }
            }

            @Override
            public void onShareError(String platform) {
                if (platformCallback != null) {
                    platformCallback.onShareError(platform);
                }
            }

            @Override
            public void onShareCancel(String platform) {
                if (platformCallback != null) {
                    platformCallback.onShareCancel(platform);
                }
            }

            @Override
            public void onQueryOrderSuccess(List<Object> orders) {
                if (platformCallback != null) {
                    platformCallback.onQueryOrderSuccess(orders);
                }
            }

            @Override
            public void onQueryOrderFail() {
                if (platformCallback != null) {
                    platformCallback.onQueryOrderFail();
                }
            }

            @Override
            public void onGameExit(int code) {
                if (platformCallback != null) {
                    platformCallback.onGameExit(code);
                }
            }

        };
    }

    private SdkListener getGameCallback() {
        return gameCallback;
    }

    /**
     * 分享回调处理
     *
     * @param event
     */
    private void handleShareResult(ShareResultEvent event) {
        //分享成功
        if (ShareResult.SUCCESS.getCode() == event.getRes().getResultCode()) {
            // Compares the result code with each ShareResult constant in turn. A code matching
            // none of SUCCESS, CANCEL or FAIL produces no callback at all.
            getGameCallback().onShareSuccess(event.getPlatform());
        }//分享取消
        else if (ShareResult.CANCEL.getCode() == event.getRes().getResultCode()) {
            getGameCallback().onShareCancel(event.getPlatform());
        }//分享失败
        else if (ShareResult.FAIL.getCode() == event.getRes().getResultCode()) {
            getGameCallback().onShareError(event.getPlatform());
        }
    }

    /**
     * 支付回调处理
     *
     * @param event
     */
    private void handlePayResult(PayResultEvent event) {
        //支付成功（支付成功 && 服务器通知成功）
        if ((PayResult.SUCCESS.getCode() == event.getPaymentResult().getResultCode() && NotifyResult.SUCCESS.getCode() == event.getNotifyServerResult().getResultCode())
                //支付完成
                || PayResult.FINISH.getCode() == event.getPaymentResult().getResultCode()) {
            // Success is either payment SUCCESS together with server notification SUCCESS, or
            // payment FINISH whatever the notification says. The game receives gameExt from the
            // payload as the order identifier, not gameOrderId.
            getGameCallback().onPaySuccess(event.getPaymentInfo().getGameExt());
        } //支付失败
        else {
            // For failures, the first failing stage is chosen: order creation, then payment, then
            // server notification. Creation NULL and payment NULL count as not failed. Example:
            // creation SUCCESS and payment NULL skip both checks and report the notify code and
            // message.
            int code = -1;
            String msg = "";
            //下单失败
            if ((CreateOrderResult.SUCCESS.getCode() != event.getCreateOrderResult().getResultCode() && CreateOrderResult.NULL.getCode() != event.getCreateOrderResult().getResultCode())) {
                code = event.getCreateOrderResult().getResultCode();
                msg = event.getCreateOrderResult().getMessage();
            } //支付失败
            else if (!(PayResult.SUCCESS.getCode() == event.getPaymentResult().getResultCode() || PayResult.NULL.getCode() == event.getPaymentResult().getResultCode())) {
                code = event.getPaymentResult().getResultCode();
                msg = event.getPaymentResult().getMessage();
            } //通知服务器失败
            else {
                code = event.getNotifyServerResult().getResultCode();
                msg = event.getNotifyServerResult().getMessage();
            }

            // Every branch above overwrites the -1 and empty defaults, so the logged code and
            // message are always those of the chosen stage.
            LogUtil.d("PAY_RES: code:" + code + " msg" + msg);
            getGameCallback().onPayFail(event.getPaymentInfo().getGameExt(), code, msg);
        }
    }

    /**
     * Results are re-posted as LoginEvents so they travel the same bus path as other SDK results.
     * Logout results come back into onDLSdkEvent under DL_LOGOUT_RES.
     */
    private void postLoginResult(ResultInfo res) {
        EventManager.postEvent(new LoginEvent.LoginEventBuilder(DLEventType.DL_LOGIN_RES).res(res).build());
    }

    private void postLogoutResult(ResultInfo res) {
        EventManager.postEvent(new LoginEvent.LoginEventBuilder(DLEventType.DL_LOGOUT_RES).res(res).build());
    }

    /**
     * 三方平台登录SDK事件处理
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLoginResultEvent(LoginResultEvent event) {
        ResultInfo res = event.getRes();
        // Maps the third-party code to a LoginResult. AUTHFAIL and CANCEL are re-posted as login
        // results and LOGOUT_SUCCESS as a logout result; any other status is not re-posted from
        // here.
        switch (LoginResult.fromStatusCode(res.getResultCode())) {
            case AUTHFAIL:
                postLoginResult(res);
                break;
            case CANCEL:
                postLoginResult(res);
                break;
            case LOGOUT_SUCCESS:
                postLogoutResult(res);
                break;

        }
    }

    /**
     * 游戏/用户SDK事件处理
     *
     * @param event
     */
    @Subscribe(priority = Integer.MAX_VALUE, threadMode = ThreadMode.MAIN)
    public void onDLSdkEvent(DLEvent event) {
        if (getGameCallback() == null) {
            return;
        }

        // Priority Integer.MAX_VALUE puts this ahead of lower-priority DLEvent subscribers on the
        // main thread. Each cast requires the type to be posted with its matching subclass, e.g.
        // DL_PAY_RES only as a PayResultEvent, or a ClassCastException follows.
        switch (event.getDLEventType()) {
            case DL_PAY_RES:
                handlePayResult((PayResultEvent) event);
                break;
            case DL_SHARE_RES:
                handleShareResult((ShareResultEvent) event);
                break;
            case DL_LOGOUT_RES:
                // Any logout code other than LOGOUT_SUCCESS becomes onLogoutFail, which carries no
                // code or message.
                if (LoginResult.LOGOUT_SUCCESS.getCode() == ((LoginEvent) event).getRes().getResultCode()) {
                    getGameCallback().onLogoutSuccess();
                } else {
                    getGameCallback().onLogoutFail();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerifiedDLSubsOrderEvent(DataEvent<List<Object>> event) {

        // Only a DataEvent whose type name is exactly this string is taken; others reaching this
        // method are ignored. A null payload is stored as an empty list. The list is saved as JSON
        // under SP_VERIFIEDSUBSORDERS so getVerifiedDLSubsOrders can restore it in a later
        // process.
        if ("List<VerifiedSubsOrder>".equals(event.getTypeName())) {
            verifiedSubsOrders = event.getData();
            if (verifiedSubsOrders == null) {
                verifiedSubsOrders = new ArrayList<Object>();
            }
            PrefUtil.setString("SP_VERIFIEDSUBSORDERS", DLGsonTool.getInstance().toJson(verifiedSubsOrders));
            if (verifiedSubsOrderUpdateListener != null) {
                // The listener fires after both the field and preferences are updated, so calling
                // getVerifiedDLSubsOrders inside onUpdate returns the new list.
                verifiedSubsOrderUpdateListener.onUpdate();
            }
        }
    }

    private void runOnMainThread(Runnable runnable) {
        // Used by the ad calls below, so the ad helper is invoked from ThreadUtils' main queue
        // rather than from the caller's thread.
        ThreadUtils.runOnMainQueue(runnable);
    }

    /**
     * 设置语言
     *
     * @param context
     */
    @Override
    public Context attachBaseContext(Context context) {
        // Delegates with a null locale, leaving the choice of locale to ResourceUtil.changeLocale.
        return changeDeviceLocale(context, null);
    }

    public Context changeDeviceLocale(Context context, String locale) {
        return ResourceUtil.changeLocale(context, locale);
    }

    /**
     * Non-null while an exit dialog exists; this is what stops a second one from stacking. Either
     * button clears it, and so does dismissExitDialog when the game activity is destroyed.
     */
    private ViewDialog exitDialog;

    @Override
    public void showExitDialog(final Activity activity) {
        // Nothing is shown while the loading dialog is up, when the activity is null or finishing,
        // or when an exit dialog already exists.
        if (LoadingDialog.isShowing()) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (exitDialog != null) {
            return;
        }

        String cancel = ResourceUtil.findStringByName("dl_btn_exit_cancel");
        String exit = ResourceUtil.findStringByName("dl_btn_exit_ok");
        exitDialog = ViewDialog.newInstance(ResourceUtil.findStringByName("tips_exit"), exit, cancel, new BaseDialog.DialogListener() {

            @Override
            public void onDialogPositiveClick(DialogInterface dialog) {
                // The field is cleared first so a later showExitDialog can build a fresh dialog.
                // The game then hears of the exit through onGameExit(0), after the
                // onGameActivityExit event has been posted.
                exitDialog = null;
                EventManager.postEvent(new GameLifeEvent.GameLifeEventBuilder().lifecycleEventType(GameLifeEventType.onGameActivityExit)
                        .activity(activity)
                        .build());

                getGameCallback().onGameExit(0);
            }

            @Override
            public void onDialogNegativeClick(DialogInterface dialog) {
                exitDialog = null;
            }

        });

        exitDialog.setCancelable(true);
        exitDialog.showDialog(activity);
    }

    private void dismissExitDialog(Activity activity) {
        // Posts a GameRoleEvent with null role info, then drops any open exit dialog so it does
        // not outlive the destroyed activity.
        updateGameRoleInfo(null);
        if (exitDialog != null) {
            exitDialog.dismissDialog();
            exitDialog = null;
        }
    }

    @Override
    public void showDLPrivacyPolicy(Activity activity) {
        String privacyPolicyTitle = ResourceUtil.findStringByName("url_privacypolicy");
        // The resource string is the default; a value from remote config key sdk_url_privacypolicy
        // replaces it. That string is handed to createWebDialog together with the bundled asset
        // page.
        privacyPolicyTitle = (String) FirebaseRemoteConfigHelper.getInstance().getConfig("sdk_url_privacypolicy", "STRING", privacyPolicyTitle);

        createWebDialog(activity, privacyPolicyTitle, "file:///android_asset/privacyPolicy.html", null).show();
    }

    @Override
    public void showDLTermsOfService(Activity activity) {
        String termsOfServiceTitle = ResourceUtil.findStringByName("url_termsofservice");
        // Same pattern as the privacy policy: the resource value is the default for remote config
        // key sdk_url_termsofservice, and the page is the bundled asset.
        termsOfServiceTitle = (String) FirebaseRemoteConfigHelper.getInstance().getConfig("sdk_url_termsofservice", "STRING", termsOfServiceTitle);

        createWebDialog(activity, termsOfServiceTitle, "file:///android_asset/termsOfService.html", null).show();
    }

    /**
     * Cache of verified subscription orders, set by onVerifiedDLSubsOrderEvent or restored from
     * preferences on first read. The listener is the single one set through
     * setVerifiedDLSubsOrderUpdateListener; a new call replaces it.
     */
    private List<Object> verifiedSubsOrders;
    private UpdateListener verifiedSubsOrderUpdateListener;

    @Override
    public List<Object> getVerifiedDLSubsOrders() {

        // On first read the cache is rebuilt from the JSON saved under SP_VERIFIEDSUBSORDERS. A
        // missing, empty or unparsable value leaves an empty list, so this method never returns
        // null.
        if (verifiedSubsOrders == null) {
            String verifiedSubsOrdersStr = PrefUtil.getString("SP_VERIFIEDSUBSORDERS");
            if (!TextUtils.isEmpty(verifiedSubsOrdersStr)) {
                List<Object> list = null;
                try {

                    // The TypeToken passes the generic List<Object> type to the parser, so the
                    // saved JSON is read back as a list of generic objects.
                    list = DLGsonTool.getInstance().fromJson(verifiedSubsOrdersStr, new TypeToken<List<Object>>() {
                    }.getType());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (list != null) {
                    verifiedSubsOrders = list;
                }
            }
            if (verifiedSubsOrders == null) {
                verifiedSubsOrders = new ArrayList<Object>();
            }
        }
        return verifiedSubsOrders;
    }

    @Override
    public void setVerifiedDLSubsOrderUpdateListener(UpdateListener verifiedSubsOrderUpdateListener) {
        this.verifiedSubsOrderUpdateListener = verifiedSubsOrderUpdateListener;
    }

    @Override
    public void setAdUserProperty(final ArrayMap<String, String> mediationSegmentMap) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The map reference is captured by the queued runnable, so changes the caller
                // makes to it before the runnable runs are seen by the ad helper.
                IronSourceHelper.getInstance().setDLIronSourceSegment(mediationSegmentMap);
            }
        });
    }

    @Override
    public Object getConfig(String key, String configType, Object defaultVal) {
        // The default value goes to the remote config helper. Each lookup logs key, type, default
        // and result.
        Object value = FirebaseRemoteConfigHelper.getInstance().getConfig(key, configType, defaultVal);
        LogUtil.d(" getConfig key:" + key + " valueType:" + configType + " defaultVal:" + defaultVal + " value:" + value);
        return value;
    }

    @Override
    public void showDLRewardedVideo(final String placementName) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IronSourceHelper.getInstance().showDLRewardedVideo(placementName);
            }
        });
    }

    @Override
    public void showDLInterstitial(final String placementName) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IronSourceHelper.getInstance().showDLInterstitial(placementName);
            }
        });
    }

    @Override
    public void createDLBanner(final Activity activity, final int adContainerWidth, final String placementName, final int gravity) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Width, placement and gravity reach the ad helper unchanged. The banner is also
                // destroyed automatically when the game activity is destroyed.
                IronSourceHelper.getInstance().createDLBanner(activity, adContainerWidth, placementName, gravity);
            }
        });
    }

    @Override
    public void destroyDLBanner() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IronSourceHelper.getInstance().destroyDLBanner();
            }
        });
    }

    @Override
    public void showDLOfferwall(final String placementName) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                IronSourceHelper.getInstance().showDLOfferwall(placementName);
            }
        });
    }

    @Override
    public void trackEvent(String eventName, String eventToken, Map<String, String> params) {
        AppEventsHelper.getInstance().trackEvent(eventName, eventToken, params);
    }

    @Override
    public void sensorsTrack(String eventName, Map<String, String> properties) {

    }

    @Override
    public void onLoginGameServerSuc(RoleInfo loginRoleInfo) {
        // A successful server login and a role creation both publish the role through
        // updateGameRoleInfo; the failure hooks post nothing.
        updateGameRoleInfo(loginRoleInfo);
    }

    @Override
    public void onLoginGameServerFail(String errCode, String errMsg) {

    }

    @Override
    public void onCreateGameRoleSuc(RoleInfo createRoleInfo) {
        updateGameRoleInfo(createRoleInfo);
    }

    @Override
    public void onCreateGameRoleFail(String errCode, String errMsg) {

    }

    @Override
    public void liked(final Activity activity) {
        String cancelText = ResourceUtil.findStringByName("dl_btn_liked_cancel");
        String okText = ResourceUtil.findStringByName("dl_btn_liked_ok");
        // Only the positive button does anything: it opens the store page through
        // AppUtil.openGoogleMarket.
        BaseDialog likedDialog = ViewDialog.newInstance(ResourceUtil.findStringByName("tips_liked"), okText, cancelText, new BaseDialog.DialogListener() {
            @Override
            public void onDialogPositiveClick(DialogInterface dialog) {
                AppUtil.openGoogleMarket(activity);
            }

            @Override
            public void onDialogNegativeClick(DialogInterface dialog) {

            }

        });

        // Not cancelable, so the dialog stays until one of its buttons is pressed.
        likedDialog.setCancelable(false);
        likedDialog.showDialog(activity);
    }

    @Override
    public void openMarketDetailPage(Activity activity) {
        AppUtil.openGoogleMarket(activity);
    }

    /**
     * Answers with the subscription purchase history, each record as its JSON object. IabTool also
     * answers the in-app history to the same listener, so the game may get two answers.
     */
    @Override
    public void queryHistoryDLOrder(Activity activity) {
        IabTool.getInstance().querySubsPurchaseHistoryAsync(new IabTool.HistoryQueryListener() {
            @Override
            public void onQuerySuccess(List<PurchaseHistoryRecord> purchaseRecordList) {
                List<Object> orders = new ArrayList<Object>();
                // Each record's original JSON is parsed into a generic object, so the game gets
                // plain data rather than billing-library types, as the class comment requires. An
                // empty history yields onQueryOrderSuccess with an empty list.
                for (PurchaseHistoryRecord record : purchaseRecordList) {
                    orders.add(DLGsonTool.getInstance().fromJson(record.getOriginalJson(), Object.class));
                }
                getGameCallback().onQueryOrderSuccess(orders);
            }

            @Override
            public void onQueryFail(int responseCode, String debugMessage) {
                getGameCallback().onQueryOrderFail();
            }
        });
    }

    @Override
    public void updateGameRoleInfo(RoleInfo updateRoleInfo) {
        // A null role is passed through as is; dismissExitDialog relies on this.
        EventManager.postEvent(new GameRoleEvent(updateRoleInfo));
    }

    @Override
    public void initSDK(final Activity activity, SdkListener callback, AdListener adListener) {
        // Must be called before results are expected, since gameCallback forwards nothing until
        // this is set. A second call replaces the listener.
        this.platformCallback = callback;

        // Seeds the tracker with the given activity only when it tracks none yet; an activity
        // already tracked is kept.
        if (ActivityTracker.getCurrentAct() == null) {
            ActivityTracker.addAct(activity, false);
        }


        // The init request is posted without waiting on it. onInitSuccess is fired below on a
        // fixed 500 ms timer, not in reply to this request, and nothing here calls onInitFail.
        EventManager.postEvent(new InitRequestEvent.InitRequestBuilder().build());

        //广告初始化
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The ad helper is started on the main queue with the activity, DLGameInfo's
                // unique id and the game's AdListener.
                IronSourceHelper.getInstance().init(activity, DLGameInfo.getInstance().getUniqueId(), adListener);
            }
        });

        //模拟初始化延时回调
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {

                getGameCallback().onInitSuccess();

            }
        }, 500);

    }

    @Override
    public void showDLSplashView(final Activity activity, final DLSplashView.SplashFinishListener splashFinishListener) {

        DLSplashView.showSplashView(activity, new DLSplashView.SplashFinishListener() {
            @Override
            public void onFinish() {
                if (splashFinishListener != null) {
                    splashFinishListener.onFinish();
                }
            }
        });
    }

    @Override
    public void login(final Activity activity, final Platform defLogin) {
        //模拟登录延时回调
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 500 ms the device id is reported as the user id, with an empty token. The
                // activity and defLogin arguments are not used.
                getGameCallback().onLogin(DLGameInfo.getInstance().getDeviceId(), "");
            }
        }, 500);
    }

    @Override
    public void dlLogout() {
        // The platform name saved by onAccountEvent on the last login request picks the path. If
        // none is saved, logout is reported as successful at once through the same DL_LOGOUT_RES
        // event. Otherwise a DL_LOGOUT_REQ for that platform is posted, and onAccountEvent turns
        // it into a BindRequest.
        String lastPlatformName = PrefUtil.getString("LOGIN_SP_DIRECT_PLATFORM");
        if (TextUtils.isEmpty(lastPlatformName)) {
            //直接返回登出成功
            ResultInfo resInfo = new ResultInfo(LoginResult.LOGOUT_SUCCESS.getCode(), LoginResult.LOGOUT_SUCCESS.getDes());
            postLogoutResult(resInfo);
            return;
        }
        //走三方平台登出流程
        PlatformDefEvent logoutReq = new PlatformDefEvent(DLEventType.DL_LOGOUT_REQ);
        logoutReq.setDlPlatformDef(Platform.getPlatformDefByName(lastPlatformName));
        EventManager.postEvent(logoutReq);

    }

    @Override
    public void openUserCenter() {
        EventManager.postEvent(new PlatformDefEvent(DLEventType.OPEN_DLUSERCENTER_REQ));
    }

    @Override
    public void pay(final Activity activity, final PayOrder payOrder, String payPlatform) {
        // Server, role and platform user fields are fixed values or the device id, and
        // payChannelId is fixed at 101. Only product code, order id, gameExt, amount and currency
        // come from the game's PayOrder. gameExt is what handlePayResult later hands back.
        DevPayload paymentInfo = new DevPayload.DevPayloadBuilder()
                .platformUId(DLGameInfo.getInstance().getDeviceId())
                .serverId("1").serverName("1").roleId(DLGameInfo.getInstance().getDeviceId())
                .roleName("player")
                .productCode(payOrder.getProductCode())
                .gameOrderId(payOrder.getGameOrderId())
                .gameExt(payOrder.getGameExt())
                .amount(payOrder.getAmount())
                .currency(payOrder.getCurrency())
                .payChannelId(101)
                .build();

        PayRequestEvent.PayRequestBuilder pBuilder = new PayRequestEvent.PayRequestBuilder();

        pBuilder.platform(payPlatform)
                .activity(activity)
                .paymentInfo(paymentInfo);

        // Pay outcomes reach the game through the DL_PAY_RES case in onDLSdkEvent.
        EventManager.postEvent(pBuilder.build());
    }

    @Override
    public void share(Activity activity, ShareInfo shareInfo) {
        ShareEvent.ShareEventBuilder builder = new ShareEvent.ShareEventBuilder();
        // The share platform comes from shareInfo itself. Outcomes return through the DL_SHARE_RES
        // case of onDLSdkEvent.
        builder.platform(shareInfo.getSharePlatform()).activity(activity).dlShareObject(shareInfo);
        EventManager.postEvent(builder.build());
    }

    @Override
    public void onBackPressed(Activity activity) {
        // The game calls these hooks for its own activity. Unlike the lifecycle callbacks further
        // down, they post without checking the activity class.
        GameLifeEvent backPressedEvent = new GameLifeEvent.GameLifeEventBuilder()
                .lifecycleEventType(GameLifeEventType.onMainActivityBackPressed)
                .activity(activity)
                .build();
        EventManager.postEvent(backPressedEvent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GameLifeEvent activityResultEvent = new GameLifeEvent.GameLifeEventBuilder()
                .lifecycleEventType(GameLifeEventType.onMainActivityResult)
                .activity(activity)
                .requestCode(requestCode)
                .resultCode(resultCode)
                .data(data)
                .build();
        // Request code, result code and intent are carried unchanged on the event, so subscribers
        // can match their own requests.
        EventManager.postEvent(activityResultEvent);

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        GameLifeEvent permissionsResultEvent = new GameLifeEvent.GameLifeEventBuilder()
                .lifecycleEventType(GameLifeEventType.onReqPermissionsResult)
                .activity(activity)
                .requestCode(requestCode)
                .permissions(permissions)
                .grantResults(grantResults)
                .build();
        EventManager.postEvent(permissionsResultEvent);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountEvent(PlatformDefEvent dlReq) {
        final Platform platformDef = dlReq.getDlPlatformDef();
        // Returns before the switch when the event carries no platform, so neither request is
        // forwarded.
        if (dlReq.getDlPlatformDef() == null) {
            return;
        }
        switch (dlReq.getDLEventType()) {
            case DL_LOGOUT_REQ:
                // Logout binds to the currently tracked activity and login to the game activity.
                // Only login saves the platform name, which dlLogout later reads to choose its
                // path.
                EventManager.postEvent(new BindRequest.BindRequestBuilder(DLEventType.DL_LOGOUT_REQ).activity(ActivityTracker.getCurrentAct()).accountPlatform(platformDef).build());
                break;
            case DL_LOGIN_REQ:
                EventManager.postEvent(new BindRequest.BindRequestBuilder(DLEventType.DL_LOGIN_REQ).activity(ActivityTracker.getGameAct()).fragment(null).accountPlatform(platformDef).ignoreCache(false).build());
                //记录上一次主动发起请求的平台名称
                PrefUtil.setString("LOGIN_SP_DIRECT_PLATFORM", platformDef.getPlatformName());
                break;

        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

        // Only the exact class in the inherited GAMEACTIVITYCLAZZ is relayed; it is compared with
        // ==, so subclasses and other activities are ignored.
        if (GAMEACTIVITYCLAZZ == activity.getClass()) {
            EventManager.postEvent(new GameLifeEvent.GameLifeEventBuilder().lifecycleEventType(GameLifeEventType.onMainActivityStop).activity(activity).build());
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

        if (GAMEACTIVITYCLAZZ == activity.getClass()) {
            EventManager.postEvent(new GameLifeEvent.GameLifeEventBuilder().lifecycleEventType(GameLifeEventType.onMainActivityStart).activity(activity).build());
        }

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull final Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

        // Ads resume after the resume event is posted and pause after the pause event, so the ad
        // SDK follows the game activity.
        if (GAMEACTIVITYCLAZZ == activity.getClass()) {
            EventManager.postEvent(new GameLifeEvent.GameLifeEventBuilder().lifecycleEventType(GameLifeEventType.onMainActivityResume).activity(activity).build());
            resumeAd(activity);
        }

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

        if (GAMEACTIVITYCLAZZ == activity.getClass()) {
            EventManager.postEvent(new GameLifeEvent.GameLifeEventBuilder().lifecycleEventType(GameLifeEventType.onMainActivityPause).activity(activity).build());
            pauseAd(activity);
        }

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        if (GAMEACTIVITYCLAZZ == activity.getClass()) {
            // Teardown order: the banner is destroyed first, then the destroy event is posted,
            // then dismissExitDialog posts a null role and drops the exit dialog.
            destroyDLBanner();
            EventManager.postEvent(new GameLifeEvent.GameLifeEventBuilder().lifecycleEventType(GameLifeEventType.onMainActivityDestroy).activity(activity).build());
            dismissExitDialog(activity);
        }
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        GameLifeEvent windowFocusEvent = new GameLifeEvent.GameLifeEventBuilder()
                .lifecycleEventType(GameLifeEventType.onMainWindowFocusChanged)
                .activity(activity)
                .hasFocus(hasFocus)
                .build();
        // Posted for any activity the game passes; hasFocus is carried as given.
        EventManager.postEvent(windowFocusEvent);
    }

    @Override
    public void onActivityCreated(@NonNull final Activity activity, @Nullable Bundle savedInstanceState) {
        if (GAMEACTIVITYCLAZZ == activity.getClass()) {
            EventManager.postEvent(new GameLifeEvent.GameLifeEventBuilder().lifecycleEventType(GameLifeEventType.onMainActivityCreate).activity(activity).build());

        }
    }

    /**
     * Protected, so subclasses may override how ads follow the activity. These are called only
     * from the resume and pause callbacks for the game activity class.
     */
    protected void pauseAd(Activity act) {
        IronSourceHelper.getInstance().onDLADPause(act);
    }

    protected void resumeAd(Activity act) {
        IronSourceHelper.getInstance().onDLADResume(act);
    }
}

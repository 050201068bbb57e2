/*
 * Connects the game's event bus to a Google Play billing manager for pay channel 101. Activity
 * lifecycle events create the billing manager and pass resume, destroy and activity-result calls
 * on to it. Pay requests on channel 101 either start a purchase or, without Google Play services,
 * report an unsupported result after a delay. Finished purchases are kept by order id until the
 * server-notification event for them arrives, and each reported outcome hides the loading dialog
 * and posts a PayResultEvent.
 */
package com.dl.googleplay;

import android.app.Activity;

import androidx.collection.ArrayMap;

import com.android.billingclient.api.Purchase;
import com.dl.core.event.DLEvent;
import com.dl.core.event.EventManager;
import com.dl.core.event.GameLifeEvent;
import com.dl.core.model.CreateOrderResult;
import com.dl.core.model.GameLifeEventType;
import com.dl.core.model.NotifyResult;
import com.dl.core.model.PayResult;
import com.dl.core.biz.event.pay.PayRequestEvent;
import com.dl.core.biz.event.pay.PayResultEvent;
import com.dl.core.biz.event.pay.PaymentRecord;
import com.dl.core.tool.entity.DevPayload;
import com.dl.core.tool.entity.PurchaseInfo;
import com.dl.core.tool.entity.ResultInfo;
import com.dl.core.tool.entity.RoleInfo;
import com.dl.core.tool.util.ActivityTracker;
import com.dl.core.tool.util.AppUtil;
import com.dl.core.tool.util.Base64Util;
import com.dl.core.tool.util.ThreadUtils;
import com.dl.core.widget.LoadingDialog;
import com.dl.googleplay.util.GooglePayManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GooglePlayHelper {
    /**
     * Most recent main activity from lifecycle events; on destroy it is cleared only if it is the
     * activity being destroyed, so a newer instance stays recorded.
     */
    private Activity currentActivity;

    /**
     * INSTANCE is built on the first getInstance call, and that is when the constructor registers
     * it with the event manager.
     */
    private static class InstanceHolder {
        private static final GooglePlayHelper INSTANCE = new GooglePlayHelper();
    }

    private GooglePayManager billingManager;

    private GooglePlayHelper() {
        EventManager.register(this);
        // Keyed by Purchase order id; an entry stays until onNotifyDLServerResultEvent removes it.
        purchases = new ArrayMap<>();
    }

    public static GooglePlayHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Each call makes a new GooglePayManager and drops any earlier reference; the listener turns
     * history records into PurchaseInfo objects holding Base64-encoded JSON and the signature.
     */
    private void initBilling(Activity activity) {
        billingManager = new GooglePayManager();
        billingManager.onCreate(activity, new GooglePayManager.QueryResultListener() {
            @Override
            public void onQuerySuccess(List<com.android.billingclient.api.PurchaseHistoryRecord> records) {
                if (records != null && !records.isEmpty()) {
                    List<PurchaseInfo> list = new ArrayList<>();
                    for (com.android.billingclient.api.PurchaseHistoryRecord record : records) {
                        list.add(new PurchaseInfo.PurchaseInfoBuilder()
                                .purchaseData(Base64Util.encodeString(record.getOriginalJson()))
                                .purchaseSign(record.getSignature()).build());
                    }

                }
            }
        });
        // Product ids whose details are queried as in-app items; the subscription list is empty,
        // so no subscription products are looked up.
        ArrayList<String> inappSkus = new ArrayList<>();
        inappSkus.add("com.gunshoot.antiterrorist0.99");
        inappSkus.add("com.gunshoot.antiterrorist4.99");
        inappSkus.add("com.gunshoot.antiterrorist9.99");
        inappSkus.add("com.gunshoot.antiterrorist19.99");
        inappSkus.add("com.gunshoot.antiterrorist29.99");
        inappSkus.add("com.gunshoot.antiterrorist39.99");
        inappSkus.add("com.gunshoot.antiterrorist1.99");
        inappSkus.add("com.gunshoot.antiterrorist2.99");
        ArrayList<String> subsSkus = new ArrayList<>();
        billingManager.querySkuDetailsAsync(inappSkus, subsSkus);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameLifeEvent(GameLifeEvent event) {
        GameLifeEventType gameLifeEventType = event.getGameLifeEventType();
        Activity activity = event.getActivity();
        switch (gameLifeEventType) {
            // Create always re-initializes billing, while start initializes only when no manager
            // exists yet, for example when the create event came before this helper existed.
            case onMainActivityCreate:
                this.currentActivity = activity;
                initBilling(activity);
                break;
            case onMainActivityStart:
                this.currentActivity = activity;
                if (billingManager == null) {
                    initBilling(activity);
                }
                break;
            // Resume, destroy and result events rely on billingManager having been set by an
            // earlier create or start event.
            case onMainActivityResume:
                this.currentActivity = activity;
                billingManager.onResume();
                break;
            case onMainActivityDestroy:
                if (currentActivity == activity) {
                    this.currentActivity = null;
                }
                billingManager.onDestroy(activity);
                break;
            case onMainActivityResult:
                billingManager.onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGamePayEvent(DLEvent event) {
        if (!(event instanceof PayRequestEvent)) {
            return;
        }
        final PayRequestEvent payRequestEvent = (PayRequestEvent) event;
        // Requests for any channel other than 101 are ignored here.
        if (101 != payRequestEvent.getPaymentInfo().getPayChannelId()) {
            return;
        }
        if (!AppUtil.isSupportGoogleServices(this.currentActivity)) {
            // After 1500 ms the request is reported with NULL order and notify results, an
            // UNSUPPORT payment result and a non-supplementary record, through the same dispatch
            // as a finished payment.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PaymentRecord paymentRecord = new PaymentRecord();
                    paymentRecord.setPaymentInfo(payRequestEvent.getPaymentInfo());
                    paymentRecord.setCreateOrderResult(new ResultInfo(CreateOrderResult.NULL.getCode(),
                            CreateOrderResult.NULL.getDes()));
                    paymentRecord.setPaymentResult(new ResultInfo(PayResult.UNSUPPORT.getCode(),
                            PayResult.UNSUPPORT.getDes()));
                    paymentRecord.setNotifyServerResult(new ResultInfo(NotifyResult.NULL.getCode(),
                            NotifyResult.NULL.getDes()));
                    paymentRecord.setSupplementary(false);
                    dispatchPayResult(paymentRecord);
                }
            }, 1500L);
            return;
        }
        // The product code is copied into the goods id, so the billing manager receives the
        // product code as the goods id.
        payRequestEvent.getPaymentInfo().setGoodsId(payRequestEvent.getPaymentInfo().getProductCode());
        // The purchase is launched from the game activity given by ActivityTracker, not from
        // currentActivity.
        billingManager.startPay(ActivityTracker.getGameAct(), payRequestEvent.getPaymentInfo());
    }
    private ArrayMap<String, Purchase> purchases;

    /**
     * A purchase whose order id is already in the map returns without posting, so repeated
     * callbacks for one order report once; a null purchase is always posted.
     */
    public void onGooglePayFinish(ResultInfo result, RoleInfo roleInfo,DevPayload payload, Purchase purchase, boolean isResend) {
        if (purchase != null) {
            if (this.purchases.get(purchase.getOrderId()) != null) {
                return;
            }
            this.purchases.put(purchase.getOrderId(), purchase);
            postPayResult(result, roleInfo, payload, purchase,billingManager.getSkuType(payload.getGoodsId()), isResend);
        } else {
            postPayResult(result, roleInfo, payload, null, billingManager.getSkuType(payload.getGoodsId()), isResend);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyDLServerResultEvent(PaymentRecord record) {
        if (101 != record.getPaymentInfo().getPayChannelId()) {
            return;
        }
        // Supplementary records are not reported to the game, but their purchase is still taken
        // out of the map below.
        if (!record.isSupplementary()) {
            dispatchPayResult(record);
        }
        try {
            // The entry is removed whatever the outcome, so the same order id can be reported
            // again by onGooglePayFinish later.
            Purchase purchase = this.purchases.remove(record.getPurchaseOrderId());
            // removeRecord runs only when payment and server notification both succeeded, an
            // activity is still tracked and a stored purchase was found.
            if (PayResult.SUCCESS.getCode() == record.getPaymentResult().getResultCode()
                    && NotifyResult.SUCCESS.getCode() == record.getNotifyServerResult().getResultCode()) {
                if (this.currentActivity == null) {
                    return;
                }
                if (billingManager != null && purchase != null) {
                    billingManager.removeRecord(purchase);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void postPayResult(ResultInfo result, RoleInfo roleInfo, DevPayload payload, Purchase purchase,
                               String type, boolean isResend) {
        // The one billing result fills the create-order, payment and notify-server results alike.
        PaymentRecord paymentRecord = new PaymentRecord();
        paymentRecord.setPaymentInfo(payload);
        paymentRecord.setCreateOrderResult(new ResultInfo(result.getResultCode(), result.getMessage()));
        paymentRecord.setPaymentResult(new ResultInfo(result.getResultCode(), result.getMessage()));
        paymentRecord.setNotifyServerResult(new ResultInfo(result.getResultCode(), result.getMessage()));
        paymentRecord.setSupplementary(false);
        dispatchPayResult(paymentRecord);
    }
    private void dispatchPayResult(PaymentRecord record) {
        // The dialog is hidden before the event is posted, on the purchase path and on the delayed
        // unsupported path alike.
        LoadingDialog.hiddenDialog();
        PayResultEvent event = new PayResultEvent.PayResultBuilder()
                .createOrderResult(record.getCreateOrderResult())
                .paymentResult(record.getPaymentResult())
                .notifyServerResult(record.getNotifyServerResult())
                .paymentInfo(record.getPaymentInfo())
                .isTestOrder(record.isTestOrder()).build();
        EventManager.postEvent(event);
    }

}

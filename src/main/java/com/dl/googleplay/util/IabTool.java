/*
 * Wraps one BillingClient for the app, covering connection, product details, purchase launch, and
 * finishing purchases by consuming in-app items or acknowledging subscriptions. Queries made while
 * disconnected go into pendingTasks, and BillingSetupListener replays them once setup succeeds.
 * The two details listeners fill skuDetailsMap and the two sku lists; these later decide a
 * purchase's type and whether it can be launched. Each finished purchase is written to a JSON map
 * under the preference key "orderDatas" before the store is notified, so getRecord can return
 * unreported orders and removeRecord can drop them. Outcomes go to the single
 * PurchaseResultListener set by startConnection.
 */
package com.dl.googleplay.util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.dl.core.model.PayResult;
import com.dl.core.tool.entity.DevPayload;
import com.dl.core.tool.http.DLGsonTool;
import com.dl.core.tool.util.ActivityTracker;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.PrefUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IabTool implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    /**
     * Details keyed by sku, filled by the details listeners; launchBillingFlow can only start a
     * purchase for a sku that has an entry here.
     */
    Map<String, SkuDetails> skuDetailsMap;
    SkuDetailsListener skuDetailsListener;
    /**
     * Skus returned by in-app details queries; handlePurchase consumes purchases of these skus.
     */
    List<String> inappSkus;
    /**
     * Skus returned by subscription details queries; they mark a sku as a subscription for
     * getSkuType, launchBillingFlow and handlePurchase.
     */
    List<String> subsSkus;
    /**
     * Runnables queued by the async query methods while disconnected; BillingSetupListener runs
     * them in insertion order after a successful setup.
     */
    List<Runnable> pendingTasks;
    /**
     * Written only by BillingSetupListener; every billing call in this class checks it before
     * touching billingClient.
     */
    boolean connected;

    private PurchaseResultListener purchaseListener;

    /**
     * Payload of the most recently launched purchase; it is not cleared after use, so any purchase
     * handled later, including ones found by the purchase queries, is saved with this payload.
     */
    private DevPayload pendingGoods;

    public interface HistoryQueryListener {

        void onQuerySuccess(List<PurchaseHistoryRecord> purchaseRecordList);

        void onQueryFail(int responseCode, String debugMessage);
    }

    public interface PurchaseResultListener {
        public void onPurchaseSuccess(Purchase purchase, String subsType);

        public void onPurchaseFail(int responseCode, String debugMessage);
    }

    public interface SkuDetailsListener {
        void onSkuDetailsResponse(List<String> skus, String subsType);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization guarantees it is created once.
     */
    private static class InstanceHolder {
        private static final IabTool instance = new IabTool();
    }

    public static IabTool getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Rebuilds the saved orders into one map: "orderIds" maps to the id list, and each id gets
     * "<id>_paymentInfo" mapped to a DevPayload and "<id>_purchase" mapped to a Purchase rebuilt
     * from its stored JSON and signature. The stored map holds only strings, so the id list is
     * JSON nested inside it; for example, an "orderIds" value of ["A"] yields keys A_paymentInfo
     * and A_purchase.
     */
    public Map<String, Object> getRecord() {

        Map<String, String> tempRecord;
        String oldOrderData = PrefUtil.getString("orderDatas");
        if (TextUtils.isEmpty(oldOrderData)) {
            tempRecord = new ArrayMap<>();
        } else {
            tempRecord = DLGsonTool.getInstance().fromJson(oldOrderData, new TypeToken<Map<String, String>>() {
            }.getType());
        }
        List<String> orderIds;
        if (tempRecord.containsKey("orderIds")) {
            orderIds = DLGsonTool.getInstance().fromJson(tempRecord.get("orderIds"), new TypeToken<List<String>>() {
            }.getType());
        } else {
            orderIds = new ArrayList<>();
        }

        Map<String, Object> result = new ArrayMap<>();
        result.put("orderIds", orderIds);

        for (String orderId : orderIds) {
            DevPayload paymentInfo = DevPayload.loadFromDevPayload(tempRecord.get(orderId + "_paymentInfo"));
            result.put(orderId + "_paymentInfo", paymentInfo);
            // Purchase's constructor parses the JSON and throws on bad input; such a record simply
            // gets no "_purchase" entry, and the other orders still load.
            try {
                Purchase purchase = new Purchase(tempRecord.get(orderId + "_originalJson"), tempRecord.get(orderId + "_signature"));
                result.put(orderId + "_purchase", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String getSkuType(String sku) {
        if (subsSkus != null && subsSkus.contains(sku)) {
            return "subs";
        } else {
            return "inapp";
        }
    }

    public void launchBillingFlow(Activity activity, DevPayload purchaseGoods) {
        pendingGoods = purchaseGoods;
        if (connected) {
            if (subsSkus.contains(purchaseGoods.getGoodsId())) {
                // "subscriptions" is the billing library's subscriptions feature name, asked of
                // the connected client.
                BillingResult responseResult = billingClient.isFeatureSupported("subscriptions");
                int subscriptionCode = responseResult.getResponseCode();
                // 不支持订阅
                if (subscriptionCode == -2) {
                    if (purchaseListener != null)
                        purchaseListener.onPurchaseFail(PayResult.UNSUPPORT.getCode(), PayResult.UNSUPPORT.getDes());
                    return;
                }

            }

            // Without loaded details the purchase cannot start: the matching details query is
            // restarted so a later attempt can succeed, and the caller gets NOPRODUCT at once with
            // the goods id formatted into the message; an id in neither list starts no query.
            if (skuDetailsMap.containsKey(purchaseGoods.getGoodsId())) {
                SkuDetails skuDetails = skuDetailsMap.get(purchaseGoods.getGoodsId());
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                BillingResult responseResult = billingClient.launchBillingFlow(activity, flowParams);
                // 0 is OK, and in that case the result arrives later through onPurchasesUpdated
                // rather than here.
                if (responseResult.getResponseCode() != 0) {
                    if (purchaseListener != null)
                        purchaseListener.onPurchaseFail(responseResult.getResponseCode(), responseResult.getDebugMessage());
                }
            } else {
                if (subsSkus.contains(purchaseGoods.getGoodsId())) {
                    querySubsSkuDetailsAsync(subsSkus);
                } else if (inappSkus.contains(purchaseGoods.getGoodsId())) {
                    queryInappSkuDetailsAsync(inappSkus);
                }
                if (purchaseListener != null)
                    purchaseListener.onPurchaseFail(PayResult.NOPRODUCT.getCode(), String.format(PayResult.NOPRODUCT.getDes(), purchaseGoods.getGoodsId()));
            }
        } else {
            // Nothing is queued while disconnected; the purchase fails immediately with
            // NOTCONNECT.
            if (purchaseListener != null)
                purchaseListener.onPurchaseFail(PayResult.NOTCONNECT.getCode(), PayResult.NOTCONNECT.getDes());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult responseResult, @Nullable List<Purchase> purchases) {
        // 0 is OK and 1 is USER_CANCELED in the billing library; an OK response with a null list
        // falls to the generic failure branch.
        if (responseResult.getResponseCode() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseResult.getResponseCode() == 1) {
            if (purchaseListener != null)
                purchaseListener.onPurchaseFail(PayResult.CANCEL.getCode(), PayResult.CANCEL.getDes());
        } else {
            if (purchaseListener != null)
                purchaseListener.onPurchaseFail(responseResult.getResponseCode(), responseResult.getDebugMessage());
        }
    }

    /**
     * On success the listener gets the in-app history list; otherwise it gets the response code
     * and debug message.
     */
    public void queryInappPurchaseHistoryAsync(final HistoryQueryListener listener) {
        if (connected) {
            PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener() {

                @Override
                public void onPurchaseHistoryResponse(BillingResult responseResult, List<PurchaseHistoryRecord> purchaseRecordList) {
                    if (responseResult.getResponseCode() == 0 && purchaseRecordList != null) {
                        if (listener != null) listener.onQuerySuccess(purchaseRecordList);
                        for (PurchaseHistoryRecord phr : purchaseRecordList) {
                            LogUtil.d(phr.toString());
                        }
                    } else {
                        if (listener != null)
                            listener.onQueryFail(responseResult.getResponseCode(), responseResult.getDebugMessage());
                    }
                }
            };
            billingClient.queryPurchaseHistoryAsync("inapp", purchaseHistoryResponseListener);
        } else {
            // The queued runnable calls this method again, and because connected is true by then,
            // the real query runs.
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    queryInappPurchaseHistoryAsync(listener);
                }
            });
        }
    }

    /**
     * Synchronous query of owned in-app purchases; each one goes through handlePurchase, so an
     * unconsumed purchase is saved, consumed and reported as a success. Nothing is queued when
     * disconnected.
     */
    public void queryInappPurchases() {
        if (connected) {
            Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases("inapp");
            List<Purchase> purchasesList = purchaseResult.getPurchasesList();
            if (purchasesList != null) {
                for (Purchase purchase : purchasesList) {
                    handlePurchase(purchase);
                    LogUtil.d(purchase.toString());
                }
            }
        }
    }

    public void queryInappSkuDetailsAsync(final List<String> skus) {
        if (skus != null && !skus.isEmpty()) {
            if (connected) {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(skus).setType("inapp");
                // InappSkuDetailsListener stores the results into this object's map and lists, and
                // retries the same skus on failure.
                billingClient.querySkuDetailsAsync(params.build(), new InappSkuDetailsListener(this, skus));
            } else {
                pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        queryInappSkuDetailsAsync(skus);
                    }
                });
            }
        }
    }

    public void querySubsPurchaseHistoryAsync(final HistoryQueryListener listener) {
        if (connected) {
            // Also starts the in-app history query with the same listener, so the caller receives
            // two results, one per type, in whichever order the store answers.
            queryInappPurchaseHistoryAsync(listener);
            PurchaseHistoryResponseListener purchaseHistoryResponseListener = new PurchaseHistoryResponseListener() {

                @Override
                public void onPurchaseHistoryResponse(BillingResult responseResult, List<PurchaseHistoryRecord> purchaseRecordList) {
                    if (responseResult.getResponseCode() == 0 && purchaseRecordList != null) {
                        if (listener != null) listener.onQuerySuccess(purchaseRecordList);
                        for (PurchaseHistoryRecord phr : purchaseRecordList) {
                            LogUtil.d(phr.toString());
                        }
                    } else {
                        if (listener != null)
                            listener.onQueryFail(responseResult.getResponseCode(), responseResult.getDebugMessage());
                    }
                }
            };
            billingClient.queryPurchaseHistoryAsync("subs", purchaseHistoryResponseListener);
        } else {
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    querySubsPurchaseHistoryAsync(listener);
                }
            });
        }
    }

    /**
     * Synchronous subscription counterpart of queryInappPurchases; handlePurchase acknowledges
     * only subscriptions that are not yet acknowledged.
     */
    public void querySubsPurchases() {
        if (connected) {
            Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases("subs");
            List<Purchase> purchasesList = purchaseResult.getPurchasesList();
            if (purchasesList != null) {
                for (Purchase purchase : purchasesList) {
                    handlePurchase(purchase);
                    LogUtil.d(purchase.toString());
                }
            }
        }
    }

    public void querySubsSkuDetailsAsync(final List<String> skus) {
        if (skus != null && !skus.isEmpty()) {
            if (connected) {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder().setSkusList(skus).setType("subs");
                // SubsSkuDetailsListener stores the results and retries on failure, as the in-app
                // listener does.
                billingClient.querySkuDetailsAsync(params.build(), new SubsSkuDetailsListener(this, skus));
            } else {
                pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        querySubsSkuDetailsAsync(skus);
                    }
                });
            }
        }
    }

    /**
     * Deletes one order's id and its three keys from the stored map and writes the map back; a
     * missing preference makes this a no-op, and an unknown id leaves the list unchanged.
     */
    public void removeRecord(Purchase purchaseRecord) {
        String oldOrderData = PrefUtil.getString("orderDatas");
        if (TextUtils.isEmpty(oldOrderData)) {
            return;
        }
        Map<String, String> tempRecord = DLGsonTool.getInstance().fromJson(oldOrderData, new TypeToken<Map<String, String>>() {
        }.getType());
        if (tempRecord.containsKey("orderIds")) {
            List<String> tempOrderIds = DLGsonTool.getInstance().fromJson(tempRecord.get("orderIds"), new TypeToken<List<String>>() {
            }.getType());
            tempOrderIds.remove(purchaseRecord.getOrderId());
            tempRecord.put("orderIds", DLGsonTool.getInstance().toJson(tempOrderIds));
        }

        tempRecord.remove(purchaseRecord.getOrderId() + "_paymentInfo");
        tempRecord.remove(purchaseRecord.getOrderId() + "_originalJson");
        tempRecord.remove(purchaseRecord.getOrderId() + "_signature");
        PrefUtil.setString("orderDatas", DLGsonTool.getInstance().toJson(tempRecord));
    }

    /**
     * Must run before any purchase or query has an effect; each call builds a new setup listener,
     * and the given listeners replace earlier ones.
     */
    public void startConnection(PurchaseResultListener purchaseListener, SkuDetailsListener skuDetailsListener) {
        this.purchaseListener = purchaseListener;
        this.skuDetailsListener = skuDetailsListener;
        BillingSetupListener billingSetupListener = new BillingSetupListener(this, purchaseListener, skuDetailsListener);
        billingClient.startConnection(billingSetupListener);
    }

    /**
     * The client is built on the game activity from ActivityTracker, with the listener set to this
     * object, so purchase results arrive in onPurchasesUpdated. An exception is only printed,
     * leaving billingClient and the collections null.
     */
    private IabTool() {
        try {
            BillingClient.Builder builder = BillingClient.newBuilder(ActivityTracker.getGameAct());
            builder.setListener(this);
            builder.enablePendingPurchases();
            billingClient = builder.build();
            skuDetailsMap = new ArrayMap<>();
            pendingTasks = new ArrayList<>();
            subsSkus = new ArrayList<>();
            inappSkus = new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 订单确认
     */
    void handlePurchase(final Purchase purchase) {
        if (connected) {
            // 1 is the billing library's PURCHASED state; pending purchases are neither saved nor
            // reported here, and they show up again on the next purchase query.
            if (purchase.getPurchaseState() != 1) {
                // 待处理 不成功
            } else {
                String purchaseToken = purchase.getPurchaseToken();
                // An empty payload means no purchase was launched through this object, and
                // saveRecord then stores no "_paymentInfo" key.
                String oldDevPayload = "";
                if (pendingGoods != null) {
                    oldDevPayload = pendingGoods.toDevPayload();
                }
                // The record is saved before consuming, so the order survives on disk even if the
                // consume callback never arrives.
                if (inappSkus.contains(purchase.getSku())) {
                    saveRecord(purchase, oldDevPayload);
                    // 消耗商品
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();
                    // Success reaches the listener only after the store confirms the consume; a
                    // failed consume reports NOTIFYSTOREFAIL while the saved record stays.
                    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult responseResult, String purchaseToken) {
                            if (responseResult.getResponseCode() == 0) {
                                // Handle the success of the consume operation.
                                LogUtil.d(responseResult.getResponseCode() + responseResult.getDebugMessage());
                                if (purchaseListener != null)
                                    purchaseListener.onPurchaseSuccess(purchase, "inapp");
                            } else {
                                if (purchaseListener != null)
                                    purchaseListener.onPurchaseFail(PayResult.NOTIFYSTOREFAIL.getCode(), PayResult.NOTIFYSTOREFAIL.getDes());
                            }
                        }
                    };
                    billingClient.consumeAsync(consumeParams, consumeListener);
                } else if (subsSkus.contains(purchase.getSku())) {
                    // Subscriptions that are already acknowledged are skipped with no record and
                    // no callback; a purchase whose sku is in neither list is ignored as well.
                    if (!purchase.isAcknowledged()) {
                        saveRecord(purchase, oldDevPayload);
                        // 确认订阅
                        AcknowledgePurchaseParams consumeParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                        AcknowledgePurchaseResponseListener ackListener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult responseResult) {
                                if (responseResult.getResponseCode() == 0) {
                                    LogUtil.d(responseResult.getResponseCode() + responseResult.getDebugMessage());
                                    if (purchaseListener != null)
                                        purchaseListener.onPurchaseSuccess(purchase, "subs");
                                } else {
                                    if (purchaseListener != null)
                                        purchaseListener.onPurchaseFail(PayResult.NOTIFYSTOREFAIL.getCode(), PayResult.NOTIFYSTOREFAIL.getDes());
                                }
                            }
                        };
                        billingClient.acknowledgePurchase(consumeParams, ackListener);
                    }
                }
            }
        } else {
            // Purchases delivered while disconnected fail with NOTCONNECT and are not saved.
            if (purchaseListener != null)
                purchaseListener.onPurchaseFail(PayResult.NOTCONNECT.getCode(), PayResult.NOTCONNECT.getDes());
        }
    }

    /**
     * 保存订单记录至本地，待上传，防止漏单
     */
    private void saveRecord(Purchase purchase, String oldDevPayload) {
        // Read-modify-write of the "orderDatas" preference: it loads the string map, adds the
        // order id to the nested JSON id list, stores the purchase's original JSON and signature
        // under keys prefixed by the id, and writes the whole map back.
        Map<String, String> tempRecord;
        String oldOrderData = PrefUtil.getString("orderDatas");
        if (TextUtils.isEmpty(oldOrderData)) {
            tempRecord = new ArrayMap<>();
        } else {
            tempRecord = DLGsonTool.getInstance().fromJson(oldOrderData, new TypeToken<Map<String, String>>() {
            }.getType());
        }

        List<String> tempOrderIds;
        if (tempRecord.containsKey("orderIds")) {
            tempOrderIds = DLGsonTool.getInstance().fromJson(tempRecord.get("orderIds"), new TypeToken<List<String>>() {
            }.getType());
        } else {
            tempOrderIds = new ArrayList<>();
        }
        // Saving the same order twice keeps one id in the list but overwrites its fields with the
        // newer values.
        if (!tempOrderIds.contains(purchase.getOrderId())) {
            tempOrderIds.add(purchase.getOrderId());
        }
        tempRecord.put("orderIds", DLGsonTool.getInstance().toJson(tempOrderIds));
        if (!TextUtils.isEmpty(oldDevPayload)) {
            tempRecord.put(purchase.getOrderId() + "_paymentInfo", oldDevPayload);
        }
        tempRecord.put(purchase.getOrderId() + "_originalJson", purchase.getOriginalJson());
        tempRecord.put(purchase.getOrderId() + "_signature", purchase.getSignature());
        PrefUtil.setString("orderDatas", DLGsonTool.getInstance().toJson(tempRecord));
    }
}

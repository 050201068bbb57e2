/*
 * Game-facing front for Google Play payments: it forwards its operations to the IabTool singleton
 * and turns that singleton's purchase callbacks into onGooglePayFinish reports on
 * GooglePlayHelper. onCreate must run first, because it registers this object as the purchase
 * listener. It also arranges that once in-app product details arrive, saved orders are reported
 * again and owned purchases are re-checked. startPay remembers the goods so the later success or
 * failure callback can report them together with the current role info.
 */
package com.dl.googleplay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.dl.core.model.PayResult;
import com.dl.core.tool.entity.DevPayload;
import com.dl.core.tool.entity.ResultInfo;
import com.dl.core.tool.entity.RoleInfo;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.ThreadUtils;
import com.dl.googleplay.GooglePlayHelper;

import java.util.List;
import java.util.Map;

public class GooglePayManager implements IabTool.PurchaseResultListener {

    /**
     * GooglePay操作帮助类
     */
    private IabTool iabTool;
    /**
     * 当前游戏角色
     */
    private RoleInfo gameRoleInfo;

    /**
     * Goods of the purchase in progress; set by startPay and cleared after either outcome is
     * reported, so a callback with no preceding startPay, such as one from a purchase found by
     * queryInventory, reports null goods.
     */
    private DevPayload currentGoods;

    /**
     * Receives purchase history from queryInventory; when null, the results are only logged.
     */
    private QueryResultListener queryListener;

    public interface QueryResultListener {
        void onQuerySuccess(List<PurchaseHistoryRecord> purchaseRecordList);
    }

    /**
     * 获取商品类型inApp/subscription
     */
    public String getSkuType(String sku) {
        // Gives "subs" only for skus already loaded by a subscription details query, so before
        // details arrive every sku reads as "inapp".
        return IabTool.getInstance().getSkuType(sku);
    }

    public void onResume() {
    }

    public void onDestroy(Context context) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    /**
     * 初始化配置
     */
    public void onCreate(Context context, QueryResultListener queryListener) {
        iabTool = IabTool.getInstance();
        this.queryListener = queryListener;
        iabTool.startConnection(this, new IabTool.SkuDetailsListener() {
            @Override
            public void onSkuDetailsResponse(List<String> skus, String subsType) {
                // Only in-app details responses start the recovery step; each successful in-app
                // response schedules it again, including those from retries and from re-queries
                // started by launchBillingFlow.
                if ("inapp".equals(subsType)) {
                    // After a 3000 ms delay, uploadOrder first re-reports stored orders, then
                    // queryInventory asks the store for unfinished purchases, which may save new
                    // orders for a later upload.
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadOrder();
                            queryInventory();
                        }
                    }, 3000);
                }
            }
        });
    }

    /**
     * 失败回调
     */
    @Override
    public void onPurchaseFail(int responseCode, String debugMessage) {
        // The final flag is false for live purchase results, while uploadOrder passes true for
        // replayed records.
        GooglePlayHelper.getInstance().onGooglePayFinish(new ResultInfo(responseCode, debugMessage), gameRoleInfo, currentGoods, null, false);
        currentGoods = null;
    }

    /**
     * 成功回调
     */
    @Override
    public void onPurchaseSuccess(Purchase purchase, String subsType) {
        // Hands over the store's Purchase so the helper can report it along with the goods
        // remembered by startPay.
        GooglePlayHelper.getInstance().onGooglePayFinish(new ResultInfo(PayResult.SUCCESS.getCode(), PayResult.SUCCESS.getDes()), gameRoleInfo, currentGoods, purchase, false);
        currentGoods = null;
    }

    /**
     * 补单
     */
    public void queryInventory() {
        // Both synchronous purchase queries do nothing while disconnected, whereas the history
        // query below is queued until setup succeeds.
        IabTool.getInstance().queryInappPurchases();//查询消费记录
        IabTool.getInstance().querySubsPurchases();//查询订阅记录
        // querySubsPurchaseHistoryAsync also starts the in-app history query with this same
        // listener, so onQuerySuccess can fire twice, once per product type.
        IabTool.getInstance().querySubsPurchaseHistoryAsync(new IabTool.HistoryQueryListener() {
            @Override
            public void onQuerySuccess(List<PurchaseHistoryRecord> purchaseRecordList) {
                LogUtil.d("purchaseHistoryRecordList:" + purchaseRecordList.size());
                if (queryListener != null)
                    queryListener.onQuerySuccess(purchaseRecordList);
            }

            @Override
            public void onQueryFail(int responseCode, String debugMessage) {
                // Keeps a reference to this anonymous listener so the retry reuses it; each
                // failure schedules another attempt 60 seconds later, with no limit on attempts.
                final IabTool.HistoryQueryListener retryListener = this;
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IabTool.getInstance().querySubsPurchaseHistoryAsync(retryListener);
                    }
                }, 60000);
            }
        });
    }

    /**
     * 查询商品详情
     */
    public void querySkuDetailsAsync(List<String> inappIds,List<String> subIds){
        IabTool.getInstance().queryInappSkuDetailsAsync(inappIds);//查询消费品
        IabTool.getInstance().querySubsSkuDetailsAsync(subIds);//查询订阅品
    }

    /**
     * Drops the stored copy of this order so later uploadOrder runs stop reporting it.
     */
    public void removeRecord(Purchase purchaseRecord) {
        IabTool.getInstance().removeRecord(purchaseRecord);
    }

    public void setGameRoleInfo(RoleInfo gameRoleInfo) {
        this.gameRoleInfo = gameRoleInfo;
    }

    /**
     * 启动支付
     */
    public void startPay(Activity activity, DevPayload devPayload) {
        // Set before launching so that a failure reported synchronously by launchBillingFlow
        // already carries these goods.
        currentGoods = devPayload;
        IabTool.getInstance().launchBillingFlow(activity, devPayload);
    }

    /**
     * 订单上报：上报本地保存的订单记录
     */
    public void uploadOrder() {
        // Stored orders are reported as successes with the final flag true and are not removed
        // here, so every run reports them again until removeRecord is called; an order whose
        // purchase JSON failed to parse is reported with a null purchase.
        Map<String, Object> orderData = IabTool.getInstance().getRecord();
        List<String> orderIds = (List<String>) orderData.get("orderIds");
        if (orderIds == null) {
            return;
        }

        for (String orderId : orderIds) {
            DevPayload paymentInfo = (DevPayload) orderData.get(orderId + "_paymentInfo");
            Purchase originRecord = (Purchase) orderData.get(orderId + "_purchase");
            GooglePlayHelper.getInstance().onGooglePayFinish(new ResultInfo(PayResult.SUCCESS.getCode(), PayResult.SUCCESS.getDes()), gameRoleInfo, paymentInfo, originRecord, true);
        }
    }
}

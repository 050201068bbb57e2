/*
 * Handles the in-app product details response. On success, each returned sku's details go into
 * IabTool's map and its in-app list, and the SkuDetailsListener receives the accumulated in-app
 * list. On failure or a null list, it logs and schedules InappSkuRetryTask to query the same skus
 * again after 60 seconds.
 */
package com.dl.googleplay.util;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dl.core.tool.util.LogUtil;
import com.dl.core.tool.util.ThreadUtils;

import java.util.List;

class InappSkuDetailsListener implements SkuDetailsResponseListener {
    final IabTool iabTool;
    final List skus;

    InappSkuDetailsListener(IabTool iabTool, List skus) {
        this.iabTool = iabTool;
        this.skus = skus;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult responseResult, List<SkuDetails> skuDetailsList) {
        // Process the result.
        if (responseResult != null && responseResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            for (SkuDetails skuDetails : skuDetailsList) {
                iabTool.skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                // Appended without a duplicate check, so each successful re-query of the same skus
                // adds them to the list again.
                iabTool.inappSkus.add(skuDetails.getSku());
            }
            if (iabTool.skuDetailsListener != null)
                iabTool.skuDetailsListener.onSkuDetailsResponse(iabTool.inappSkus, "inapp");
            LogUtil.d("InappSkuDetails" + skuDetailsList.toString());
        } else {
            LogUtil.d("查询应用商品失败！");
            ThreadUtils.postDelayed(new InappSkuRetryTask(this), 60000);
        }
    }
}

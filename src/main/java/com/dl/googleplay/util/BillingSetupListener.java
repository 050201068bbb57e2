/*
 * Handles the billing client's connection events for the shared IabTool. A successful setup marks
 * it connected and replays the queries queued while it was offline. Any other result marks it
 * disconnected. A dropped service schedules a reconnect after 90 seconds, and the two listeners
 * are kept only so that reconnect can pass them back into startConnection.
 */
package com.dl.googleplay.util;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.dl.core.tool.util.ThreadUtils;

class BillingSetupListener implements BillingClientStateListener {
    final IabTool iabTool;
    final IabTool.PurchaseResultListener purchaseListener;
    final IabTool.SkuDetailsListener skuDetailsListener;

    BillingSetupListener(IabTool iabTool, IabTool.PurchaseResultListener purchaseListener, IabTool.SkuDetailsListener skuDetailsListener) {
        this.iabTool = iabTool;
        this.purchaseListener = purchaseListener;
        this.skuDetailsListener = skuDetailsListener;
    }

    @Override
    public void onBillingSetupFinished(BillingResult responseResult) {
        if (responseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The BillingClient is ready. You can query purchases here.
            this.iabTool.connected = true;
            // Tasks run in the order they were queued; each one checks connected again, which is
            // now true, so it performs its query instead of queueing itself.
            if (!iabTool.pendingTasks.isEmpty()) {
                for (Runnable pendingTask : iabTool.pendingTasks) {
                    pendingTask.run();
                }
            }
        } else {
            this.iabTool.connected = false;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Retry the connection after a delay.
        this.iabTool.connected = false;
        // 90000 ms is 90 seconds; ReconnectTask checks the flag first and does nothing if a
        // connection has come back meanwhile.
        ThreadUtils.postDelayed(new ReconnectTask(this), 90000);
    }
}

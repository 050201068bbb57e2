/*
 * Runnable posted after a failed in-app details query; it re-runs the query for the same skus,
 * which is queued if disconnected.
 */
package com.dl.googleplay.util;

class InappSkuRetryTask implements Runnable {
    final InappSkuDetailsListener inappListener;

    InappSkuRetryTask(InappSkuDetailsListener inappListener) {
        this.inappListener = inappListener;
    }

    @Override
    public void run() {
        inappListener.iabTool.queryInappSkuDetailsAsync(inappListener.skus);
    }
}

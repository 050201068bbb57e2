/*
 * Runnable posted after a failed subscription details query; it re-runs the query for the same
 * skus.
 */
package com.dl.googleplay.util;

class SubsSkuRetryTask implements Runnable {
    final SubsSkuDetailsListener subsListener;

    SubsSkuRetryTask(SubsSkuDetailsListener subsListener) {
        this.subsListener = subsListener;
    }

    @Override
    public void run() {
        subsListener.iabTool.querySubsSkuDetailsAsync(subsListener.skus);
    }
}

/*
 * Delayed reconnect posted when the billing service disconnects; it restarts the connection with
 * the original listeners only if the connection is still down.
 */
package com.dl.googleplay.util;

class ReconnectTask implements Runnable {
    final BillingSetupListener billingSetupListener;

    ReconnectTask(BillingSetupListener billingSetupListener) {
        this.billingSetupListener = billingSetupListener;
    }

    @Override
    public void run() {
        if (!billingSetupListener.iabTool.connected) {
            billingSetupListener.iabTool.startConnection(billingSetupListener.purchaseListener, billingSetupListener.skuDetailsListener);
        }
    }
}

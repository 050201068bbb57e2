/* Stand-in for Play Billing's BillingClientStateListener (the real library is not served here):
 * told when startConnection has finished and when the service goes away. */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

/* Stand-in for Play Billing's ConsumeResponseListener (the real library is not served here): gets
 * the answer of consumeAsync with the consumed purchase token. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

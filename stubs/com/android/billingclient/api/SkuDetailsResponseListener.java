/* Stand-in for Play Billing's SkuDetailsResponseListener (the real library is not served here):
 * gets the answer of querySkuDetailsAsync. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}

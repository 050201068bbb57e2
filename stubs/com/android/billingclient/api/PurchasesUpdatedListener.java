/* Stand-in for Play Billing's PurchasesUpdatedListener (the real library is not served here): gets
 * the outcome of each purchase flow. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

/* Stand-in for Play Billing's PurchaseHistoryResponseListener (the real library is not served
 * here): gets the answer of queryPurchaseHistoryAsync. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}

package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's listener told the purchase history.
 */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecords);
}

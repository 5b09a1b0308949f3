package com.android.billingclient.api;

/**
 * Stand-in for one entry of the Play Billing purchase history: the purchase it records.
 */
public final class PurchaseHistoryRecord {
    private final String originalJson;

    PurchaseHistoryRecord(String originalJson) {
        this.originalJson = originalJson;
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord: " + originalJson;
    }
}

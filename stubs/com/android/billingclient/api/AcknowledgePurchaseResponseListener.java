package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's listener told when a purchase was acknowledged.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's listener told when a purchase was consumed.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

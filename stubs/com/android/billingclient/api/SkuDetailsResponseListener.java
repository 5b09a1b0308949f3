package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Play Billing's listener told the details of the SKUs asked for.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}

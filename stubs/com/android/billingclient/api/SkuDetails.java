package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play Billing's SKU details, read from one entry of the stand-in's catalogue
 * (sku-catalogue.json beside this file): id, type, price, priceMicros, period, freeTrialPeriod.
 */
public final class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    SkuDetails(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public String getSku() {
        // Keys "id", "priceMicros" and "period" differ from Play Billing's "productId",
        // "price_amount_micros" and "subscriptionPeriod", whose JSON would read as empty here.
        return json.optString("id");
    }

    String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public long getPriceAmountMicros() {
        return json.optLong("priceMicros");
    }

    /**
     * The catalogue holds no discounts, so the original price is the price.
     */
    public long getOriginalPriceAmountMicros() {
        return getPriceAmountMicros();
    }

    public String getSubscriptionPeriod() {
        return json.optString("period");
    }

    public String getFreeTrialPeriod() {
        return json.optString("freeTrialPeriod");
    }

    public String getIntroductoryPrice() {
        return json.optString("introductoryPrice");
    }

    public String getOriginalJson() {
        return originalJson;
    }
}

package com.android.billingclient.api;

/**
 * Stand-in for the parameters of a Play Billing purchase flow: the SKU to buy.
 */
public final class BillingFlowParams {
    private final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return skuDetails == null ? null : skuDetails.getSku();
    }

    /**
     * The SKU an upgrade replaces; no caller sets one.
     */
    public String getOldSku() {
        return null;
    }

    public static final class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /**
         * Builds even without SKU details; Play Billing's build throws then.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}

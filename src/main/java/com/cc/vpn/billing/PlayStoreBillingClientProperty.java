package com.cc.vpn.billing;

import com.android.billingclient.api.BillingClient;

import org.jetbrains.annotations.Nullable;
import org.app.kotlinutil.h1;
import org.app.kotlinutil.q0;

/**
 * Property reference named playStoreBillingClient. Its get and set go through BillingManager's
 * static billing client accessors.
 */
final class PlayStoreBillingClientProperty extends q0 {

    @Override
    @Nullable
    public Object get() {
        return BillingManager.getBillingClient((BillingManager) q);
    }

    @Override
    public void set(@Nullable Object obj) {
        BillingManager.setBillingClient((BillingManager) q, (BillingClient) obj);
    }

    PlayStoreBillingClientProperty(BillingManager manager) {
        super(manager);
    }

    @Override
    public org.o.r.g.q5.f i0() {
        return h1.d(BillingManager.class);
    }

    @Override
    public String k0() {
        return "getPlayStoreBillingClient()Lcom/android/billingclient/api/BillingClient;";
    }

    @Override
    public String b() {
        return "playStoreBillingClient";
    }
}

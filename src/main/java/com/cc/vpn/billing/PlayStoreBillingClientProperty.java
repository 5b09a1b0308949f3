/*
 * Property reference bound to one BillingManager that reads and writes its billing client through
 * BillingManager's static accessors, passing along the bound receiver. getOwner, getSignature and
 * getName describe the property for Kotlin reflection, so those strings must match
 * BillingManager's playStoreBillingClient getter.
 */
package com.cc.vpn.billing;

import com.android.billingclient.api.BillingClient;

import org.jetbrains.annotations.Nullable;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.MutablePropertyReference0;

final class PlayStoreBillingClientProperty extends MutablePropertyReference0 {

    @Override
    @Nullable
    public Object get() {
        return BillingManager.getBillingClient((BillingManager) receiver);
    }

    @Override
    public void set(@Nullable Object obj) {
        BillingManager.setBillingClient((BillingManager) receiver, (BillingClient) obj);
    }

    PlayStoreBillingClientProperty(BillingManager manager) {
        // The given manager becomes the receiver that get and set cast and pass on.
        super(manager);
    }

    @Override
    public kotlin.reflect.KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(BillingManager.class);
    }

    @Override
    public String getSignature() {
        return "getPlayStoreBillingClient()Lcom/android/billingclient/api/BillingClient;";
    }

    @Override
    public String getName() {
        return "playStoreBillingClient";
    }
}

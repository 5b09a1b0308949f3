/*
 * Process-wide registry of Play Billing callbacks. Three insertion-ordered sets hold listeners for
 * SKU details, purchase updates and purchase history, and each notify method passes one result to
 * every listener in its set in registration order. One object may implement several listener
 * types; it is then added to or removed from each matching set in a single call. Listeners must
 * not add or remove themselves from inside a callback, because the sets' iterators are fail-fast
 * and the notify loop would throw ConcurrentModificationException.
 */
package com.cc.vpn.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.TypeCastException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BillingListeners {
    /**
     * Volatile so that the double-checked creation in the companion publishes a fully built object
     * to other threads.
     */
    private static volatile BillingListeners instance;
    public static final BillingListenersCompanion Companion;
    @NotNull
    private final Set<PurchaseHistoryResponseListener> purchaseHistoryListeners;
    @NotNull
    private final Set<PurchasesUpdatedListener> purchaseListeners;
    @NotNull
    private final Set<SkuDetailsListener> skuDetailsListeners;

    public BillingListeners() {
        this.skuDetailsListeners = new LinkedHashSet<SkuDetailsListener>();
        this.purchaseListeners = new LinkedHashSet<PurchasesUpdatedListener>();
        this.purchaseHistoryListeners = new LinkedHashSet<PurchaseHistoryResponseListener>();
    }

    public static final BillingListeners getInstance() {
        return instance;
    }

    public static final void setInstance(BillingListeners billingListeners) {
        instance = billingListeners;
    }

    @NotNull
    public final Set<PurchaseHistoryResponseListener> getPurchaseHistoryListeners() {
        return this.purchaseHistoryListeners;
    }

    @NotNull
    public final Set<PurchasesUpdatedListener> getPurchaseListeners() {
        return this.purchaseListeners;
    }

    @NotNull
    public final Set<SkuDetailsListener> getSkuDetailsListeners() {
        return this.skuDetailsListeners;
    }

    public final void notifySkuDetailsResponse(@NotNull final BillingResult billingResult, @Nullable final List<SkuDetails> list) {
        Intrinsics.checkNotNullParameter(billingResult, "responseCode");
        // Every listener receives the same list reference, which may be null.
        for (final SkuDetailsListener skuDetailsListener : this.skuDetailsListeners) {
            skuDetailsListener.onSkuDetailsResponse(billingResult, list);
        }
    }

    public final void notifyPurchaseHistoryResponse(@NotNull final BillingResult billingResult, @Nullable final List<? extends PurchaseHistoryRecord> list) {
        Intrinsics.checkNotNullParameter(billingResult, "responseCode");
        for (final PurchaseHistoryResponseListener listener : this.purchaseHistoryListeners) {
            // The raw cast lets the list, typed with a wildcard, be passed to the listener
            // interface.
            listener.onPurchaseHistoryResponse(billingResult, (List) list);
        }
    }

    public final void notifyPurchasesUpdated(@NotNull final BillingResult billingResult, @Nullable final List<? extends Purchase> list) {
        Intrinsics.checkNotNullParameter(billingResult, "responseCode");
        for (final PurchasesUpdatedListener listener : this.purchaseListeners) {
            listener.onPurchasesUpdated(billingResult, (List) list);
        }
    }

    /**
     * Registers the listener in every set matching its type; throws when it was added to none.
     */
    @NotNull
    public final BillingListeners addListener(@NotNull Object listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Set to 1 by any branch that actually added the listener; it decides between returning
        // this and throwing.
        int matched = 0;
        // The contains check means an object already in every set it fits leaves matched at 0, so
        // re-adding it throws instead of doing nothing.
        if (listener instanceof PurchasesUpdatedListener && !this.purchaseListeners.contains(listener)) {
            this.purchaseListeners.add((PurchasesUpdatedListener) listener);
            matched = 1;
        }
        if (listener instanceof SkuDetailsListener && !this.skuDetailsListeners.contains(listener)) {
            this.skuDetailsListeners.add((SkuDetailsListener) listener);
            matched = 1;
        }
        if (listener instanceof PurchaseHistoryResponseListener && !this.purchaseHistoryListeners.contains(listener)) {
            this.purchaseHistoryListeners.add((PurchaseHistoryResponseListener) listener);
            matched = 1;
        }
        if (matched != 0) {
            return this;
        }
        // Thrown both for objects that implement none of the three listener types and for
        // listeners that were already fully registered.
        throw new TypeCastException("Not support type class!");
    }

    /**
     * Unregisters the listener from every set holding it; throws when it was removed from none.
     */
    @NotNull
    public final BillingListeners removeListener(@NotNull Object listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        // Mirrors addListener, so removing a listener that is in none of its matching sets throws.
        int matched = 0;
        if (listener instanceof SkuDetailsListener && this.skuDetailsListeners.contains(listener)) {
            this.skuDetailsListeners.remove(listener);
            matched = 1;
        }
        if (listener instanceof PurchasesUpdatedListener && this.purchaseListeners.contains(listener)) {
            this.purchaseListeners.remove(listener);
            matched = 1;
        }
        if (listener instanceof PurchaseHistoryResponseListener && this.purchaseHistoryListeners.contains(listener)) {
            this.purchaseHistoryListeners.remove(listener);
            matched = 1;
        }
        if (matched != 0) {
            return this;
        }
        throw new TypeCastException("Not support type class!");
    }

    static {
        Companion = new BillingListenersCompanion(null);
    }

    public static final class BillingListenersCompanion {

        private BillingListenersCompanion() {
        }

        public BillingListenersCompanion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final BillingListeners getInstance() {
            // Double-checked locking: the unlocked read handles the common case, and the second
            // read inside the lock stops two threads from each creating an instance.
            BillingListeners billingListeners = BillingListeners.getInstance();
            if (billingListeners == null) {
                synchronized (this) {
                    billingListeners = BillingListeners.getInstance();
                    if (billingListeners == null) {
                        billingListeners = new BillingListeners();
                        BillingListeners.setInstance(billingListeners);
                    }
                }
            }
            return billingListeners;
        }
    }
}

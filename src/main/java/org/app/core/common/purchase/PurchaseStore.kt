/*
 * Keeps purchases in insertion order, keyed by token; both methods take the object's lock.
 */
package org.app.core.common.purchase

import com.android.billingclient.api.Purchase
import org.o.r.g.vip.VipStatus

/**
 * The purchases Play Billing reported in this session, by token. BillingManager stores the
 * purchase in AppPrefs first, so setPurchased refreshes VipStatus from it at once.
 */
object PurchaseStore {
    private val purchases = LinkedHashMap<String, Purchase>()

    @JvmStatic
    @Synchronized
    fun addPurchase(purchase: Purchase) {
        // A purchase reported again with the same token replaces the earlier entry.
        purchases[purchase.purchaseToken] = purchase
    }

    @JvmStatic
    @Synchronized
    fun setPurchased(purchased: Boolean) {
        if (!purchased) {
            // True keeps the stored purchases and false drops them all; both paths refresh
            // VipStatus.
            purchases.clear()
        }
        VipStatus.checkStatus()
    }
}

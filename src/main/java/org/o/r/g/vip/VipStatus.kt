/*
 * Caches the purchase flag in a volatile static, so isVip is a plain read from any thread. It
 * reads false until checkStatus runs, and it changes only when checkStatus runs again.
 */
package org.o.r.g.vip

import com.cc.vpn.App
import org.o.r.g.prefs.AppPrefs

/**
 * Whether the user is a subscriber: true only when BillingManager has recorded a purchase in
 * AppPrefs. checkStatus reads that record again; the app calls it at start.
 */
class VipStatus {
    companion object {
        @Volatile
        private var vip = false

        @JvmStatic
        fun checkStatus() {
            vip = AppPrefs.getInstance(App.application).isPurchased
        }

        @JvmStatic
        fun isVip(): Boolean = vip
    }
}

/*
 * UpdatePrefs compares the current time with AppPrefs' promptShownTime, which both recordShown and
 * refresh set to now. The companion's onAdClosed feeds ad closes into that same timestamp.
 */
package org.o.r.g.consent

import com.cc.vpn.App
import org.o.r.g.prefs.AppPrefs

/**
 * Paces what the app puts before the user on its own. The update prompt waits its interval after
 * the last prompt or the last ad closed. The app asks no ad consent of its own, so ads may show.
 */
class ConsentManager {
    object UpdatePrefs {
        /**
         * Seconds between two update prompts; UpdateDialogConfig's default is one hour.
         */
        private var showInterval = 3600L

        fun setShowInterval(seconds: Long) {
            showInterval = seconds
        }

        fun canShow(): Boolean =
            System.currentTimeMillis() - AppPrefs.getInstance(App.application).promptShownTime >= showInterval * 1000L

        fun recordShown() {
            AppPrefs.getInstance(App.application).promptShownTime = System.currentTimeMillis()
        }

        /**
         * An ad has just closed: the next update prompt waits a full interval from now.
         */
        fun refresh() = recordShown()
    }

    companion object {
        @JvmStatic
        fun canShowAds(): Boolean = true

        @JvmStatic
        fun onAdClosed() = UpdatePrefs.refresh()
    }
}

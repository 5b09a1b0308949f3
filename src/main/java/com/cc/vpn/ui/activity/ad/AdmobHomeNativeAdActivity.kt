/*
 * Opens a page that uses the shared native-ad layout and fills it with the view AdManager returns
 * for a splash native request. The companion's showNativeAd does this filling for this page and
 * also for AdmobResultNativeAdActivity, which uses the same layout ids.
 */
package com.cc.vpn.ui.activity.ad

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.cc.goo.AdManager
import com.cc.vpn.R
import com.cc.vpn.ui.activity.OriginActivity
import org.o.r.g.effect.AdRequestFactory

/**
 * Full-screen page for the cached splash native ad, opened by HomeAdManager.showHomeAd.
 */
class AdmobHomeNativeAdActivity : OriginActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_native_ad)
        // The layout must be set before showNativeAd runs, because it looks up ad_container and
        // close_button in it.
        showNativeAd(this, AdManager.Companion.getInstance(this).getNativeView(AdRequestFactory.createSplashNativeRequest(true)))
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AdmobHomeNativeAdActivity::class.java))
        }

        /**
         * Puts the ad view into the page and closes the page from its close button; with no ad
         * view the page closes at once.
         */
        fun showNativeAd(activity: Activity, adView: View?) {
            if (adView == null) {
                activity.finish()
                return
            }
            // The ad view is added to the container; the close button does nothing but finish the
            // page.
            activity.findViewById<FrameLayout>(R.id.ad_container).addView(adView)
            activity.findViewById<View>(R.id.close_button).setOnClickListener { activity.finish() }
        }
    }
}

/*
 * The same page as AdmobHomeNativeAdActivity, but filled with the view AdManager returns for a
 * result native request. Because it uses that activity's showNativeAd, the page closes at once
 * when no view is returned.
 */
package com.cc.vpn.ui.activity.ad

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cc.goo.AdManager
import com.cc.vpn.R
import com.cc.vpn.ui.activity.OriginActivity
import org.o.r.g.effect.AdRequestFactory

/**
 * Full-screen page for the cached result native ad, opened by HomeAdManager.showHomeAd.
 */
class AdmobResultNativeAdActivity : OriginActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_native_ad)
        // The content view is set first because showNativeAd looks up its views.
        AdmobHomeNativeAdActivity.showNativeAd(this, AdManager.Companion.getInstance(this).getNativeView(AdRequestFactory.createResultNativeRequest(true)))
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AdmobResultNativeAdActivity::class.java))
        }
    }
}

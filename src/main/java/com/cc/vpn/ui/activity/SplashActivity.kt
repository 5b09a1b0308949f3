/*
 * Decides where a launch goes after a short branded wait. Users who have not accepted the terms
 * get an analytics event and are sent to the terms screen. Everyone else gets an optional app open
 * ad, a splash ad load and then a routing step. All waits run on one Handler: either a fixed
 * 3-second post or a 200 ms polling Runnable counted by pageCount. Both end in goNextPage2, which
 * picks home or the trial screen from VIP state, billing state and when the trial screen last
 * showed.
 */
package com.cc.vpn.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import com.cc.goo.AdManager
import com.cc.vpn.App
import com.cc.vpn.R
import com.cc.vpn.ad.AdConfig
import com.cc.vpn.App.Companion.appOpenLifecycle
import com.cc.vpn.billing.BillingManager
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.o.r.g.vip.VipStatus
import org.o.r.g.request.AdStyle
import org.o.r.g.request.AdLoadRequest
import org.o.r.g.ads2.RemoteConfig
import org.o.r.g.listener.ExitAdListener
import org.o.r.g.listener.FallbackAdListener
import org.o.r.g.listener.HomeAdListener
import org.o.r.g.listener.NativeAdListener
import org.o.r.g.listener.ResultAdListener
import org.o.r.g.listener.SplashAdListener
import org.app.analytics.AnalyticsLogger
import org.o.r.g.config.ConfigManager
import org.o.r.g.effect.AdRequestFactory
import org.o.r.g.effect.ViewDialogKt.makeGone
import org.o.r.g.event.EventBus
import org.dorravio.fetch.CloudConfigFetcher
import org.o.r.g.log.Logger
import org.o.r.g.prefs.AppPrefs
import org.strongswan.android.logic.CharonVpnService

class SplashActivity : OriginActivity(), EventBus.InterstitialAdListener, EventBus.ResultAdListener {
    /**
     * Number of 200 ms polls nextRunnable has made; reset in onCreate and compared against
     * splashWaitCount.
     */
    var pageCount = 0
    /**
     * Set by loadSplashContent; true only when ads are allowed, the AdManager reports ready and
     * the remote config enables the app open ad.
     */
    var showAppOpenAd = false
    /**
     * Every delayed step of this screen is posted on this one Handler, so onDestroy can cancel
     * them all with a single call.
     */
    val handler = Handler()
    
    private val adManager = AdManager.Companion.getInstance(App.application)
    
    /**
     * Ends the splash by opening HomeActivity, tagged with this class's simple name under the
     * source extra, and finishing so back does not return here.
     */
    private fun openHome() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("source", SplashActivity::class.java.simpleName)
        
        startActivity(intent)
        finish()
    }

    /**
     * Routes the user after the wait. VIP users, and users for whom hasPurchases() returns false,
     * go home. Otherwise the trial screen opens if it was never shown (lastShowTime 0) or if at
     * least try_page_time hours have passed since it was. A try_page_time of 0 sends them home
     * instead.
     */
    private fun goNextPage2() {
        val time = FirebaseRemoteConfig.getInstance().getLong("try_page_time")
        val lastShowTime = AppPrefs.getInstance(applicationContext).lastShowTime
        val delta = System.currentTimeMillis() - lastShowTime
        // The remote value is in hours. For example, 24 gives 86,400,000 ms, so a trial shown 25
        // hours ago is shown again and one shown 23 hours ago is not.
        val requestTime = time * 60 * 60 * 1000
        Logger.debug(
            "SplashAct",
            "goNextPage() called time" + time + "  lastShowTime=" + lastShowTime + " " + (delta >= requestTime)
        )
        if (VipStatus.isVip()) {
            openHome()
        } else if (BillingManager.getInstance(App.application).hasPurchases()) {
            if (lastShowTime == 0L) {
                openSkuTry()
            } else {
                if (time == 0L) {
                    openHome()
                } else if (System.currentTimeMillis() - lastShowTime >= requestTime) {
                    openSkuTry()
                } else {
                    openHome()
                }
            }
        } else {
            openHome()
        }
    }

    private fun openSkuTry() {
        // Stamps the show time before launching, so the next try_page_time interval counts from
        // now; finish keeps back from returning to the splash.
        AppPrefs.getInstance(applicationContext).lastShowTime = System.currentTimeMillis()
        val intent = Intent(this, SkuTryActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Unlike the other openers this one does not finish, so the splash stays under the plan
     * screen.
     */
    private fun openSkuPlan() {
        val intent = Intent()
        intent.setClass(this, SkuPlanActivity::class.java)
        startActivity(intent)
    }

    private fun openTermsUse() {
        val intent = Intent(this, TermsUseActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Returns true only when an ad load was started, which makes splashLoader poll with
     * nextRunnable; false sends it to the fixed 3-second wait. The native setting is checked
     * before the interstitial one.
     */
    fun tryLoadSplashAd(): Boolean {
        if (!AdConfig.shouldShowAd()) {
            return false
        }
        
        val config = ConfigManager.getInstance(applicationContext).config
        val adinfo = config.adInfo
        
        return when {
            adinfo.splashNative -> tryLoadSplashAdByStyle(config)
            adinfo.splashIn -> tryPreloadAd(config)
            else -> false
        }
    }
    
    /**
     * Returns false without loading when a splash interstitial is already cached; otherwise
     * returns whatever loadAd reports.
     */
    fun tryPreloadAd(config: RemoteConfig): Boolean {
        return if (!AdManager.Companion.getInstance(applicationContext).hasCachedAd(AdRequestFactory.createSplashInRequest(true))) {
            AdManager.Companion.getInstance(applicationContext).loadAd(AdRequestFactory.createSplashInRequest(true))
        } else false
    }

    /**
     * Starts a native splash load unless config.splashNative is off or an ad is already cached.
     * Styles 1 to 6 each pick their own listener class; any other value uses the same one as style
     * 1, so a style of 0 or 7 loads with FallbackAdListener.
     */
    fun tryLoadSplashAdByStyle(config: RemoteConfig): Boolean {
        if (config.splashNative) {
            if (AdManager.Companion.getInstance(applicationContext).hasCachedAd(AdRequestFactory.createSplashNativeRequest(true))) {
                return false
            }
            val listener: AdStyle = when(config.adInfo.splashNativeStyle) {
                1 -> FallbackAdListener()
                2 -> SplashAdListener()
                3 -> ResultAdListener()
                4 -> HomeAdListener()
                5 -> ExitAdListener()
                6 -> NativeAdListener()
                else -> FallbackAdListener()
            }
            val adRequest = AdLoadRequest(AdRequestFactory.createSplashNativeRequest(true), listener)
            AdManager.Companion.getInstance(applicationContext).loadWithInfo(adRequest)
            Logger.info("securevpn", "load splash ad "+listener.javaClass.simpleName)
            return true
        }
        return false
    }

    /**
     * Two paths hinge on termsAccepted. Returning users get remote-config styling, the optional
     * app open ad and the splash ad flow. First-time users get an analytics event and the terms
     * screen after 200 ms.
     */
    private fun loadSplashContent() {
        showAppOpenAd = AdConfig.shouldShowAd() &&
            adManager.isReady() &&
            ConfigManager.getInstance(applicationContext).config.adInfo.appOpenAd
            
        if (AppPrefs.getInstance(applicationContext).termsAccepted) {
            // Remote config tunes the splash look; an empty slogan keeps the layout's own text.
            val slog = FirebaseRemoteConfig.getInstance().getString("splash_slog")
            val hideAppName = FirebaseRemoteConfig.getInstance().getBoolean("splash_appname_gone")
            val hideSlogan = FirebaseRemoteConfig.getInstance().getBoolean("splash_slog_gone")
            val hideLoading = FirebaseRemoteConfig.getInstance().getBoolean("splash_loading_gone")
            if (!TextUtils.isEmpty(slog)) {
                val slogView = findViewById<AppCompatTextView>(R.id.tv_slog)
                slogView.text = slog
            }
            val tvTitleText = findViewById<AppCompatTextView>(R.id.tv_app_title)
            tvTitleText.visibility = if (hideAppName) View.GONE else View.VISIBLE
            val tvSlog = findViewById<AppCompatTextView>(R.id.tv_slog)
            tvSlog.visibility = if (hideSlogan) View.GONE else View.VISIBLE
            val progressBar = findViewById<ContentLoadingProgressBar>(R.id.progress_bar)
            progressBar.visibility = if (hideLoading) View.GONE else View.VISIBLE
            
            // Starts the splash ad load and schedules what follows; also the fallback when the app
            // open ad fails to show.
            val splashLoader = {
                val load = tryLoadSplashAd()
                Logger.debug("SplashTest", "end load=$load")
                if (load) {
                    // A load is pending, so poll every 200 ms until splashWaitCount polls have
                    // passed.
                    handler.postDelayed(nextRunnable, 200)
                } else {
                    // Nothing to wait for, so route after a fixed 3 seconds.
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            goNextPage2()
                        }
                    }, 3000)
                }
            }

            if (showAppOpenAd) {
                appOpenLifecycle.setSplashShowing(true)
                appOpenLifecycle.setAppOpenEnabled(true)
                
                // Show app open ad with callback to continue after showing
                val config = ConfigManager.getInstance(applicationContext).config
                val appOpenRequest = AdRequestFactory.createAppOpenRequest(true)
                // The ad unit is taken from the remote config adInfo rather than left to the
                // factory.
                appOpenRequest.setAdUnit(config.adInfo.appOpenAdUnit)
                    
                // Dismissal goes straight to openHome, so the trial screen check in goNextPage2 is
                // skipped on this path; a failed show falls back to splashLoader.
                adManager.adLoader.showAd(this, appOpenRequest, object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        // Once the ad is closed, go on to the home screen.
                        openHome()
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                        super.onAdFailedToShowFullScreenContent(adError)
                        splashLoader()
                    }

                    override fun onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent()
                    }
                })
            } else {
                splashLoader()
            }

            finishLoading()
        } else {
            val onboardingText = findViewById<AppCompatTextView>(R.id.tv_slog)
            makeGone(onboardingText)
            finishLoading()

            // Collects every common param plus ip_country, users_type and the local hour. mix
            // joins the common values, the user type and the hour, each followed by a comma;
            // values a and b for a non-VIP user at 14:xx give a,b,common,14,.
            val bundle = Bundle()
            var params = ""
            for (k in AnalyticsLogger.getCommonParams().keys) {
                val value = AnalyticsLogger.getCommonParams()[k]
                bundle.putString(k, value)
                params += "$value,"
            }
            var ip_country = AppPrefs.getInstance(App.application).ipCountry
            // An empty stored country is replaced with a fixed marker so the parameter is never
            // blank.
            if (TextUtils.isEmpty(ip_country)) {
                ip_country = "defalut"
            }

            bundle.putString("ip_country", ip_country)
            bundle.putString("users_type", if (VipStatus.isVip()) "vip" else "common")
            bundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())
            //mix segment
            bundle.putString("mix", params + (if (!VipStatus.isVip()) "common" else "vip") + ","
                    + DateFormat.format("HH", System.currentTimeMillis()) + ",")

            // A logging failure is printed and ignored, so the terms screen below is still opened.
            try {
                val firebaseAnalytics = FirebaseAnalytics.getInstance(App.application)
                firebaseAnalytics.logEvent("new_splash_show", bundle)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Posted on the shared Handler, so onDestroy cancels it if the splash goes away first.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    openTermsUse()
                }
            }, 200L)
        }
    }

    fun finishLoading() {
    }

    /**
     * setContentView must come before loadSplashContent, which looks up views by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageCount = 0
        setContentView(R.layout.content_splash)
        // Connects billing, so the subscription details goNextPage2 asks for load during the wait.
        lifecycle.addObserver(BillingManager.getInstance(App.application))
        val actionBar = supportActionBar
        actionBar?.title = ""
        loadSplashContent()
        
        // Both fetches start on every launch and nothing here waits for them.
        CloudConfigFetcher.getInstance().fetchCloudConfig()
        CloudConfigFetcher.getInstance().fetchDisallowList()

        // Registered after the ad flow has started; from here on onInterstitialClosed can route
        // home.
        EventBus.register(this)
        EventBus.registerResult(this)

        // Starts the VPN service with a custom action string on every splash launch.
        val intent = Intent(applicationContext, CharonVpnService::class.java)
        intent.setAction("org.strongswan.android.defalut.notification")
        applicationContext.startService(intent)

        val debugTip = findViewById<AppCompatTextView>(R.id.debug_tip)
        debugTip.visibility = View.GONE

        // Built the same way as the first-run event, but logged as hot_start on every launch, so a
        // first-run launch logs both events.
        var params = ""
        val bundle = Bundle()
        for (k in AnalyticsLogger.getCommonParams().keys) {
            val value = AnalyticsLogger.getCommonParams()[k]
            bundle.putString(k, value)
            params += "$value,"
        }
        var ip_country = AppPrefs.getInstance(App.application).ipCountry
        if (TextUtils.isEmpty(ip_country)) {
            ip_country = "defalut"
        }

        bundle.putString("ip_country", ip_country)
        bundle.putString("users_type", if (VipStatus.isVip()) "vip" else "common")
        bundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())
        //mix segment
        bundle.putString("mix", params + (if (!VipStatus.isVip()) "common" else "vip") + ","
                + DateFormat.format("HH", System.currentTimeMillis()) + ",")

        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(App.application)
            firebaseAnalytics.logEvent("hot_start", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The waits and the ad polling posted above must not open another screen from here.
        handler.removeCallbacksAndMessages(null)
        EventBus.unregister(this)
        EventBus.unregisterResult(this)
    }

    /**
     * Left empty without calling super, so the back key does nothing while the splash shows.
     */
    override fun onBackPressed() {

    }
    
    /**
     * An interstitial reported closed through EventBus goes straight home, without the goNextPage2
     * trial check.
     */
    override fun onInterstitialClosed(name: String?) {
        openHome()
    }

    override fun onInterstitialLoaded(name: String?) {
    }

    override fun onInterstitialShown(name: String?) {
    }

    override fun onSuccess(name: String?) {
    }

    override fun onFailure(name: String?, code: String?) {
    }

    override fun onClick(name: String?) {
    }

    /**
     * Polls until pageCount reaches splashWaitCount. With a count of 10 it routes on the eleventh
     * run, about 2,200 ms after splashLoader posts it; a count of 0 or less routes on the first
     * run, after 200 ms.
     */
    var nextRunnable: Runnable = object : Runnable {
        override fun run() {
            val time = ConfigManager.getInstance(applicationContext).config.splashWaitCount
            if (pageCount >= time) {
                Logger.info("lumen", "go next page count : "+pageCount)
                goNextPage2()
            } else {
                Logger.info("lumen", "count : "+pageCount)
                handler.postDelayed(this, 200)
                pageCount++
            }
        }
    }
}

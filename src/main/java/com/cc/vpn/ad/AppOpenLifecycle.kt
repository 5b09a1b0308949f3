/*
 * Watches the app's process-level foreground state and its current activity to show an app-open ad
 * when the user comes back from background. ON_PAUSE records that the app went to background; the
 * next ON_START checks ad config and the enable switch, starts a load if no ad is ready, and shows
 * a ready ad over the current activity unless it is a splash or ad screen. Activity callbacks keep
 * currentActivity updated and restyle each created activity's window background from remote theme
 * values, while skipOnceByOpenAdShow links the ad decision in onStart to that styling. One
 * instance is built at startup and stored in App.appOpenLifecycle.
 */
package com.cc.vpn.ad

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.cc.goo.AdManager
import com.cc.vpn.AppKt.getApplication
import com.cc.vpn.theme.ThemeValueProvider
import com.cc.vpn.theme.ThemeValues
import com.cc.vpn.theme.WindowBgMode
import com.cc.vpn.ui.activity.SplashActivity
import com.cc.vpn.ui.activity.ad.AdmobHomeNativeAdActivity
import com.cc.vpn.ui.activity.ad.AdmobResultNativeAdActivity
import com.google.android.gms.ads.AdActivity
import org.o.r.g.config.ConfigManager
import org.o.r.g.log.Logger
import org.o.r.g.ads2.RemoteConfig
import org.o.r.g.effect.AdRequestFactory

@SuppressLint("StaticFieldLeak")
class AppOpenLifecycle(
    application: Application,
) : Application.ActivityLifecycleCallbacks, LifecycleObserver {
    val tag = "AppOpenLifecycle"
    /**
     * True after init and after each process ON_START; false after ON_PAUSE.
     */
    var inForeground: Boolean = false
    /**
     * Last activity that started or resumed; set to null when any activity is destroyed.
     */
    private var currentActivity: Activity? = null
    /**
     * Set by ON_PAUSE and reset at the end of the next onStart; onStart can only decide to show an
     * ad while it is true.
     */
    private var wentToBackground: Boolean = false
    var canShowAd: Boolean = false
    /**
     * True from an onStart that decided to show the open ad until an AdActivity is destroyed;
     * applyBackground reads it for listed activities.
     */
    var skipOnceByOpenAdShow: Boolean = false
    /**
     * Set by Splash while it shows its own open ad (setSplashShowing), so Home does not put its ad
     * over it. Home clears it with setShowOnResume(false) after its first ad check.
     */
    var needCheckFromSplash: Boolean = false
        private set
    /**
     * Switch onStart reads before it shows an open ad.
     */
    private var appOpenEnabled: Boolean = true

    /**
     * setSplashShowing and setShowOnResume both write the same needCheckFromSplash field.
     */
    fun setSplashShowing(showing: Boolean) {
        needCheckFromSplash = showing
    }

    fun setShowOnResume(show: Boolean) {
        needCheckFromSplash = show
    }

    fun setAppOpenEnabled(enabled: Boolean) {
        appOpenEnabled = enabled
    }

    // Set before init registers the observer: a process already started calls onStart at once.
    private val adManager: AdManager = AdManager.Companion.getInstance(application)

    /**
     * Registration can run onStart at once, which already sets inForeground; the last line sets it
     * true either way.
     */
    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        application.registerActivityLifecycleCallbacks(this)
        inForeground = true
    }

    /**
     * Declared after init, so these lazy delegates do not yet exist while init runs; onStart,
     * which may run there, uses neither.
     */
    val remoteStyle: ThemeValues by lazy { ThemeValueProvider() }
    private val windowBg: GradientDrawable by lazy { GradientDrawable() }

    /**
     * Does nothing unless remote window mode is enabled; any exception from the theme values or
     * window access is caught and printed.
     */
    private fun applyBackground(activity: Activity?) {
        try {
            if (remoteStyle.isWindowModeEnabled) {
                val filterActivities = remoteStyle.windowFilterActivities
                // An empty filter list or a null activity skips the listed-activity check and goes
                // to the general styling below.
                if (filterActivities.isNotEmpty() && activity != null) {
                    if (filterActivities.contains(activity.javaClass.simpleName)) {
                        // Listed activities are only styled while the open ad is being shown
                        if (!skipOnceByOpenAdShow || activity !is AdActivity || !remoteStyle.isForceOpenAdActivity) {
                            return
                        }
                        when (remoteStyle.windowBackgroundMode) {
                            WindowBgMode.USE_SolidColor -> {
                                // Solid mode uses only the first color; an empty color list leaves
                                // the background unchanged.
                                val colorArray = remoteStyle.windowColors
                                if (colorArray.isNotEmpty()) {
                                    activity.window?.decorView?.setBackgroundColor(colorArray[0])
                                }
                            }

                            WindowBgMode.USE_LinearGradient -> {
                                val colorArray2 = remoteStyle.windowColors
                                // Gradient mode needs at least two colors, so a single color
                                // leaves the background unchanged.
                                if (colorArray2.size > 1) {
                                    // One GradientDrawable instance is reused as the background of
                                    // every activity styled with a gradient.
                                    windowBg.colors = colorArray2
                                    windowBg.gradientType = GradientDrawable.LINEAR_GRADIENT
                                    windowBg.orientation = remoteStyle.windowOrientation
                                    activity.window?.decorView?.background = windowBg
                                }
                            }

                            else -> {
                                // Any other mode paints the window black.
                                activity.window?.decorView?.setBackgroundColor(Color.BLACK)
                            }
                        }

                    }
                }

                // 设置activity颜色
                when (remoteStyle.windowBackgroundMode) {
                    WindowBgMode.USE_SolidColor -> {
                        val colorArray = remoteStyle.windowColors
                        if (colorArray.isNotEmpty()) {
                            activity?.window?.decorView?.setBackgroundColor(colorArray[0])
                        }
                    }

                    WindowBgMode.USE_LinearGradient -> {
                        val colorArray2 = remoteStyle.windowColors
                        if (colorArray2.size > 1) {
                            windowBg.colors = colorArray2
                            windowBg.gradientType = GradientDrawable.LINEAR_GRADIENT
                            windowBg.orientation = remoteStyle.windowOrientation
                            activity?.window?.decorView?.background = windowBg
                        }
                    }

                    else -> {
                        activity?.window?.decorView?.setBackgroundColor(Color.BLACK)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds an app-open request for the configured unit and returns whether a load started or is
     * already running.
     */
    private fun loadOpenAd(config: RemoteConfig): Boolean {
        val builder = AdRequestFactory.createAppOpenRequest(true)
        val openId = config.adInfo.appOpenAdUnit
        builder.setAdUnit(openId)
        return AdManager.Companion.getInstance(getApplication()).loadAppOpenAd(builder)
    }

    /**
     * True when the tracked activity is the splash, an AdMob AdActivity or either native-ad
     * screen, false when none is tracked; onStart uses it to avoid showing an open ad over these
     * screens.
     */
    fun isFilterActivity(): Boolean {
        currentActivity?.let { act ->
            return act is SplashActivity || act is AdActivity
                    || act is AdmobHomeNativeAdActivity
                    || act is AdmobResultNativeAdActivity
        }
        return false
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Styling happens once per creation, so a recreated activity is styled again.
        applyBackground(activity)
        Logger.d(tag, "onActivityCreated() called with: activity = $activity, savedInstanceState = $savedInstanceState")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger.d(tag, "onActivityDestroyed() called with: activity = $activity")
        if (activity is AdActivity) {
            // The ad screen closing ends the window in which listed activities are styled.
            skipOnceByOpenAdShow = false
            Logger.i(tag, "onActivityDestroyed() called with: activity = AdActivity")
        }

        // Cleared for any destroyed activity, not only when it matches the tracked one.
        currentActivity = null
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.d(tag, "onActivityPaused() called with: activity = $activity")
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.d(tag, "onActivityResumed() called with: activity = $activity")
        // Updated on both start and resume, so the latest visible activity wins.
        this.currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStarted(activity: Activity) {
        Logger.d(tag, "onActivityStarted() called with: activity = $activity")
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
        Logger.d(tag, "onActivityStopped() called with: activity = $activity")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Logger.i(tag, "onPause AppOpenLifecycle")
        wentToBackground = true
        inForeground = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        Logger.i(tag, "onStart  $currentActivity")
        inForeground = true
        val config = ConfigManager.getInstance(getApplication()).getConfig()
        // This local shadows the canShowAd property, which keeps its own value.
        val canShowAd = (AdConfig.shouldShowAd() && config.adInfo.appOpenAd && appOpenEnabled)
        //广告还没准备好就加载
        if (canShowAd && !adManager.isReady()) {
            loadOpenAd(config)
        }

        // Example: back from background, config allowing ads, an ad ready and a normal screen on
        // top gives true; a cold start gives false because wentToBackground is still false, and so
        // does a case where the load above has only just started.
        skipOnceByOpenAdShow = (canShowAd && wentToBackground
                && adManager.isReady() && !isFilterActivity())

        Logger.i(tag, "onStart needSkipOnceByOpenAdShow=$skipOnceByOpenAdShow !filterActivity()=${!isFilterActivity()}" +
                " isGoBackgroundOnce=$wentToBackground canShowAd=$canShowAd" +
                " can=${AdConfig.shouldShowAd()} !adSkd.isOpenAdReady()=${!adManager.isReady()} ")

        // With no tracked activity nothing is shown, though skipOnceByOpenAdShow keeps the value
        // computed above.
        currentActivity?.let { act ->
            if (skipOnceByOpenAdShow) {
                val builder = AdRequestFactory.createAppOpenRequest(true)
                val openId = config.adInfo.appOpenAdUnit
                builder.setAdUnit(openId)
                // A new app-open request for the configured unit is built and passed to the ad
                // loader along with the current activity.
                this.adManager.adLoader.showAd(act, builder, null)
                Logger.i(tag, "onStart  show!}")
            } else {
                Logger.i(tag, "onStart not show!}")
            }
        }

        // Reset so that another ON_PAUSE is needed before a later onStart can show an ad.
        wentToBackground = false
    }
}

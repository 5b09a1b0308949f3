/*
 * Drives the app's screens under Robolectric and checks which full-screen ad opens by finding
 * AdActivity among the started activities. Each test begins from CONFIG and empty splash caches.
 * It sends the process lifecycle events itself, since nothing else delivers them. tearDown idles,
 * moves the process to the background and clears the purchase, so state held for the whole process
 * does not carry into the next test.
 */
package com.cc.vpn.ad

import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProviders
import com.cc.goo.AdManager
import com.cc.vpn.App
import com.cc.vpn.R
import com.cc.vpn.ui.activity.AboutActivity
import com.cc.vpn.ui.activity.HomeActivity
import com.cc.vpn.ui.activity.SplashActivity
import com.cc.vpn.ui.activity.ad.AdmobHomeNativeAdActivity
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.o.r.g.ads2.RemoteConfig
import org.o.r.g.config.ConfigManager
import org.o.r.g.effect.AdRequestFactory
import org.o.r.g.effect.HomeAdManager
import org.o.r.g.event.EventBus
import org.o.r.g.json.GsonParser
import org.o.r.g.prefs.AppPrefs
import org.o.r.g.viewmodel.HomeViewModel
import org.o.r.g.vip.VipStatus
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.strongswan.android.logic.VpnStateService
import org.valmedex.nativead.AdCache
import java.time.Duration

/**
 * The ad placements through the Mobile Ads stand-in, with the ad units the config server's "r" part
 * carries (CONFIG).
 */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Tests that change the config through useConfig start again from CONFIG here.
        useConfig(CONFIG)
        AppPrefs.getInstance(app).termsAccepted = true
        // AdManager and the ad cache live as long as the process, and Robolectric keeps them from
        // one test's application to the next.
        AdManager.Companion.getInstance(app).context = app
        // poll returns null once a key's queue is empty, which ends each loop with both caches
        // drained.
        listOf(AdConfig.SPLASH_INTERSTITIAL, AdConfig.SPLASH_NATIVE).forEach { key ->
            while (AdCache.getInstance().poll(key) != null) {
            }
        }
    }

    @After
    fun tearDown() {
        // Lets the loads a closed ad starts finish here, not in the next test.
        idle()
        // Leaves the process in the background, so the next test's ON_RESUME counts as a new
        // foreground.
        process(Lifecycle.Event.ON_STOP)
        AppPrefs.getInstance(app).setPurchased(false)
        // VipStatus keeps its own copy of the flag, so it must read AppPrefs again.
        VipStatus.checkStatus()
    }

    @Test
    fun splashShowsTheOpenAdThenOpensHomeWhenItCloses() {
        // The first start loads the open ad as the process starts.
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Android would report the process resumed once the first screen is up.
        process(Lifecycle.Event.ON_RESUME)
        idle()
        first.pause().stop().destroy()
        process(Lifecycle.Event.ON_STOP)
        // Only the starts from the next launch remain for nextAd to search.
        shadowOf(app).clearNextStartedActivities()

        // The next launch shows it on the splash, and Home is told not to put its own ad over it.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val ad = nextAd()
        assertNotNull(ad)
        assertTrue(App.appOpenLifecycle.needCheckFromSplash)

        close(ad!!)
        // Closing the ad is what sends the splash on to Home.
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    @Test
    fun openAdShowsWhenTheAppComesBackFromBackground() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup()
        process(Lifecycle.Event.ON_RESUME)
        idle()
        // The first start shows none.
        assertNull(nextAd())

        toBackgroundAndBack(about)
        // Coming back from the background opens the open ad, and the user closes it.
        close(nextAd()!!)
        about.pause().stop().destroy()
    }

    @Test
    fun noOpenAdOverTheSplashWhenTheAppComesBack() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        process(Lifecycle.Event.ON_RESUME)
        idle()
        // The open ad has loaded, so the null below comes from the splash being on top, not from a
        // missing ad.
        assertTrue(AdManager.Companion.getInstance(app).isReady)
        shadowOf(app).clearNextStartedActivities()

        toBackgroundAndBack(splash)
        assertNull(nextAd())
        splash.pause().stop().destroy()
    }

    @Test
    fun homeShowsTheSplashInterstitialAfterConnect() {
        val events = mutableListOf<String>()
        val listener = object : EventBus.InterstitialAdListener {
            override fun onInterstitialClosed(from: String?) { events.add("closed $from") }
            override fun onInterstitialLoaded(from: String?) { events.add("loaded $from") }
            override fun onInterstitialShown(from: String?) { events.add("shown $from") }
        }
        // Registered before Home starts, so the load event is recorded too.
        EventBus.register(listener)
        // Home opens with nothing cached: its check loads the splash interstitial.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        assertNull(nextAd())

        // The engine reports the tunnel up: Home opens the result screen with its ad.
        ViewModelProviders.of(home.get()).get(HomeViewModel::class.java).stateLiveData.value = VpnStateService.State.CONNECTED
        // Two seconds of looper time lets the work Home posts with a delay run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        close(nextAd()!!)
        // One load, one show and one close, all from the splash_in placement, in that order.
        assertEquals(listOf("loaded splash_in", "shown splash_in", "closed splash_in"), events)
        EventBus.unregister(listener)
    }

    @Test
    fun homeShowsTheSplashNativeAdInItsOwnPage() {
        // With the splash interstitial off, Home's ad goes to the native page instead.
        useConfig(CONFIG.replace("\"splash_in\": true", "\"splash_in\": false"))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        // Clears Home's own starts, so the next one read is the one showHomeAd makes.
        shadowOf(app).clearNextStartedActivities()
        HomeAdManager.showHomeAd(home.get())

        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AdmobHomeNativeAdActivity::class.java.name, intent?.component?.className)
        val page = Robolectric.buildActivity(AdmobHomeNativeAdActivity::class.java, intent).setup().get()
        // One child in the container means the native ad has been placed.
        assertEquals(1, page.findViewById<FrameLayout>(R.id.ad_container)!!.childCount)
        page.findViewById<android.view.View>(R.id.close_button)!!.performClick()
        // The close button finishes the page.
        assertTrue(page.isFinishing)
    }

    @Test
    fun homeBannerLoadsIntoItsSlot() {
        // The unit comes from homeBannerId in CONFIG.
        assertEquals(BANNER_ID, AdConfig.getAdUnitId())
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        // The banner is the container's first child.
        val banner = home.get().findViewById<FrameLayout>(R.id.ad_view_container)!!.getChildAt(0) as AdView
        // The stand-in shows its box once the unit has loaded.
        assertEquals(1, banner.childCount)
    }

    @Test
    fun noAdForAVipOrInsideTheRemoteDelay() {
        // Home's check, with nothing cached, loads the splash interstitial.
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Clears any shown flag an earlier test may have left, so this call can load.
        HomeAdManager.setAdShown(false)
        HomeAdManager.showHomeAd(about)
        idle()
        assertTrue(AdManager.Companion.getInstance(app).hasCachedAd(AdRequestFactory.createSplashInRequest(true)))

        // Inside the remote delay, counted from the first launch.
        useConfig(CONFIG.replace("\"noAdTime\": 0", "\"noAdTime\": 3600"))
        AppPrefs.getInstance(app).firstLaunchTime = System.currentTimeMillis() - 60_000L
        assertFalse(AdConfig.shouldShowAd())
        HomeAdManager.showHomeAd(about)
        assertNull(nextAd())
        AppPrefs.getInstance(app).firstLaunchTime = System.currentTimeMillis() - 3_601_000L
        assertTrue(AdConfig.shouldShowAd())

        // A VIP gets none, not even the interstitial already loaded.
        AppPrefs.getInstance(app).setPurchased(true)
        // Reads the purchase into VipStatus, which shouldShowAd then sees.
        VipStatus.checkStatus()
        assertFalse(AdConfig.shouldShowAd())
        HomeAdManager.showHomeAd(about)
        assertNull(nextAd())
    }

    private fun useConfig(json: String) =
        ConfigManager.getInstance(app).setExtra(GsonParser().fromJson(json, RemoteConfig::class.java))

    /**
     * idle runs only the tasks already due; it does not move the clock as idleFor does.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Robolectric starts no provider of the manifest, so ProcessLifecycleOwner hears nothing of its
     * own: the test sends the process events Android would.
     */
    private fun process(event: Lifecycle.Event) =
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(event)

    private fun toBackgroundAndBack(screen: ActivityController<*>) {
        // The screen stops before the process reports ON_STOP, and the process reports ON_RESUME
        // before the screen resumes.
        screen.pause().stop()
        process(Lifecycle.Event.ON_STOP)
        screen.restart()
        process(Lifecycle.Event.ON_RESUME)
        screen.resume()
    }

    /**
     * The next full-screen ad the app opened, past any other screen it started.
     */
    private fun nextAd(): Intent? = generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.component?.className == AdActivity::class.java.name }

    /**
     * The user closes the full-screen ad.
     */
    private fun close(intent: Intent) {
        val ad = Robolectric.buildActivity(AdActivity::class.java, intent).setup()
        // Finishing and then ending the ad activity's lifecycle is how the app hears the close, as
        // the event list in the connect test shows.
        ad.get().finish()
        ad.pause().stop().destroy()
    }

    companion object {
        /**
         * Used both in CONFIG and in the banner test, so both name the same unit.
         */
        const val BANNER_ID = "ca-app-pub-3940256099942544/6300978111"

        /**
         * Ads allowed from the first launch, with a unit for each placement the app loads.
         */
        const val CONFIG = """{
  "noAdTime": 0,
  "homeBannerShow": true,
  "splash_native": true,
  "adinfo": {
    "app_open_ad": true,
    "appOpenAdUnit": {"ids": [{"id": "ca-app-pub-3940256099942544/3419835294", "priority": 1}]},
    "homeBannerId": "$BANNER_ID",
    "splash_in": true,
    "splashInUnit": {"ids": [{"id": "ca-app-pub-3940256099942544/1033173712", "priority": 1}]},
    "splash_native": true,
    "splashNativeUnit": {"ids": [{"id": "ca-app-pub-3940256099942544/2247696110", "priority": 1}]}
  }
}"""
    }
}

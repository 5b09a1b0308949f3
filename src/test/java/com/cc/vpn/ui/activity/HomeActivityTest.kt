/*
 * Runs the home screen against a local config server and checks the connect flow end to end. The
 * flow covers the tap on the state ring and the system VPN consent, answered through the
 * activity's result. It also covers the tip text and ring state Home shows for each posted state,
 * and the profile the engine service is started with. Actions are followed by idling the main
 * looper, either by clock time with idle() or until the view model holds a config with
 * waitForConfig(), because the config arrives on another thread. Analytics events and engine
 * starts are read back afterwards from the log and from the application's started-service queue.
 */
package com.cc.vpn.ui.activity

import android.animation.ValueAnimator
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.cc.vpn.R
import com.cc.vpn.design.CV
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.dorravio.fetch.ConfigListener
import org.dorravio.server.ConfigServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.o.r.g.prefs.AppPrefs
import org.o.r.g.viewmodel.HomeViewModel
import org.o.r.g.vip.VipStatus
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.strongswan.android.logic.CharonVpnService
import org.strongswan.android.logic.VpnStateService
import java.io.File
import java.time.Duration

/**
 * Home as the app runs it: the region config from the config server in stubs/, the strongSwan
 * stand-in as the engine.
 */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * The Robolectric application whose shadow records started activities and services for all of
     * Home's screens.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Lifecycle 2.2 keeps the view-model factory of the first Application it sees; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        // Android creates the bound state service on request; Robolectric is handed it.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VpnStateService::class.java),
            Robolectric.setupService(VpnStateService::class.java).onBind(null)
        )
    }

    @Test
    fun connectReachesConnectedWithAServerOfTheFetchedConfig() {
        // An app the user keeps out of the VPN.
        AppPrefs.getInstance(app).setDisAllowApps("{\"disAllowApps\":[\"com.example.mail\"]}")
        // As after a failed fetch at the app's start, so CONNECTED fetches Remote Config again.
        ConfigListener.setFetched(false)
        val home = openHome().get()
        val config = viewModel(home).config!!
        // The tip Home shows for each state the view model posts.
        val tips = mutableListOf<String>()
        viewModel(home).stateLiveData.observeForever { tips += home.findViewById<TextView>(R.id.tip_text).text.toString() }

        // The tap starts a connect, and Home asks for VPN consent first. After it is accepted, two
        // seconds of looper time let each posted state reach the screen.
        home.findViewById<CV>(R.id.state_view).performClick()
        answerVpnConsent(home, Activity.RESULT_OK)
        idle(2)

        // Three tips in order: the one already showing when the observer is added, then the
        // warning while connecting, then connected.
        assertEquals(listOf(R.string.tap_connect, R.string.connect_warning, R.string.connected).map(home::getString), tips)
        assertConnected(home)
        // The default selection is the smart location; one of its servers, the config's account.
        val profile = engineProfile()
        // "free_opt" is the id of the smart-location region; the gateway only has to be one of its
        // servers, not a particular one.
        val servers = config.freeRegions.first { it.id == "free_opt" }.servers.map { it.ip }
        assertTrue(profile.getStringExtra("gateway") in servers)
        assertEquals(config.credentials.username, profile.getStringExtra("username"))
        assertEquals(config.credentials.remoteId, profile.getStringExtra("remote_id"))
        assertEquals(listOf("com.example.mail"), profile.getStringArrayListExtra("dis_allow_apps"))
        // The fetch's event carries its outcome.
        assertTrue(analyticsEvent("featch_firebase").contains("result=1"))
    }

    @Test
    fun closingHomeWhileConnectingStopsTheRing() {
        // Built without waiting for the config, since only the ring's animator matters here.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val stateView = controller.get().findViewById<CV>(R.id.state_view)
        // What Home does when the engine reports CONNECTING.
        stateView.startConnectingAnimation()
        // The animator is private to CV, so it is read by reflection to see whether it is still
        // rotating.
        val rotation = CV::class.java.getDeclaredField("connectingAnimator")
            .apply { isAccessible = true }.get(stateView) as ValueAnimator
        assertTrue(rotation.isRunning)

        // Tearing the activity down must stop the animator; otherwise it would keep running with
        // no screen left.
        controller.pause().stop().destroy()
        assertFalse(rotation.isRunning)
    }

    @Test
    fun connectBeforeTheConfigWaitsForItAndThenConnects() {
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The network info is saved before it is cleared, so the same network can be restored once
        // the screen is up.
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // Offline at start, so no config is fetched with the screen.
        connectivity.setActiveNetworkInfo(null)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The network comes back after the screen has started. The tap can therefore pass the
        // network check while no config has been loaded yet.
        connectivity.setActiveNetworkInfo(network)

        home.findViewById<CV>(R.id.state_view).performClick()
        answerVpnConsent(home, Activity.RESULT_OK)
        shadowOf(Looper.getMainLooper()).idle()
        // With consent given but no config, the view model waits in FEATCH_CONFIG instead of
        // connecting.
        assertEquals(VpnStateService.State.FEATCH_CONFIG, viewModel(home).stateLiveData.value)

        // Once the config arrives, the pending connect proceeds, and two seconds of looper time
        // bring it to connected.
        waitForConfig(home)
        idle(2)
        assertConnected(home)
    }

    @Test
    fun tapWhenConnectedDisconnects() {
        val home = openHome().get()
        val stateView = home.findViewById<CV>(R.id.state_view)
        stateView.performClick()
        answerVpnConsent(home, Activity.RESULT_OK)
        idle(2)
        assertTrue(viewModel(home).isConnected)

        // A second tap on a connected ring disconnects; one second lets the DISABLED state reach
        // the views.
        stateView.performClick()
        idle(1)

        assertEquals(VpnStateService.State.DISABLED, viewModel(home).stateLiveData.value)
        assertEquals(home.getString(R.string.tap_connect), home.findViewById<TextView>(R.id.tip_text).text.toString())
        // The ring state is a float, compared with zero tolerance against the view's own constant.
        assertEquals(stateView.STATE_DISCONNECT, stateView.state, 0f)
    }

    @Test
    fun tapWithoutNetworkShowsTheNoNetworkDialog() {
        val home = openHome().get()
        // The network is removed only after the config has loaded. The tap therefore fails on the
        // network check, not for lack of a config.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        home.findViewById<CV>(R.id.state_view).performClick()
        idle(2)

        // No consent request is answered here, because the dialog appears instead of a connect.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(
            home.getString(R.string.no_intent_dialog_content),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        )
        assertEquals(VpnStateService.State.DISABLED, viewModel(home).stateLiveData.value)
    }

    @Test
    fun vpnConsentRefusedShowsWhyAndStaysDisconnected() {
        val home = openHome().get()

        home.findViewById<CV>(R.id.state_view).performClick()
        // RESULT_CANCELED is the answer to the consent screen, so Home shows the no-permission
        // dialog and never leaves DISABLED.
        answerVpnConsent(home, Activity.RESULT_CANCELED)
        idle(2)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(
            home.getString(R.string.vpn_not_supported_no_permission),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        )
        assertEquals(VpnStateService.State.DISABLED, viewModel(home).stateLiveData.value)
        // It never connected, so no minutes are reported.
        assertTrue(Regex("time=0\\b").containsMatchIn(analyticsEvent("disconnect")))
    }

    @Test
    fun regionChosenInThePickerIsConnectedAndShown() {
        val controller = openHome()
        val home = controller.get()
        home.findViewById<View>(R.id.server_buttons).performClick()
        // Tapping the server row must start RegionActivity for a result; its intent is reused to
        // build the picker.
        val request = shadowOf(home).nextStartedActivityForResult.intent
        assertEquals(RegionActivity::class.java.name, request.component!!.className)
        // Home is paused and stopped while the picker is in front, as when another activity covers
        // it.
        controller.pause().stop()

        val picker = Robolectric.buildActivity(RegionActivity::class.java, request).setup().get()
        idle(1)
        rowShowing(picker.window.decorView, "New York").performClick()
        // The picker's result code and intent are handed to Home as the answer to its request.
        // Home then starts a connect, whose consent is answered next.
        shadowOf(home).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        answerVpnConsent(home, Activity.RESULT_OK)
        // Home returns to the front only after the result, so resuming shows the chosen region
        // with the connection under way.
        controller.restart().resume()
        idle(2)

        assertConnected(home)
        assertEquals("New York", home.findViewById<TextView>(R.id.server_name).text.toString())
        // The flag is checked by the drawable resource it was created from.
        assertEquals(R.drawable.flag_us, shadowOf(home.findViewById<ImageView>(R.id.server_icon).drawable).createdFromResId)
        val servers = viewModel(home).config!!.freeRegions.first { it.name == "New York" }.servers.map { it.ip }
        assertTrue(engineProfile().getStringExtra("gateway") in servers)
    }

    @Test
    fun premiumBadgeOpensSkuInfoForAFreeUser() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Drains every activity started while Home opened. The one read after the click is then
        // the one the badge starts.
        idle(1)
        // Drains every activity started while Home opened. The one read after the click is then
        // the one the badge starts.
        while (shadowOf(app).nextStartedActivity != null) continue

        home.findViewById<View>(R.id.home_vip_text).performClick()

        assertEquals(SkuInfoActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun drawerHeaderOpensSkuPlanForAVip() {
        // What BillingManager records for an active subscription.
        AppPrefs.getInstance(app).setPurchased(true)
        // VipStatus is re-checked after the purchase flag is set, so Home opens as a VIP.
        VipStatus.checkStatus()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle(1)
        while (shadowOf(app).nextStartedActivity != null) continue

        // For a VIP the premium badge is hidden, and the drawer header leads to the plan screen
        // instead.
        assertEquals(View.GONE, home.findViewById<View>(R.id.home_vip_text).visibility)
        home.findViewById<View>(R.id.nav_header).performClick()

        assertEquals(SkuPlanActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun remoteThemeConfigColoursTheStateRing() {
        // The ring's colours before any remote theme, kept to show that the remote values change
        // them.
        val own = ringColours(openHome().get())
        // The remote theme, fetched and activated as the app's start does.
        val values = File.createTempFile("remote-config", ".json")
        values.writeText("{\"theme_config\": {\"cvRemoteEnable\": true, \"cvColorArray\": \"#FF0000|#00FF00\"}}")
        // The property points FirebaseRemoteConfig at the temporary file for the fetch. The
        // finally block clears it and deletes the file even if the fetch throws.
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, values.path)
        try {
            FirebaseRemoteConfig.getInstance().fetchAndActivate()
        } finally {
            System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
            values.delete()
        }

        // The pipe-separated pair becomes the ring's start and end colours in a newly opened Home.
        assertEquals(listOf(Color.RED, Color.GREEN), ringColours(openHome().get()))
        // Guards against the default colours already being red and green, which would make the
        // first assertion prove nothing.
        assertNotEquals(listOf(Color.RED, Color.GREEN), own)
    }

    private fun openHome(): ActivityController<HomeActivity> {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Returns only after the view model holds the config, so tests can read config and tap
        // without a FEATCH_CONFIG wait.
        waitForConfig(controller.get())
        return controller
    }

    /** The config server answers on the fetcher's worker thread. */
    private fun waitForConfig(home: HomeActivity) {
        // Polls for up to ten seconds. It sleeps 20 ms so the worker thread can answer, then idles
        // the main looper to deliver what it posted. On timeout it returns with no config, and the
        // caller's next use of it fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel(home).config == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // One last idle lets observers of the newly set config update the views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The gradient the state ring draws its arc with. */
    private fun ringColours(home: HomeActivity) = listOf("startColor", "endColor").map {
        // The colours are private ints of CV, so they are read by reflection from the ring view.
        CV::class.java.getDeclaredField(it).apply { isAccessible = true }.getInt(home.findViewById(R.id.state_view))
    }

    /** The user answers the system's VPN consent screen that Home opened. */
    private fun answerVpnConsent(home: HomeActivity, result: Int) {
        // Home starts the consent screen for a result; this takes that request and delivers the
        // answer with no data.
        val consent = shadowOf(home).nextStartedActivityForResult.intent
        shadowOf(home).receiveResult(consent, result, null)
    }

    /** The last analytics event of that name, as the Firebase stand-in logs it. */
    private fun analyticsEvent(name: String) =
        ShadowLog.getLogsForTag("FirebaseAnalytics").last { it.msg.startsWith("event $name ") }.msg

    /**
     * Returns the view model bound to this activity, the same instance Home itself uses.
     */
    private fun viewModel(home: HomeActivity) = ViewModelProviders.of(home).get(HomeViewModel::class.java)

    /**
     * Advances the main looper's clock by that many seconds, so work posted with delays runs too.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun assertConnected(home: HomeActivity) {
        assertEquals(home.getString(R.string.connected), home.findViewById<TextView>(R.id.tip_text).text.toString())
        val stateView = home.findViewById<CV>(R.id.state_view)
        assertEquals(stateView.STATE_CONNECTED, stateView.state, 0f)
    }

    /** The last profile the engine's VpnService was started with. */
    private fun engineProfile(): Intent {
        // Drains the whole started-service queue and keeps the last start of CharonVpnService. If
        // none was started, the final !! throws.
        var profile: Intent? = null
        while (true) {
            val started = shadowOf(app).nextStartedService ?: break
            if (started.component?.className == CharonVpnService::class.java.name) profile = started
        }
        return profile!!
    }

    /** The list row (a RecyclerView child) that shows the text. */
    private fun rowShowing(root: View, text: String): View {
        // Fails at once if no TextView under root shows exactly this text.
        var view = findText(root, text) ?: throw NoSuchElementException(text)
        // Climbs from the text to the direct child of the RecyclerView, the row whose click the
        // list handles. The cast fails if no RecyclerView is above it.
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    /**
     * Depth-first, in child order, and returns the first TextView whose text equals the string
     * exactly.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    companion object {
        /**
         * The server is started once for the whole class, so every test fetches from the same
         * running server.
         */
        @BeforeClass
        @JvmStatic
        fun startConfigServer() {
            // sets config.server to the port it listens on
            ConfigServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopConfigServer() {
            // Stopped after the last test so the port is released.
            ConfigServer.stop()
        }
    }
}

/*
 * Runs the home screen of the VPN client. It shows the connection state, starts and stops the
 * tunnel, lets the user pick a region, and hosts the drawer, a bottom-sheet menu and a banner ad.
 * A tap on state_view goes through ConnectClickAction to either viewModel.disconnect() or
 * prepareVpn(). The system consent result for prepareVpn comes back in onActivityResult and ends
 * in viewModel.connect(). State changes arrive through stateLiveData, and the observer built in
 * onCreate compares each one with the static currentState. For each accepted change it logs
 * Firebase Analytics events, updates the view and opens the result or disconnect screen.
 */
package com.cc.vpn.ui.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.cc.vpn.App
import com.cc.vpn.R
import com.cc.vpn.ad.AdConfig
import com.cc.vpn.App.Companion.appOpenLifecycle
import com.cc.vpn.design.CV
import com.cc.vpn.design.StyleableConstrainLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import org.o.r.g.ui.StoreUtils
import org.o.r.g.ui.ResourceUtils
import org.o.r.g.consent.ConsentManager
import org.o.r.g.config.ConfigProvider
import org.app.analytics.AnalyticsLogger
import org.app.analytics.AppConfig
import org.selbenor.prompt.QuestionDialog
import org.selbenor.prompt.RateUsDialog
import org.selbenor.prompt.UpdateDialog
import org.o.r.g.effect.HomeAdManager
import org.vpn.app.core.error.VpnErrorDialog
import org.o.r.g.prefs.AppPrefs
import org.o.r.g.log.Logger
import org.o.r.g.viewmodel.HomeViewModel
import org.o.r.g.vip.VipStatus
import org.o.r.g.model.Region
import org.dorravio.fetch.ConfigListener
import org.strongswan.android.logic.VpnStateService

/**
 * Implements the NavigationView item callback, but the drawer entries also get their own click
 * listeners in onCreate. Both routes end in handleMenuItem after a 300 ms delay.
 */
class HomeActivity : OriginActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned only inside setupAd, after both of its guards pass. When the banner is off it stays
     * unassigned, so onResume and onDestroy reach it only inside try blocks that swallow the
     * resulting exception.
     */
    private lateinit var adView: AdView
    /**
     * True from the moment the consent activity is launched until onActivityResult(REQUEST_VPN) or
     * a failed launch clears it. While it is true, prepareVpn returns at once, so a second tap
     * cannot stack a second consent request.
     */
    private var vpnRequestPending = false

    /**
     * Epoch milliseconds of the latest CONNECTED state; 0 means no session is running. The
     * DISABLED branch turns it into whole minutes for the disconnect event and then resets it to
     * 0.
     */
    private var connectTime = 0L

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the activity, which is the main thread. It carries the 300 ms menu delays, the delayed
     * result screen and the update dialog.
     */
    var handler = Handler()

    /**
     * Must run after setContentView, because every lookup here targets the inflated layout. VIP
     * state is read once for the labels and for the home_vip_text visibility. The header click
     * reads it again at click time, so its target follows the current status even when the label
     * is stale.
     */
    private fun setupToolbar(viewModel: HomeViewModel) {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).apply {
            title = ""
        }
        findViewById<StyleableConstrainLayout>(R.id.server_buttons).setOnClickListener {
            val newIntent =
                Intent(this@HomeActivity, RegionActivity::class.java)
            // The answer comes back in onActivityResult as REQUEST_REGION, which restores the
            // chosen region and calls prepareVpn. Picking a region therefore goes straight into a
            // connect attempt.
            startActivityForResult(newIntent, REQUEST_REGION)
        }
        val header = findViewById<View>(R.id.nav_view).findViewById<View>(R.id.nav_header)
        if (VipStatus.isVip()) {
            findViewById<AppCompatImageView>(R.id.home_vip_text).visibility = View.GONE
            header.findViewById<AppCompatTextView>(R.id.header_vip_text)
                .setText(this.getString(R.string.premium_plan))
        } else {
            findViewById<AppCompatImageView>(R.id.home_vip_text).visibility = View.VISIBLE
            header.findViewById<AppCompatTextView>(R.id.header_vip_text)
                .setText(this.getString(R.string.go_premium))
        }
        header.setOnClickListener {
            if (VipStatus.isVip()) {
                Intent().apply {
                    setClass(this@HomeActivity, SkuPlanActivity::class.java)
                    startActivity(this)
                    // setAdShown(true) follows every launch of another screen from this class;
                    // onCreate and onNewIntent set it back to false.
                    HomeAdManager.setAdShown(true)
                }
            } else {
                Intent().apply {
                    setClass(this@HomeActivity, SkuInfoActivity::class.java)
                    startActivity(this)
                    HomeAdManager.setAdShown(true)
                }
            }
        }

        // This icon always opens SkuInfoActivity. For VIP users it was set to GONE above, so it
        // cannot be tapped then.
        findViewById<AppCompatImageView>(R.id.home_vip_text).setOnClickListener {
            Intent().apply {
                setClass(this@HomeActivity, SkuInfoActivity::class.java)
                this@HomeActivity.startActivity(this)
                HomeAdManager.setAdShown(true)
            }
        }

        // The action object holds the activity and the view model, and the listener only forwards
        // the click, so the connect logic lives in one place.
        val connectAction = ConnectClickAction(this, viewModel)
        findViewById<CV>(R.id.state_view).setOnClickListener(ConnectClickListener(connectAction))
    }

    /**
     * Called only from onCreate when the config's homeBannerShow flag is set. The view is added to
     * the container before adSize is read, because adSize measures that same container.
     */
    private fun setupAd() {
        if (!AdConfig.shouldShowAd()) {
            return;
        }
        // Layouts without ad_view_container leave the banner out entirely.
        if (findViewById<FrameLayout>(R.id.ad_view_container) == null) {
            return;
        }
        adView = AdView(this)
        val adContainer = findViewById<FrameLayout>(R.id.ad_view_container)
        adContainer.addView(adView)

        adView.setAdUnitId(AdConfig.getAdUnitId())
        // The unit id and size are both set before loadAd. This runs in onCreate, before the first
        // layout pass, so the container width is still 0 and adSize falls back to the screen
        // width.
        adView.setAdSize(adSize)

        // When a shown ad is closed, AdClosedListener refreshes the consent preferences.
        adView.adListener = AdClosedListener()
        // Create an ad request.
        val adRequest = AdRequest.Builder().build()
        // Start loading the ad in the background.
        adView.loadAd(adRequest)
    }

    /**
     * Covers only CONNECTING, CONNECTED and DISABLED; any other state leaves the view and the tip
     * text as they were. It is called once in onCreate with the static currentState, then from the
     * state observer for each accepted change.
     */
    private fun updateStateView(state: VpnStateService.State) {
        when (state) {
            VpnStateService.State.CONNECTING -> {
                findViewById<CV>(R.id.state_view).startConnectingAnimation()
                findViewById<AppCompatTextView>(R.id.tip_text).text = getString(R.string.connect_warning)
            }

            VpnStateService.State.CONNECTED -> {
                findViewById<AppCompatTextView>(R.id.tip_text).text = getString(R.string.connected)
                findViewById<CV>(R.id.state_view).startConnectedAnimation()
            }

            VpnStateService.State.DISABLED -> {
                findViewById<CV>(R.id.state_view).startDisconnectAnimation()
                findViewById<AppCompatTextView>(R.id.tip_text).text = getString(R.string.tap_connect)
            }

            else -> {}
        }
    }

    /**
     * Gives the adaptive banner width in dp: the container's pixel width divided by the screen
     * density. Example: a container still at 0 px and a 1080 px screen at density 2.75 give 1080 /
     * 2.75 = 392.7, truncated to 392 dp. The SDK then picks the anchored banner height for the
     * current orientation.
     */
    private val adSize: AdSize
        get() {
            // Determine the screen width (less decorations) to use for the ad width.
            val display = windowManager.defaultDisplay
            val outMetrics =
                DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            var adWidthPixels =
                findViewById<FrameLayout>(R.id.ad_view_container).width.toFloat()
            // A width of 0 means the container has not been laid out yet, so the full screen width
            // is used instead.
            if (adWidthPixels == 0f) {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this,
                adWidth
            )
        }

    /**
     * Reached only from the delayed runnable posted on CONNECTED. The three extras are read from
     * the view model at that moment, and the home ad is requested right after the result screen
     * starts.
     */
    private fun openResultScreen() {
        val viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        val resultIntent = Intent(this, ResultActivity::class.java)
        // optionLiveData.value is null when nothing has been emitted yet, and putExtra stores that
        // null as it is.
        resultIntent.putExtra("region_name", viewModel.optionLiveData.value)
        resultIntent.putExtra("server_ip", viewModel.gateway)
        resultIntent.putExtra("country_code", viewModel.country)
        startActivity(resultIntent)
        HomeAdManager.showHomeAd(this)
    }

    /**
     * With a live connection it asks before disconnecting. The positive button disconnects,
     * dismisses and calls connectFromDialog with startVpn true, which ends in prepareVpn. Without
     * a connection it checks the network first, then calls connectFromDialog with startVpn false.
     * That call only sets the variant to home and refreshes the server row; it does not start the
     * VPN.
     */
    private fun connectWithCheck(mode: Int) {
        val viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        val retryAction = ConnectRetryAction(this)
        if (viewModel.isConnected) {
            AlertDialog.Builder(this)
                .setTitle(R.string.title_disconn)
                .setMessage(R.string.msg_switch_mode)
                .setCancelable(true)
                .setPositiveButton(
                    R.string.disconnect,
                    DisconnectDialogListener(viewModel, retryAction, mode)
                )
                .setNegativeButton(
                    R.string.no_intent_dialog_cancel,
                    DismissDialogListener.DISMISS_LISTENER
                ).create()
                .show()
        } else {
            // No active network, or one reported as not available, shows the settings dialog and
            // stops here.
            val activeNetworkInfo =
                (baseContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable) {
                showNoNetworkDialog()
                return
            }
            retryAction.connectFromDialog(mode, false)
        }
    }

    /**
     * Prepares the VpnService; once permission is granted the connection is started in onActivityResult.
     */
    protected fun prepareVpn() {
        // Returns while a consent request is already out; see vpnRequestPending.
        if (vpnRequestPending) {
            return
        }
        val intent: Intent?
        try {
            // VpnService.prepare returns null when this app may already start a VPN, and otherwise
            // an Intent for the system consent screen. The two exceptions map to different error
            // dialogs and end the attempt without touching vpnRequestPending.
            intent = VpnService.prepare(
                getApplication()
            )
        } catch (ex: IllegalStateException) {
            VpnErrorDialog.show(this, R.string.vpn_not_supported_during_lockdown)
            return
        } catch (ex: NullPointerException) {
            VpnErrorDialog.show(this, R.string.vpn_not_supported)
            return
        }
        if (intent != null) {
            try {
                // The flag is raised before launching, so the catch below can lower it again if no
                // activity handles the intent.
                vpnRequestPending = true
                startActivityForResult(intent, REQUEST_VPN)
                HomeAdManager.setAdShown(true)
            } catch (ex: ActivityNotFoundException) {
                // A missing consent activity is treated like an unsupported device. The pending
                // flag drops, so a later tap can try again.
                VpnErrorDialog.show(this, R.string.vpn_not_supported)
                vpnRequestPending = false
            }
        } else {
            // Consent is already held, so this takes the same path as after the user grants it:
            // onActivityResult clears vpnRequestPending and calls viewModel.connect().
            onActivityResult(REQUEST_VPN, RESULT_OK, null)
        }
    }

    /**
     * Returns early when the layout lacks server_icon. The flag comes from the stored country and
     * connection mode. The label starts as the country's string resource and is replaced by the
     * selected region's name when the view model finds one with a non-null name.
     */
    fun refreshServerInfo() {
        if (findViewById<AppCompatImageView>(R.id.server_icon) == null) {
            return
        }
        val prefs = AppPrefs.getInstance(
            applicationContext
        )
        val serverCountry = prefs.selectedCountry
        val variantPrefs = AppPrefs.getInstance(
            applicationContext
        )
        val serverVariant = variantPrefs.connectionMode
        val serverCountryIcon = ResourceUtils.getFlagVariantResId(serverCountry, true, serverVariant)
        findViewById<AppCompatImageView>(R.id.server_icon).setImageResource(serverCountryIcon)
        val serverNameRes = ResourceUtils.getStringFlagResId(serverCountry)
        val viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        findViewById<AppCompatTextView>(R.id.server_name).setText(serverNameRes)
        // A null region or a null region name leaves the country label from the line above in
        // place.
        val region: Region? = viewModel.findSelectedRegion()
        val regionName = region?.name
        if (regionName != null) {
            findViewById<AppCompatTextView>(R.id.server_name).text = regionName
        }
    }

    /**
     * Builds a new bottom sheet from home_navigation_view on each call. The header follows VIP
     * state, six entries go through SheetItemClickListener to handleMenuItem without delay, and
     * nav_close only dismisses. Unlike the drawer there is no vip entry; the header click covers
     * that.
     */
    fun showNavigationSheet() {
        val sheetDialog = BottomSheetDialog(this, R.style.BottomSheetDialog)
        sheetDialog.setCancelable(true)
        val sheetView = LayoutInflater.from(this)
            .inflate(R.layout.home_navigation_view, null)
        sheetDialog.setContentView(sheetView)
        run {
            val header = sheetView.findViewById<View>(R.id.nav_header)
            if (VipStatus.isVip()) {
                header.findViewById<AppCompatTextView>(R.id.header_vip_text)
                    .setText(this.getString(R.string.premium_plan))
            } else {
                header.findViewById<AppCompatTextView>(R.id.header_vip_text)
                    .setText(this.getString(R.string.go_premium))
            }
            header.setOnClickListener(VipSheetClickListener(sheetDialog, this))
        }

        for (itemId in intArrayOf(
            R.id.nav_rate,
            R.id.app_use,
            R.id.nav_share,
            R.id.nav_faq,
            R.id.nav_about,
            R.id.nav_feedback
        )) {
            // Each listener holds the sheet, so choosing an entry both runs the action and closes
            // the sheet.
            sheetView.findViewById<View>(itemId).setOnClickListener(SheetItemClickListener(sheetDialog, itemId, this))
        }
        sheetView.findViewById<View>(R.id.nav_close).setOnClickListener(SheetCloseListener(sheetDialog))
        sheetDialog.show()
    }

    /**
     * The positive button opens the wireless settings under REQUEST_RECONNECT. When the user
     * returns, onActivityResult reloads the config whatever the result code. The negative button
     * does nothing itself, because AlertDialog buttons dismiss the dialog on their own.
     */
    fun showNoNetworkDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.no_intent_dialog_title)
        builder.setIcon(R.mipmap.ic_launcher_round)
        builder.setMessage(R.string.no_intent_dialog_content)
        builder.setPositiveButton(
            R.string.no_intent_dialog_settings
        ) { _, _ ->
            val newIntent = Intent(
                "android.settings.WIRELESS_SETTINGS"
            )
            // REQUEST_RECONNECT makes the return from settings reload the config in
            // onActivityResult.
            startActivityForResult(newIntent, REQUEST_RECONNECT)
        }
        builder.setNegativeButton(
            R.string.no_intent_dialog_cancel,
            NoOpDialogListener.NO_OP_LISTENER
        )
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * The action is posted 300 ms ahead and closeDrawer runs at once, so the drawer starts closing
     * before the target screen opens. Returning true marks the item as handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        handler.postDelayed({ handleMenuItem(item.getItemId()) }, 300)
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    override fun finish() {
        Logger.log("load", "HomeActivity Finish")
        super.finish()
    }

    /**
     * Handles the three request codes of this class and passes any other code to super. prepareVpn
     * can also call this directly, with REQUEST_VPN, RESULT_OK and null data, when consent is
     * already held.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        if (REQUEST_VPN == requestCode) {
            // Cleared before the result is checked, so a denied or cancelled consent still allows
            // a new attempt.
            vpnRequestPending = false
            if (resultCode == RESULT_OK) {
                viewModel.connect()
            } else {
                val fragmentManager = supportFragmentManager
                // When the fragment manager is already destroyed, the activity is being torn down
                // and no error dialog is shown.
                if (fragmentManager.isDestroyed) {
                    return
                }
                VpnErrorDialog.show(this, R.string.vpn_not_supported_no_permission)
            }
        } else if (requestCode == REQUEST_REGION) {
            // A region picker that returns no extras changes nothing and starts no connect.
            if (data == null || data.extras == null) {
                return
            }
            // This variant marks the connect as started from the region picker, while
            // ConnectClickAction and ConnectRetryAction use home.
            AppConfig.INSTANCE.variant = "server"
            // restoreFromBundle runs before prepareVpn, so the connect started there uses the new
            // region. With consent already held, that connect can start right away.
            viewModel.restoreFromBundle(data.extras!!)
            this.prepareVpn()
            HomeAdManager.setAdShown(true)
        } else if (REQUEST_RECONNECT == requestCode) {
            // Back from the wireless settings, the config is reloaded with false, the same
            // argument onCreate passes.
            viewModel.loadConfig(false);
        } else {
            // Requests not raised by this class fall through to the superclass; the three handled
            // codes never call super.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back closes an open drawer first; only with the drawer closed does it reach the default
     * handling.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The steps here follow a fixed order. The ad flag is reset before super.onCreate, and the
     * layout is set before any findViewById. setupToolbar receives the view model it wires into
     * the connect button. The entry event, the banner and the prompts come last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.log("load", "HomeActivity")
        // Reset before super.onCreate, so a fresh home screen starts with the flag false.
        HomeAdManager.setAdShown(false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home2)
        val viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)

        setupToolbar(viewModel)

        StoreUtils.getViewerPackages()
        // The toggle is tied to the drawer and the toolbar. Registering it as a drawer listener
        // and calling syncState aligns the indicator with the drawer's open state;
        // setHomeAsUpIndicator then swaps in the app's own icon.
        val actionBarDrawerToggle: ActionBarDrawerToggle = ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawer_layout),
            findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(
            actionBarDrawerToggle
        )
        actionBarDrawerToggle.syncState()
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_shape)


        // Seven drawer entries, vip included, get direct click listeners. it.id is the id the loop
        // looked up, so handleMenuItem receives that same value after the 300 ms delay.
        for (itemId in intArrayOf(
            R.id.app_use,
            R.id.vip,
            R.id.nav_rate,
            R.id.nav_about,
            R.id.nav_faq,
            R.id.nav_share,
            R.id.nav_feedback
        )) {
            findViewById<View>(R.id.nav_view).findViewById<View>(itemId)
                .setOnClickListener(View.OnClickListener {
                    handler.postDelayed(Runnable { handleMenuItem(it.id) }, 300)
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                })
        }


        supportActionBar?.setTitle(R.string.app_name)


        // Remote Config getters return the last activated values, or false when a key is absent.
        // With no key, the title stays hidden and the map stays visible.
        val showHomeTitle = FirebaseRemoteConfig.getInstance().getBoolean("show_home_title");
        supportActionBar?.setDisplayShowTitleEnabled(showHomeTitle)


        val hideMap = FirebaseRemoteConfig.getInstance().getBoolean("home_map_gone");
        findViewById<AppCompatImageView>(R.id.iv_map).visibility =
            if (hideMap) View.GONE else View.VISIBLE

        // Config is set up before loadConfig(false) and before the observers are attached.
        viewModel.init(this.applicationContext)
        // Loaded with false here, and again after the user returns from the wireless settings.
        viewModel.loadConfig(false)
        // An active observer whose values are ignored. It only keeps optionLiveData observed
        // while this activity is started.
        viewModel.optionLiveData.observe(this, EmptyStringObserver.EMPTY_OBSERVER)
        // Shows the last state seen by any instance before the observer delivers anything.
        // currentState lives in the companion, so it outlives a recreated activity.
        updateStateView(currentState)
        // LiveData redelivers the latest value to each new observer and on restart. Comparing with
        // currentState means a repeated value, for example after rotation, logs no second event
        // and opens no second screen. Null values are dropped, and currentState is updated before
        // the branch runs.
        viewModel.stateLiveData.observe(this, Observer<VpnStateService.State>(fun(state) {
            Logger.log("xiaohai", "state change $state")
            if (state != currentState) {
                if (state == null) {
                    return
                }
                currentState = state
                when (state) {
                    VpnStateService.State.CONNECTING -> {
                        run {
                            // Every analytics event in this class builds its Bundle the same way:
                            // common params, the event's own map, then ip_country, users_type and
                            // local_time. Later keys overwrite earlier equal ones. mix joins the
                            // values in that order, each followed by a comma. Example: common
                            // value en, map values US and connecting (in HashMap iteration order),
                            // a non-VIP user at 14:05 gives en,US,connecting,common,14,.
                            val commonSb = StringBuilder()
                            HashMap<String, String>().also { map ->
                                map.put("region", viewModel.optionLiveData.value ?: "")
                                map.put("state", "connecting")
                                Bundle().apply {
                                    AnalyticsLogger.getCommonParams().forEach { entry ->
                                        putString(entry.key, entry.value)
                                        // Each appended value is followed by a comma, so the
                                        // string built so far always ends with one.
                                        commonSb.append(entry.value).append(",")
                                    }

                                    map.forEach { entry ->
                                        putString(entry.key, entry.value)
                                        commonSb.append(entry.value).append(",")
                                    }

                                    putString(
                                        "ip_country",
                                        AppPrefs.getInstance(App.application).ipCountry.let {
                                            // TextUtils.isEmpty is true for null as well as for an
                                            // empty string, so both send the fixed fallback text.
                                            if (TextUtils.isEmpty(it)) "defalut" else it
                                        }
                                    )
                                    putString(
                                        "users_type",
                                        if (VipStatus.isVip()) "vip" else "common"
                                    )
                                    // HH is the hour of day, 00 to 23, in the device's local time
                                    // zone.
                                    putString(
                                        "local_time",
                                        DateFormat.format(
                                            "HH",
                                            System.currentTimeMillis()
                                        ).toString()
                                    )
                                    putString(
                                        "mix",
                                        commonSb.append(
                                            if (VipStatus.isVip()) "vip" else "common"
                                        ).append(",")
                                            .append(
                                                DateFormat.format(
                                                    "HH",
                                                    System.currentTimeMillis()
                                                ).toString()
                                            )
                                            .append(",")
                                            .toString()
                                    )
                                    // The Bundle's toString is logged before sending, so the log
                                    // shows the same keys and values as the event.
                                    Logger.log("stateChange", "" + this)

                                    // A failing analytics call is printed and swallowed, so the
                                    // view update and the ad preload below still run.
                                    try {
                                        FirebaseAnalytics.getInstance(App.application)
                                            .logEvent("stateChange", this)

                                    } catch (e1: Exception) {
                                        e1.printStackTrace()
                                    }

                                }
                            }
                        }
                        updateStateView(state)
                        // loaded while connecting, so the result screen has its ads
                        HomeAdManager.preloadResultAds()
                    }
                    // The fetch block runs before the connected state is recorded and shown. The
                    // fetch itself completes later, in its listener.
                    VpnStateService.State.CONNECTED -> {
                        // A Remote Config fetch starts only on a CONNECTED with no successful
                        // fetch recorded yet. After a success, ConfigListener reports fetched and
                        // later connects skip this block.
                        if (!ConfigListener.isFetched()) {
                            // fetchResult starts at 0 and becomes 1 only on a successful fetch.
                            // report captures both it and the map, so the fetch event carries the
                            // value at the moment report runs, next to the common params and the
                            // fixed fields.
                            HashMap<String, String>().also { map ->
                                var fetchResult = 0
                                // Sent once the fetch has an outcome: from its completion
                                // listener, or at once when starting it throws.
                                val report = {
                                    map["result"] = "" + fetchResult

                                    val commonSb = StringBuilder()
                                    Bundle().apply {
                                        AnalyticsLogger.getCommonParams()
                                            .forEach { entry ->
                                                putString(entry.key, entry.value)
                                                commonSb.append(entry.value)
                                                    .append(",")
                                            }

                                        map.forEach { entry ->
                                            putString(entry.key, entry.value)
                                            commonSb.append(entry.value)
                                                .append(",")
                                        }

                                        putString(
                                            "ip_country",
                                            AppPrefs.getInstance(
                                                App.application
                                            ).ipCountry.let {
                                                if (TextUtils.isEmpty(it)) "defalut" else it
                                            }
                                        )
                                        putString(
                                            "users_type",
                                            if (VipStatus.isVip()) "vip" else "common"
                                        )
                                        putString(
                                            "local_time",
                                            DateFormat.format(
                                                "HH",
                                                System.currentTimeMillis()
                                            ).toString()
                                        )
                                        putString(
                                            "mix",
                                            commonSb.append(
                                                if (VipStatus.isVip()) "vip" else "common"
                                            )
                                                .append(",")
                                                .append(
                                                    DateFormat.format(
                                                        "HH",
                                                        System.currentTimeMillis()
                                                    ).toString()
                                                )
                                                .append(",")
                                                .toString()
                                        )
                                        Logger.log(
                                            "featch_firebase",
                                            "" + this
                                        )

                                        try {
                                            FirebaseAnalytics.getInstance(
                                                App.application
                                            ).logEvent(
                                                "featch_firebase",
                                                this
                                            )

                                        } catch (e1: Exception) {
                                            e1.printStackTrace()
                                        }

                                    }
                                }
                                try {
                                    Logger.log("fetchFirebaseConfig", "0")
                                    FirebaseRemoteConfig.getInstance().apply {
                                        // A minimum fetch interval of 3600 s means a fetch within
                                        // an hour of the last one is served from cached values,
                                        // not from the server.
                                        val configSettings =
                                            FirebaseRemoteConfigSettings.Builder()
                                                .setMinimumFetchIntervalInSeconds(
                                                    3600
                                                )
                                                .setDeveloperModeEnabled(false)
                                                .build()
                                        setConfigSettingsAsync(configSettings)
                                        // addOnCompleteListener fires once the fetch task
                                        // finishes, whether it succeeds or fails, and reports the
                                        // outcome.
                                        fetch()
                                            .addOnCompleteListener { task ->
                                                try {
                                                    // Success activates the values, marks ConfigListener
                                                    // as fetched and sets fetchResult to 1. Failure, or
                                                    // an exception here, marks it not fetched, so the
                                                    // next CONNECTED fetches again.
                                                    val successful = task.isSuccessful
                                                    if (successful) {
                                                        Logger.log(
                                                            "fetchFirebaseConfig",
                                                            "1"
                                                        )
                                                        // After config data is successfully fetched,
                                                        // it must be activated before newly fetched values are returned.
                                                        FirebaseRemoteConfig.getInstance()
                                                            .activate()
                                                        ConfigListener.setFetched(true)
                                                        fetchResult = 1
                                                        Logger.log(
                                                            "xiaohai",
                                                            "config listener fetch success "
                                                        )
                                                    } else {
                                                        Logger.log(
                                                            "fetchFirebaseConfig",
                                                            "2"
                                                        )
                                                        ConfigListener.setFetched(false)
                                                    }
                                                } catch (e1: Exception) {
                                                    ConfigListener.setFetched(false)
                                                    e1.printStackTrace()
                                                }
                                                // Runs after either branch and after a caught
                                                // exception, so each completed fetch reports exactly
                                                // once.
                                                report()
                                            }

                                    }
                                } catch (e: Exception) {
                                    // When starting the fetch throws, the listener never runs, so
                                    // report is called here with fetchResult still 0.
                                    Logger.log("fetchFirebaseConfig", "3")
                                    ConfigListener.setFetched(false)
                                    e.printStackTrace()
                                    report()
                                }
                            }
                        }
                        // The app-wide flag is set before the view update. The timestamp becomes
                        // the start of the session that DISABLED measures.
                        App.vpnConnected = true
                        this.connectTime = System.currentTimeMillis();
                        updateStateView(state)

                        // getLong returns 0 for an absent key, and 0 is replaced, so the default
                        // delay is 1000 ms. A configured 2500 waits 2.5 s before the result
                        // screen.
                        val waitAdTime = run {
                            val configuredWait =
                                FirebaseRemoteConfig.getInstance().getLong("wait_ad_time")
                            if (configuredWait == 0L) 1000L else configuredWait
                        }
                        Logger.log("xiaohai", "wait ad time : $waitAdTime")
                        handler.postDelayed({
                            // The result screen and its ad are posted for later, so the activity
                            // may be closing by the time it runs; in that case neither is shown.
                            if (!this@HomeActivity.isFinishing) {
                                openResultScreen()
                            }
                        }, waitAdTime)
                    }
                    // A clean stop (NO_ERROR) sends a stateChange event with state disconnect; any
                    // other error sends state error and the error's name. Both cases then send a
                    // disconnect event with the session length and update the view. Only a clean
                    // stop opens DisconnectActivity.
                    VpnStateService.State.DISABLED -> {
                        App.vpnConnected = false
                        if (viewModel.errorState == VpnStateService.ErrorState.NO_ERROR) {
                            Logger.log("xiaohai", "influx disconnect normal")
                            HashMap<String, String>().also { map ->
                                map.put("region", viewModel.optionLiveData.value ?: "")
                                map.put("state", "disconnect")
                                val commonSb = StringBuilder()

                                Bundle().apply {
                                    AnalyticsLogger.getCommonParams().forEach { entry ->
                                        putString(entry.key, entry.value)
                                        commonSb.append(entry.value).append(",")
                                    }


                                    map.forEach { entry ->
                                        putString(entry.key, entry.value)
                                        commonSb.append(entry.value).append(",")
                                    }

                                    putString(
                                        "ip_country",
                                        AppPrefs.getInstance(App.application).ipCountry.let {
                                            if (TextUtils.isEmpty(it)) "defalut" else it
                                        }
                                    )
                                    putString(
                                        "users_type",
                                        if (VipStatus.isVip()) "vip" else "common"
                                    )
                                    putString(
                                        "local_time",
                                        DateFormat.format(
                                            "HH",
                                            System.currentTimeMillis()
                                        ).toString()
                                    )
                                    putString(
                                        "mix",
                                        commonSb.append(
                                            if (VipStatus.isVip()) "vip" else "common"
                                        ).append(",")
                                            .append(
                                                DateFormat.format(
                                                    "HH",
                                                    System.currentTimeMillis()
                                                ).toString()
                                            )
                                            .append(",")
                                            .toString()
                                    )
                                    Logger.log("stateChange", "" + this)

                                    try {
                                        FirebaseAnalytics.getInstance(
                                            App.application
                                        ).logEvent("stateChange", this)

                                    } catch (e1: Exception) {
                                        e1.printStackTrace()
                                    }

                                }
                            }
                        } else {
                            HashMap<String, String>().also { map ->
                                map.put("region", viewModel.optionLiveData.value ?: "")
                                map.put("state", "error")
                                // name is the enum constant's name, so error_code carries the
                                // constant exactly as declared in VpnStateService.ErrorState.
                                map.put("error_code", viewModel.errorState.name)
                                val commonSb = StringBuilder()
                                Bundle().apply {
                                    AnalyticsLogger.getCommonParams().forEach { entry ->
                                        putString(entry.key, entry.value)
                                        commonSb.append(entry.value).append(",")
                                    }

                                    map.forEach { entry ->
                                        putString(entry.key, entry.value)
                                        commonSb.append(entry.value).append(",")
                                    }

                                    putString(
                                        "ip_country",
                                        AppPrefs.getInstance(App.application).ipCountry.let {
                                            if (TextUtils.isEmpty(it)) "defalut" else it
                                        }
                                    )
                                    putString(
                                        "users_type",
                                        if (VipStatus.isVip()) "vip" else "common"
                                    )
                                    putString(
                                        "local_time",
                                        DateFormat.format(
                                            "HH",
                                            System.currentTimeMillis()
                                        ).toString()
                                    )
                                    putString(
                                        "mix",
                                        commonSb.append(
                                            if (VipStatus.isVip()) "vip" else "common"
                                        ).append(",")
                                            .append(
                                                DateFormat.format(
                                                    "HH",
                                                    System.currentTimeMillis()
                                                ).toString()
                                            )
                                            .append(",")
                                            .toString()
                                    )
                                    Logger.log("stateChange", "" + this)

                                    try {
                                        FirebaseAnalytics.getInstance(App.application)
                                            .logEvent("stateChange", this)

                                    } catch (e1: Exception) {
                                        e1.printStackTrace()
                                    }

                                }
                            }
                            Logger.log("xiaohai", "influx disconnect error")
                        }

                        run {
                            // Whole minutes since the last CONNECTED, truncated by integer
                            // division: 150000 ms gives 150000 / 1000 / 60 = 2. A session that
                            // never connected lasted 0.
                            val sessionMinutes = if (this.connectTime == 0L) 0L
                                else (System.currentTimeMillis() - this.connectTime) / 1000 / 60
                            // Reset right after reading, so a later DISABLED that follows no
                            // CONNECTED, such as a failed CONNECTING, reports 0.
                            this.connectTime = 0L
                            HashMap<String, String>().also { map ->
                                map.put("time", sessionMinutes.toString())
                                val commonSb = StringBuilder()
                                Bundle().apply {
                                    AnalyticsLogger.getCommonParams().forEach { entry ->
                                        putString(entry.key, entry.value)
                                        commonSb.append(entry.value).append(",")
                                    }

                                    map.forEach { entry ->
                                        putString(entry.key, entry.value)
                                        commonSb.append(entry.value).append(",")
                                    }

                                    putString(
                                        "ip_country",
                                        AppPrefs.getInstance(App.application).ipCountry.let {
                                            if (TextUtils.isEmpty(it)) "defalut" else it
                                        }
                                    )
                                    putString(
                                        "users_type",
                                        if (VipStatus.isVip()) "vip" else "common"
                                    )
                                    putString(
                                        "local_time",
                                        DateFormat.format(
                                            "HH",
                                            System.currentTimeMillis()
                                        ).toString()
                                    )
                                    putString(
                                        "mix",
                                        commonSb.append(
                                            if (VipStatus.isVip()) "vip" else "common"
                                        ).append(",")
                                            .append(
                                                DateFormat.format(
                                                    "HH",
                                                    System.currentTimeMillis()
                                                ).toString()
                                            )
                                            .append(",")
                                            .toString()
                                    )
                                    // Beside the shared fields this event carries only time.
                                    // Example: a 2 minute session, common value en, a VIP user at
                                    // 09 gives mix en,2,vip,09,.
                                    Logger.log("disconnect", "" + this)

                                    try {
                                        FirebaseAnalytics.getInstance(
                                            App.application
                                        ).logEvent("disconnect", this)

                                    } catch (e1: Exception) {
                                        e1.printStackTrace()
                                    }

                                }
                            }
                        }
                        updateStateView(state)
                        // After an error only the state view changes. The disconnect screen gets
                        // the same three extras as the result screen.
                        if (viewModel.errorState == VpnStateService.ErrorState.NO_ERROR) {
                            startActivity(Intent(this, DisconnectActivity::class.java)
                                .putExtra("region_name", viewModel.optionLiveData.value)
                                .putExtra("server_ip", viewModel.gateway)
                                .putExtra("country_code", viewModel.country))
                        }
                    }
                    else -> {}
                }
            }
        }))


        // An absent extra is sent as the literal text null in the MainActivity event.
        val source = intent.getStringExtra("source")

        // The entry event is logged on every onCreate, recreations included, with source as its
        // only own field.
        run {
            HashMap<String, String>().also { map ->
                map.put("source", source ?: "null")
                val commonSb = StringBuilder()

                Bundle().apply {
                    AnalyticsLogger.getCommonParams().forEach { entry ->
                        putString(entry.key, entry.value)
                        commonSb.append(entry.value).append(",")
                    }

                    map.forEach { entry ->
                        putString(entry.key, entry.value)
                        commonSb.append(entry.value).append(",")
                    }

                    putString(
                        "ip_country",
                        AppPrefs.getInstance(App.application).ipCountry.let {
                            if (TextUtils.isEmpty(it)) "defalut" else it
                        }
                    )
                    putString(
                        "users_type",
                        if (VipStatus.isVip()) "vip" else "common"
                    )
                    putString(
                        "local_time",
                        DateFormat.format(
                            "HH",
                            System.currentTimeMillis()
                        ).toString()
                    )
                    putString(
                        "mix",
                        commonSb.append(
                            if (VipStatus.isVip()) "vip" else "common"
                        ).append(",")
                            .append(
                                DateFormat.format(
                                    "HH",
                                    System.currentTimeMillis()
                                ).toString()
                            )
                            .append(",")
                            .toString()
                    )
                    Logger.log("MainActivity", "" + this)

                    try {
                        FirebaseAnalytics.getInstance(App.application)
                            .logEvent("MainActivity", this)

                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }

                }
            }
        }



        // The banner is set up only when the app's own config enables it; setupAd then applies its
        // own checks.
        if (ConfigProvider.ConfigManager.getInstance(this.applicationContext).getConfig().homeBannerShow) {
            setupAd() // start to load ads
        }
        // Both prompts are called on every onCreate, after the view model, the observers and the
        // banner are in place.
        QuestionDialog.showQuestionDialog(this)
        RateUsDialog.companion.showIfDue(this)


    }

    /**
     * adView.destroy is wrapped because the lateinit field is unassigned when setupAd never
     * created a banner. The view model listener is unregistered after super.onDestroy on every
     * destroy. That includes configuration changes, which keep the view model instance for the
     * next activity.
     */
    override fun onDestroy() {
        try {
            adView.destroy()
        } catch (e: Exception) {
        }
        super.onDestroy()
        Logger.log("load", "HomeActivity Destory")
        ViewModelProviders.of(this).get(HomeViewModel::class.java).unregisterListener()
    }

    /**
     * Resets the ad flag when an existing instance is brought back with a new intent, as onCreate
     * does for a new instance.
     */
    override fun onNewIntent(intent: Intent?) {
        HomeAdManager.setAdShown(false)
        super.onNewIntent(intent)
    }

    /**
     * true for android.R.id.home ends handling here; other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return item.itemId == android.R.id.home || super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        Logger.log("xiaohai_activity","onPause")
        super.onPause()
    }

    /**
     * The view model refreshes only while the activity is not finishing. The update dialog is
     * posted, so it runs after onResume returns and checks isFinishing again at that point. The
     * server row, the home ad and the app-open call run on every resume.
     */
    override fun onResume() {
        if (!this.isFinishing) {
            ViewModelProviders.of(this).get(HomeViewModel::class.java).refresh()
            handler.post(object : Runnable {
                override fun run() {
                    if (!this@HomeActivity.isFinishing) {
                        UpdateDialog.showUpdateDialog(this@HomeActivity)
                    }
                }
            })
        }
        // The server row is refreshed on every resume, so a region changed on another screen shows
        // when the user returns.
        refreshServerInfo()
        HomeAdManager.showHomeAd(this)
        appOpenLifecycle.setShowOnResume(false)
        super.onResume()
        // Wrapped for the same reason as in onDestroy: the banner may never have been created.
        try {
            adView.resume()
        } catch (e1: Exception) {
        }
    }

    /**
     * true with nothing inflated keeps the options menu enabled but empty.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Shared target of the drawer listeners, the NavigationView callback and the bottom sheet; ids
     * not listed are ignored. About, rate and share also send a click event. About sends it before
     * opening its screen; rate and share send it after their action.
     */
    fun handleMenuItem(itemId: Int) {
        when (itemId) {
            R.id.app_use -> {
                run {
                    Intent().apply {
                        setClass(this@HomeActivity, AppUseVpnActivity::class.java)
                        startActivity(this)
                    }
                }
            }

            R.id.nav_about -> {
                run {
                    // These click events have no per-event map, so mix holds only the common
                    // values followed by the user type and the hour.
                    val commonSb = StringBuilder()
                    Bundle().apply {
                        AnalyticsLogger.getCommonParams().forEach { entry ->
                            putString(entry.key, entry.value)
                            commonSb.append(entry.value).append(",")
                        }

                        putString(
                            "ip_country",
                            AppPrefs.getInstance(App.application).ipCountry.let {
                                if (TextUtils.isEmpty(it)) "defalut" else it
                            }
                        )
                        putString(
                            "users_type",
                            if (VipStatus.isVip()) "vip" else "common"
                        )
                        putString(
                            "local_time",
                            DateFormat.format(
                                "HH",
                                System.currentTimeMillis()
                            ).toString()
                        )
                        putString(
                            "mix",
                            commonSb.append(
                                if (VipStatus.isVip()) "vip" else "common"
                            ).append(",")
                                .append(
                                    DateFormat.format(
                                        "HH",
                                        System.currentTimeMillis()
                                    ).toString()
                                )
                                .append(",")
                                .toString()
                        )

                        try {
                            FirebaseAnalytics.getInstance(App.application)
                                .logEvent("about_click", this)

                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }

                    }
                }

                run {
                    Intent().apply {
                        setClass(this@HomeActivity, AboutActivity::class.java)
                        startActivity(this)
                    }
                }
            }

            R.id.nav_faq -> {
                run {
                    Intent().apply {
                        setClass(this@HomeActivity, FAQActivity::class.java)
                        startActivity(this)
                    }
                }
            }

            R.id.nav_feedback -> {
                run {
                    Intent().apply {
                        setClass(this@HomeActivity, FeedbackActivity::class.java)
                        startActivity(this)
                    }
                }
            }

            R.id.nav_rate -> {
                val playStoreUrl = StoreUtils.getPlayStoreUrl()
                // With the store app installed, the VIEW intent is pinned to its package. If
                // starting it throws, the same URL opens in a browser, as it does when the store
                // app is missing.
                if (StoreUtils.isPackageInstalled(this, "com.android.vending")) {
                    Intent("android.intent.action.VIEW", Uri.parse(playStoreUrl)).also {
                        it.`package` = "com.android.vending"
                        try {
                            startActivity(it)
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                            StoreUtils.openInBrowser(this, playStoreUrl)
                        }

                    }
                } else {
                    StoreUtils.openInBrowser(this, playStoreUrl)
                }
                run {
                    val commonSb = StringBuilder()
                    Bundle().apply {
                        AnalyticsLogger.getCommonParams().forEach { entry ->
                            putString(entry.key, entry.value)
                            commonSb.append(entry.value).append(",")
                        }

                        putString(
                            "ip_country",
                            AppPrefs.getInstance(App.application).ipCountry.let {
                                if (TextUtils.isEmpty(it)) "defalut" else it
                            }
                        )
                        putString(
                            "users_type",
                            if (VipStatus.isVip()) "vip" else "common"
                        )
                        putString(
                            "local_time",
                            DateFormat.format(
                                "HH",
                                System.currentTimeMillis()
                            ).toString()
                        )
                        putString(
                            "mix",
                            commonSb.append(
                                if (VipStatus.isVip()) "vip" else "common"
                            ).append(",")
                                .append(
                                    DateFormat.format(
                                        "HH",
                                        System.currentTimeMillis()
                                    ).toString()
                                )
                                .append(",")
                                .toString()
                        )

                        try {
                            FirebaseAnalytics.getInstance(App.application)
                                .logEvent("reate_us_click", this)

                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }

                    }
                }
            }

            // The share_click event is sent after shareApp returns, whatever that call did.
            R.id.nav_share -> {
                StoreUtils.shareApp(this)

                run {
                    val commonSb = StringBuilder()
                    Bundle().apply {
                        AnalyticsLogger.getCommonParams().forEach { entry ->
                            putString(entry.key, entry.value)
                            commonSb.append(entry.value).append(",")
                        }

                        putString(
                            "ip_country",
                            AppPrefs.getInstance(App.application).ipCountry.let {
                                if (TextUtils.isEmpty(it)) "defalut" else it
                            }
                        )
                        putString(
                            "users_type",
                            if (VipStatus.isVip()) "vip" else "common"
                        )
                        putString(
                            "local_time",
                            DateFormat.format(
                                "HH",
                                System.currentTimeMillis()
                            ).toString()
                        )
                        putString(
                            "mix",
                            commonSb.append(
                                if (VipStatus.isVip()) "vip" else "common"
                            ).append(",")
                                .append(
                                    DateFormat.format(
                                        "HH",
                                        System.currentTimeMillis()
                                    ).toString()
                                )
                                .append(",")
                                .toString()
                        )

                        try {
                            FirebaseAnalytics.getInstance(App.application)
                                .logEvent("share_click", this)

                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }

                    }
                }

            }

            // Same target choice as the drawer header: SkuPlanActivity for VIP users,
            // SkuInfoActivity otherwise.
            R.id.vip -> {
                if (VipStatus.isVip()) {
                    Intent().apply {
                        setClass(this@HomeActivity, SkuPlanActivity::class.java)
                        startActivity(this)
                        HomeAdManager.setAdShown(true)
                    }
                } else {
                    Intent().apply {
                        setClass(this@HomeActivity, SkuInfoActivity::class.java)
                        startActivity(this)
                        HomeAdManager.setAdShown(true)
                    }
                }
            }
        }
    }

    /**
     * Stateless adapter from a View click to ConnectClickAction.
     */
    internal class ConnectClickListener(private val action: ConnectClickAction) : View.OnClickListener {
        override fun onClick(view: View) {
            action.onConnectClicked()
        }
    }

    /**
     * Chooses between connect and disconnect from viewModel.isConnected at tap time, not from
     * currentState.
     */
    internal class ConnectClickAction(
        private val activity: HomeActivity,
        private val viewModel: HomeViewModel
    ) {
        /**
         * When connected, it disconnects at once, sends click_connected and requests the home ad.
         * Otherwise it stops with the settings dialog if no network is usable. With a network it
         * sets the variant to home, calls prepareVpn and sends click_connect. That event goes out
         * even when prepareVpn returns early or shows an error.
         */
        fun onConnectClicked() {
            if (viewModel.isConnected) {

                viewModel.disconnect()

                run {
                    // usercountry falls back to default when ipCountry is empty (through ifEmpty)
                    // or null (through the elvis operator). It is sent alongside ip_country, which
                    // uses its own fallback text.
                    HashMap<String, String>().also { map ->
                        map.put(
                            "usercountry",
                            AppPrefs.getInstance(activity.applicationContext!!).ipCountry?.ifEmpty { "default" } ?: "default"
                        )
                        val commonSb = StringBuilder()
                        Bundle().apply {
                            AnalyticsLogger.getCommonParams().forEach { entry ->
                                putString(entry.key, entry.value)
                                commonSb.append(entry.value).append(",")
                            }

                            map.forEach { entry ->
                                putString(entry.key, entry.value)
                                commonSb.append(entry.value).append(",")
                            }
                            putString(
                                "ip_country",
                                AppPrefs.getInstance(App.application).ipCountry.let {
                                    if (TextUtils.isEmpty(it)) "defalut" else it
                                }
                            )
                            putString(
                                "users_type",
                                if (VipStatus.isVip()) "vip" else "common"
                            )
                            putString(
                                "local_time",
                                DateFormat.format(
                                    "HH",
                                    System.currentTimeMillis()
                                ).toString()
                            )
                            putString(
                                "mix",
                                commonSb.append(
                                    if (VipStatus.isVip()) "vip" else "common"
                                ).append(",")
                                    .append(
                                        DateFormat.format(
                                            "HH",
                                            System.currentTimeMillis()
                                        ).toString()
                                    )
                                    .append(",")
                                    .toString()
                            )
                            Logger.log("click_connected", "" + this)

                            try {
                                FirebaseAnalytics.getInstance(App.application)
                                    .logEvent("click_connected", this)

                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }

                        }
                    }
                }
                // The home ad is requested right after disconnect() and the event have returned.
                HomeAdManager.showHomeAd(activity)
            } else {
                val activeNetworkInfo =
                    (activity.baseContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                // Same network test as connectWithCheck. With no active or no available network,
                // nothing else in this branch runs, the event included.
                if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable) {
                    activity.showNoNetworkDialog()
                    return
                }
                // Set before prepareVpn, so it is already in place when consent is held and the
                // connect starts at once.
                AppConfig.INSTANCE.variant = "home"
                activity.prepareVpn()

                run {
                    HashMap<String, String>().also { map ->
                        map.put(
                            "usercountry",
                            AppPrefs.getInstance(activity.applicationContext!!).ipCountry?.ifEmpty { "default" } ?: "default"
                        )
                        val commonSb = StringBuilder()
                        Bundle().apply {
                            AnalyticsLogger.getCommonParams().forEach { entry ->
                                putString(entry.key, entry.value)
                                commonSb.append(entry.value).append(",")
                            }

                            map.forEach { entry ->
                                putString(entry.key, entry.value)
                                commonSb.append(entry.value).append(",")
                            }

                            putString(
                                "ip_country",
                                AppPrefs.getInstance(App.application).ipCountry.let {
                                    if (TextUtils.isEmpty(it)) "defalut" else it
                                }
                            )
                            putString(
                                "users_type",
                                if (VipStatus.isVip()) "vip" else "common"
                            )
                            putString(
                                "local_time",
                                DateFormat.format(
                                    "HH",
                                    System.currentTimeMillis()
                                ).toString()
                            )
                            putString(
                                "mix",
                                commonSb.append(
                                    if (VipStatus.isVip()) "vip" else "common"
                                ).append(",")
                                    .append(
                                        DateFormat.format(
                                            "HH",
                                            System.currentTimeMillis()
                                        ).toString()
                                    )
                                    .append(",")
                                    .toString()
                            )
                            Logger.log("click_connect", "" + this)

                            try {
                                FirebaseAnalytics.getInstance(App.application)
                                    .logEvent("click_connect", this)

                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }

                        }
                    }
                }

            }
        }
    }

    /**
     * Sets the variant to home and refreshes the server row; only with startVpn true does it go on
     * to prepareVpn.
     */
    internal class ConnectRetryAction(private val activity: HomeActivity) {
        fun connectFromDialog(mode: Int, startVpn: Boolean) {
            AppConfig.INSTANCE.variant = "home"
            activity.refreshServerInfo()
            if (startVpn) {
                activity.prepareVpn()
            }
        }
    }

    /**
     * Stateless, so one shared instance serves every dialog.
     */
    internal class DismissDialogListener :
        DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.dismiss()
        }

        companion object {
            val DISMISS_LISTENER = DismissDialogListener()
        }
    }

    /**
     * Disconnects first, then dismisses, then starts the new connect through prepareVpn, so the
     * reconnect request always follows the disconnect request.
     */
    internal class DisconnectDialogListener(
        private val viewModel: HomeViewModel,
        private val retryAction: ConnectRetryAction,
        private val mode: Int
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            viewModel.disconnect()
            dialogInterface.dismiss()
            retryAction.connectFromDialog(mode, true)
        }
    }

    /**
     * AlertDialog dismisses itself on any button press, so an empty handler is enough to close it.
     */
    internal class NoOpDialogListener :
        DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {}

        companion object {
            val NO_OP_LISTENER = NoOpDialogListener()
        }
    }

    /**
     * Ignores every value. Its only effect is keeping the observed LiveData active for the owner's
     * lifecycle.
     */
    internal class EmptyStringObserver : Observer<String> {
        override fun onChanged(value: String) {}

        companion object {
            val EMPTY_OBSERVER = EmptyStringObserver()
        }
    }

    /**
     * Runs the menu action at once, with no 300 ms delay as in the drawer, then dismisses the
     * sheet.
     */
    internal class SheetItemClickListener(
        private val dialog: BottomSheetDialog,
        private val itemId: Int,
        private val activity: HomeActivity
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            activity.handleMenuItem(itemId)
            dialog.dismiss()
        }
    }

    internal class SheetCloseListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }

    /**
     * Same VIP routing as the drawer header. The sheet is dismissed after the new screen has been
     * started.
     */
    internal class VipSheetClickListener(
        private val dialog: BottomSheetDialog,
        private val activity: HomeActivity
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            if (VipStatus.isVip()) {
                Intent().apply {
                    setClass(activity, SkuPlanActivity::class.java)
                    activity.startActivity(this)
                    HomeAdManager.setAdShown(true)
                }
            } else {
                Intent().apply {
                    setClass(activity, SkuInfoActivity::class.java)
                    activity.startActivity(this)
                    HomeAdManager.setAdShown(true)
                }
            }
            dialog.dismiss()
        }
    }

    /**
     * Only the close callback is overridden; load failures and other events keep AdListener's
     * empty defaults.
     */
    internal class AdClosedListener : AdListener() {
        override fun onAdClosed() {
            super.onAdClosed()
            ConsentManager.UpdatePrefs.refresh()
        }
    }

    /**
     * The three request codes must stay distinct, because onActivityResult tells the flows apart
     * by them alone. currentState is static, so every instance in the process shares it, and it
     * starts as DISABLED.
     */
    companion object {
        private const val REQUEST_VPN = 0
        private const val REQUEST_REGION = 1
        private const val REQUEST_RECONNECT = 2
        private var currentState = VpnStateService.State.DISABLED
    }
}

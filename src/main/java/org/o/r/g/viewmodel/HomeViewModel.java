/*
 * Drives the home screen's connection. connect starts a performance trace and calls
 * startConnection, which needs both the loaded RegionConfig and the selected region. Without them
 * it requests the config and holds the state at FEATCH_CONFIG until onConfigLoaded resumes it.
 * With them it picks a random server, fills a VpnProfile with the config credentials, and
 * buildAndSendProfile turns the profile into a Bundle with the excluded packages for
 * VpnServiceManager.startVpn. Service state reaches vpnStateLiveData through stateChanged, and
 * init must run first to register for it and create the handler.
 */
package org.o.r.g.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.lifecycle.MutableLiveData;

import com.cc.vpn.App;
import com.cc.vpn.VpnBuildConfig;
import com.cc.vpn.entry.keep.DisAllowApps;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.app.analytics.AnalyticsLogger;
import org.o.r.g.ui.StoreUtils;
import kotlin.collections.CollectionsKt;
import org.o.r.g.history.ServerHistory;
import org.o.r.g.log.Logger;
import org.o.r.g.model.Region;
import org.o.r.g.model.RegionConfig;
import org.o.r.g.config.ConfigProvider;
import org.o.r.g.prefs.AppPrefs;
import kotlin.text.StringsKt;
import org.o.r.g.vip.VipStatus;
import org.o.r.g.vpn.VpnServiceManager;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.VpnStateService;

/**
 * Builds an IKEv2 EAP profile from the selected region and the config credentials, and mirrors the
 * VPN service state into vpnStateLiveData.
 */
public final class HomeViewModel extends ConfigViewModel implements VpnStateService.VpnStateListener {
    /**
     * Created in init on the calling thread's looper; only onConfigLoaded posts to it.
     */
    private Handler uiHandler;

    /**
     * Started in connect and stopped in stateChanged at CONNECTED.
     */
    private Trace connectTrace;

    /**
     * Empty until startConnection sends a profile or setCountry is called; it holds the region's
     * country, not the ip country from prefs.
     */
    @NotNull
    private String country;

    /**
     * Holds only the chosen server's ip, e.g. the one sent in the last profile.
     */
    @NotNull
    private String gateway;

    @NotNull
    private final VpnServiceManager vpnManager;

    @NotNull
    private final MutableLiveData<VpnStateService.State> vpnStateLiveData;

    public HomeViewModel(@NotNull Application application) {
        super(application);
        this.vpnManager = VpnServiceManager.Companion.getInstance(application);
        MutableLiveData<VpnStateService.State> liveData = new MutableLiveData<>();
        this.vpnStateLiveData = liveData;
        // Seeded with the current service state, so observers see it before any listener callback.
        liveData.setValue(this.vpnManager.getState());
        this.gateway = "";
        this.country = "";
    }

    private final void startConnection() {
        MutableLiveData<RegionConfig> configLiveData = getConfigLiveData();
        // Both the config here and the region below must be present. applyConfig sets the field
        // and the live data together.
        RegionConfig config = configLiveData.getValue();
        Region findSelectedRegion = findSelectedRegion();
        // On this path no profile is sent. The state becomes FEATCH_CONFIG, and onConfigLoaded
        // resumes the connect once the config arrives.
        if (findSelectedRegion == null || config == null || findSelectedRegion.servers == null || findSelectedRegion.servers.size() <= 0) {
            requestConfig();
            this.vpnStateLiveData.postValue(VpnStateService.State.FEATCH_CONFIG);
            return;
        }
        // The check above guarantees at least one server, so get(0) on the one-item take cannot
        // fail.
        String gateWay = CollectionsKt.take(CollectionsKt.shuffled(findSelectedRegion.servers), 1).get(0).ip;
        // Each connect builds a new profile, and its UUID goes into the bundle as _uuid.
        VpnProfile vpnProfile = new VpnProfile();
        VpnType vpnType = VpnType.IKEV2_EAP;
        // Username, password and remote id come from the config and are the same for every region;
        // only the name and gateway depend on the region.
        vpnProfile.setRemoteId(config.credentials.remoteId);
        vpnProfile.setName(findSelectedRegion.name);
        vpnProfile.setPassword(config.credentials.password);
        vpnProfile.setUsername(config.credentials.username);
        vpnProfile.setGateway(gateWay);
        vpnProfile.setVpnType(vpnType);
        buildAndSendProfile(vpnProfile);
        // Set only after a profile is sent. The FEATCH_CONFIG path keeps the previous gateway and
        // country.
        this.gateway = gateWay;
        String regionCountry = findSelectedRegion.country;
        this.country = regionCountry;
        // Null until connect() has run and again once that connect is CONNECTED. Calls through
        // retryConnect or onConfigLoaded reuse the trace from the last connect().
        Trace trace = this.connectTrace;
        if (trace != null) {
            trace.putAttribute("ip", gateWay);
        }
        Trace trace2 = this.connectTrace;
        if (trace2 != null) {
            trace2.putAttribute("name", findSelectedRegion.name);
        }
        String name = vpnProfile.getName();
        // Given the chosen gateway and region name as soon as the profile is sent, before any
        // state change confirms the connection.
        ServerHistory.record(gateWay, name);
        Logger.log("jdoe", " gateway : " + gateWay + " remoteid : " + vpnProfile.getRemoteId());
    }

    private final void sendToVpnManager(Bundle params) {
        // startVpn receives only the Bundle, not the VpnProfile object.
        this.vpnManager.startVpn(params);
    }

    private final void buildAndSendProfile(VpnProfile profile) {
        HashMap params = new HashMap();
        Bundle profileBundle = new Bundle();
        // _uuid, name, username, password, gateway and remote_id, plus dis_allow_apps added last,
        // are the bundle's only entries.
        profileBundle.putString("_uuid", profile.getUUID().toString());
        profileBundle.putString("name", profile.getName());
        profileBundle.putString("username", profile.getUsername());
        profileBundle.putString("password", profile.getPassword());
        profileBundle.putString("gateway", profile.getGateway());
        profileBundle.putString("remote_id", profile.getRemoteId());
        // Apps are added to the loaded list itself, and this list becomes the bundle's
        // dis_allow_apps entry.
        ArrayList<String> list = DisAllowApps.load().disAllowApps;
        List<String> viewerPackages = StoreUtils.getViewerPackages();
        // Read from Remote Config on each connect, so a fetched and activated change applies to
        // the next profile.
        if (FirebaseRemoteConfig.getInstance().getBoolean("disallow_self")) {
            list.add(VpnBuildConfig.APPLICATION_ID);
            Logger.log("jdoe", "add self disallow");
        }
        // With no viewer packages the list holds only the user's choices and, if the flag is set,
        // this app's own id.
        if (!viewerPackages.isEmpty()) {
            // Keep the found packages out of the tunnel and report each one
            for (String packageName : viewerPackages) {
                // Checked for each package. When disabled, a package is only logged: it is neither
                // excluded nor reported.
                if (ConfigProvider.ConfigManager.getInstance(App.Companion.getApplication()).getConfig().disallowBt) {
                    // A package the user already excluded is not added again.
                    if (!list.contains(packageName)) {
                        list.add(packageName);
                    }
                    // params is reused on every pass, so each event carries only the current
                    // package, plus the total count.
                    params.put("package", packageName);
                    // size counts every viewer package found, as text, e.g. "3" for three.
                    params.put("size", "" + viewerPackages.size());
                    Bundle extraParams = new Bundle();
                    Set<String> keySet = AnalyticsLogger.getCommonParams().keySet();
                    Iterator it = keySet.iterator();
                    // The common values come first, then package and size, each followed by a
                    // comma. For example, "a,b,com.x,3,vip,14,"; the order of package and size
                    // follows HashMap iteration.
                    String logParams = "";
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String value = AnalyticsLogger.getCommonParams().get(key);
                        extraParams.putString(key, value);
                        logParams = logParams + value + ",";
                    }
                    Iterator it2 = params.keySet().iterator();
                    while (it2.hasNext()) {
                        String paramKey = (String) it2.next();
                        String paramValue = (String) params.get(paramKey);
                        extraParams.putString(paramKey, paramValue);
                        logParams = logParams + paramValue + ",";
                    }
                    String ipCountry = AppPrefs.Companion.getInstance(App.Companion.getApplication()).getIpCountry();
                    // An empty or null country is replaced, so ip_country is always present.
                    if (TextUtils.isEmpty(ipCountry)) {
                        ipCountry = "defalut";
                    }
                    extraParams.putString("ip_country", ipCountry);
                    extraParams.putString("users_type", VipStatus.isVip() ? "vip" : "common");
                    // "HH" gives the local hour in 24-hour form, two digits, e.g. "09".
                    extraParams.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString());
                    // mix gathers all of this event's values into one comma-ended string. The hour
                    // is read a second time here, so at the turn of an hour it can differ from
                    // local_time.
                    extraParams.putString("mix", logParams + (VipStatus.isVip() ? "vip" : "common") + "," + DateFormat.format("HH", System.currentTimeMillis()).toString() + ",");
                    Logger.log("bt_app", extraParams.toString());
                    // An analytics failure is caught, so the exclusion list and the VPN start
                    // still go ahead.
                    try {
                        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(App.Companion.getApplication());
                        instance.logEvent("bt_app", extraParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.log("jdoe", "bt app : " + packageName);
            }
        }
        // Put in after the loop, so the bundle carries the user's list together with this app's id
        // and any viewer packages added above.
        profileBundle.putStringArrayList("dis_allow_apps", list);
        Logger.log("connect", "ip : " + profile.getGateway());
        sendToVpnManager(profileBundle);
    }

    private final void refreshState() {
        // postValue lets stateChanged arrive on any thread. Quick successive changes may reach
        // observers only as the last one.
        this.vpnStateLiveData.postValue(this.vpnManager.getState());
    }

    /**
     * Starts the connection without creating a new trace, unlike connect().
     */
    public static final void retryConnect(HomeViewModel viewModel) {
        viewModel.startConnection();
    }

    @NotNull
    public final String getCountry() {
        return this.country;
    }

    // VIP option keys are looked up among all regions, others among the free ones
    @Nullable
    public final Region findSelectedRegion() {
        if (getConfig() != null) {
            RegionConfig config = getConfig();
            if (config.regions != null) {
                // Free lookups also need a non-empty regions list. When regions is empty, the
                // result is null even if freeRegions has entries.
                if (config.regions.size() > 0) {
                    // Case-sensitive match of "vip" anywhere in the key, e.g. "us_vip_1" is looked
                    // up in regions and "free_opt" in freeRegions.
                    if (StringsKt.contains(getOptionKey(), "vip", false)) {
                        for (Region region : config.regions) {
                            // Objects.equals lets a null id match only a null key; the first
                            // matching region is returned.
                            if (Objects.equals(region.id, getOptionKey())) {
                                return region;
                            }
                        }
                    } else {
                        if (config.freeRegions == null) {
                            return null;
                        }
                        for (Region region2 : config.freeRegions) {
                            if (Objects.equals(region2.id, getOptionKey())) {
                                return region2;
                            }
                        }
                    }
                }
            }
        }
        // Also reached when no region id equals the key, which sends startConnection down the
        // FEATCH_CONFIG path.
        return null;
    }

    /**
     * Undoes the registerListener in init, so stateChanged no longer reaches this model.
     */
    public final void unregisterListener() {
        this.vpnManager.removeListener(this);
    }

    @NotNull
    public final VpnStateService.ErrorState getErrorState() {
        return this.vpnManager.getErrorState();
    }

    @NotNull
    public final String getGateway() {
        return this.gateway;
    }

    @NotNull
    public final MutableLiveData<VpnStateService.State> getStateLiveData() {
        return this.vpnStateLiveData;
    }

    /**
     * Must run before onConfigLoaded, which uses uiHandler. Handler() binds to the calling
     * thread's looper, so call this from the main thread.
     */
    public final void init(@NotNull final Context context) {
        this.uiHandler = new Handler();
        // Registering before refreshState means no change between reading the state and starting
        // to listen is missed.
        this.vpnManager.registerListener(this);
        refreshState();
        AppPrefs.Companion companion = AppPrefs.Companion;
        // The stored selected country becomes the option value; null stored values keep the
        // current ones.
        updateOptions(companion.getInstance(context).getSelectedRegionId(), companion.getInstance(context).getSelectedCountry());
    }

    public final boolean isConnected() {
        return this.vpnManager.isConnected();
    }

    public final void setCountry(@NotNull String str) {
        this.country = str;
    }

    public final void setGateway(@NotNull String str) {
        this.gateway = str;
    }

    @Override
    public void onReset() {
        // DISABLED is posted without asking the service, so the shown state can differ from
        // vpnManager.getState until the next stateChanged or refresh.
        super.onReset();
        this.vpnStateLiveData.postValue(VpnStateService.State.DISABLED);
    }

    @Override
    public void onConfigLoaded(@NotNull RegionConfig regionConfig) {
        // The parent runs first, so its handling of the new config finishes before the resume is
        // scheduled.
        super.onConfigLoaded(regionConfig);
        // Null until init(); a config arriving before init would throw here.
        Handler handler = this.uiHandler;
        // Resume a connect attempt that was waiting for the config
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Resumes only if the state still reads FEATCH_CONFIG after the 10 ms delay. A
                // service state change in between cancels the resume.
                if (HomeViewModel.this.getStateLiveData().getValue() == VpnStateService.State.FEATCH_CONFIG) {
                    // startConnection may still find no region, e.g. when the stored option key is
                    // not in the new config. It then requests the config and posts FEATCH_CONFIG
                    // again.
                    HomeViewModel.this.startConnection();
                }
            }
        }, 10L);
    }

    @Override
    public void stateChanged() {
        refreshState();
        // The connect trace ends, and is reported, once the service is CONNECTED.
        if (this.connectTrace != null && isConnected()) {
            this.connectTrace.stop();
            this.connectTrace = null;
        }
    }

    public final void refresh() {
        // Posts the manager's current state even when no listener callback has come.
        refreshState();
    }

    /**
     * "_id" supplies the option key and "name" the value. The local config is preferred, and a
     * fetch runs only if none is stored.
     */
    public final void restoreFromBundle(@Nullable Bundle savedInstanceState) {
        // A null bundle does nothing, and the options then come only from init.
        if (savedInstanceState != null) {
            loadConfig(false);
            String string = savedInstanceState.getString("name");
            updateOptions(savedInstanceState.getString("_id"), string);
        }
    }

    public final void connect() {
        // A new trace is made for each connect; startConnection adds the ip and name attributes to
        // it.
        this.connectTrace = FirebasePerformance.getInstance().newTrace("click_connect");
        Trace trace = this.connectTrace;
        if (trace != null) {
            trace.start();
        }
        Trace trace2 = this.connectTrace;
        if (trace2 != null) {
            AppPrefs.Companion companion = AppPrefs.Companion;
            Application application = getApplication();
            // Concatenating with "" turns a null country into the text "null".
            trace2.putAttribute("user_country", companion.getInstance(application).getIpCountry() + "");
        }
        // The trace is already running here, so any time spent waiting in FEATCH_CONFIG is counted
        // in it.
        startConnection();
    }

    public final void disconnect() {
        // Only asks the manager; the resulting state arrives through stateChanged.
        this.vpnManager.disconnect();
    }
}

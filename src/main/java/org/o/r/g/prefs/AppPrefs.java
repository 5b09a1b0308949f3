/*
 * Wraps the app's private SharedPreferences file, with a typed getter and setter for each stored
 * value and a raw string pair for any other key. Every static accessor and provider field leads to
 * PreferencesProvider.getInstance, which keeps one shared AppPrefs bound to the application
 * context under a lock on the class. Setters write with apply, so this object reads the new value
 * at once while the disk write happens in the background.
 */
package org.o.r.g.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.o.r.g.model.Region;

import java.util.List;

/**
 * The app's own stored values, in its SharedPreferences. getInstance, get, Companion, companion,
 * provider and prefsProvider all reach the one instance, which follows the application context.
 */
public final class AppPrefs {
    /**
     * The three fields below point at this same object and differ only in declared type.
     */
    public static final Companion Companion = new Companion();
    public static final PreferencesProvider companion = Companion;
    public static final PreferencesProvider provider = Companion;
    public static final PreferencesProvider prefsProvider = Companion;

    /**
     * Read and replaced only inside the AppPrefs.class lock in getInstance.
     */
    private static AppPrefs instance;

    private final Context context;
    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file to this app. Android returns the same SharedPreferences
        // object for the same name within a process, so a replaced AppPrefs still sees earlier
        // writes.
        this.prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        return Companion.getInstance(context);
    }

    public static AppPrefs get(Context context) {
        return Companion.getInstance(context);
    }

    public static class PreferencesProvider {
        public AppPrefs getInstance(Context context) {
            // A context without an application context is kept as given.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            synchronized (AppPrefs.class) {
                // The test compares identity. Within one process getApplicationContext returns the
                // same object, so one instance is normally built and then reused; a call with a
                // different fallback context builds a fresh one.
                if (instance == null || instance.context != app) {
                    instance = new AppPrefs(app);
                }
                return instance;
            }
        }

        /**
         * Same as getInstance.
         */
        public AppPrefs get(Context context) {
            return getInstance(context);
        }
    }

    public static final class Companion extends PreferencesProvider {
        /**
         * Private, so the static field holds the only Companion.
         */
        private Companion() {
        }
    }

    /**
     * The user's country as the config server gives it; "default" until it has answered once.
     */
    public String getIpCountry() {
        return prefs.getString("ip_country", "default");
    }

    public void setIpCountry(String country) {
        // Editor.putString with null removes the key, so a null stored here makes getIpCountry
        // read "default" again.
        prefs.edit().putString("ip_country", country).apply();
    }

    /**
     * Epoch ms of the first start, 0 before it is stored.
     */
    public long getFirstLaunchTime() {
        // 0 means no launch time is stored yet; the same holds for the other time getters below.
        return prefs.getLong("first_launch_time", 0L);
    }

    public void setFirstLaunchTime(long time) {
        prefs.edit().putLong("first_launch_time", time).apply();
    }

    public long getLastShowTime() {
        return prefs.getLong("last_show_time", 0L);
    }

    public void setLastShowTime(long time) {
        prefs.edit().putLong("last_show_time", time).apply();
    }

    public boolean getTermsAccepted() {
        return prefs.getBoolean("terms_accepted", false);
    }

    public void setTermsAccepted(boolean accepted) {
        prefs.edit().putBoolean("terms_accepted", accepted).apply();
    }

    public String getSelectedRegionId() {
        // Null until an id is stored; storing null removes it again.
        return prefs.getString("selected_region_id", null);
    }

    public void setSelectedRegionId(String id) {
        prefs.edit().putString("selected_region_id", id).apply();
    }

    /**
     * "opt", the country of the default region free_opt, until the user picks a region.
     */
    public String getSelectedCountry() {
        return prefs.getString("selected_country", "opt");
    }

    public void setSelectedCountry(String country) {
        prefs.edit().putString("selected_country", country).apply();
    }

    public String getSelectedRegionName() {
        return prefs.getString("selected_region_name", null);
    }

    public void setSelectedRegionName(String name) {
        prefs.edit().putString("selected_region_name", name).apply();
    }

    public String getConnectionMode() {
        return prefs.getString("connection_mode", null);
    }

    public void setConnectionMode(String mode) {
        prefs.edit().putString("connection_mode", mode).apply();
    }

    /**
     * The config server's last reply as received, still XOR-encoded.
     */
    public String getRawConfig() {
        return prefs.getString("raw_config", null);
    }

    public void setRawConfig(String config) {
        prefs.edit().putString("raw_config", config).apply();
    }

    public List<Region> getCloudRegions() {
        // With nothing stored, Gson.fromJson on a null string returns null, so callers get null
        // rather than an empty list.
        return new Gson().fromJson(prefs.getString("cloud_regions", null), new TypeToken<List<Region>>() {
        }.getType());
    }

    public void setCloudRegions(List<Region> regions) {
        // A null list is written as the JSON text "null", which getCloudRegions reads back as
        // null.
        prefs.edit().putString("cloud_regions", new Gson().toJson(regions)).apply();
    }

    /**
     * The package list the server sends.
     */
    public String getDisallowList() {
        return prefs.getString("disallow_list", null);
    }

    public void setDisallowList(String list) {
        prefs.edit().putString("disallow_list", list).apply();
    }

    /**
     * The apps the user keeps out of the VPN, as DisAllowApps JSON.
     */
    public String getDisAllowApps() {
        return prefs.getString("dis_allow_apps", null);
    }

    public void setDisAllowApps(String json) {
        prefs.edit().putString("dis_allow_apps", json).apply();
    }

    /**
     * Set by BillingManager from the purchases Play Billing reports.
     */
    public boolean isPurchased() {
        return prefs.getBoolean("purchased", false);
    }

    public void setPurchased(boolean purchased) {
        prefs.edit().putBoolean("purchased", purchased).apply();
    }

    public void setPurchaseToken(String token) {
        prefs.edit().putString("purchase_token", token).apply();
    }

    public void setPurchaseInfo(String info) {
        prefs.edit().putString("purchase_info", info).apply();
    }

    public String getPurchasedSku() {
        // Empty string, not null, when no SKU is stored.
        return prefs.getString("purchased_sku", "");
    }

    public void setPurchasedSku(String sku) {
        prefs.edit().putString("purchased_sku", sku).apply();
    }

    public long getInstallTime() {
        return prefs.getLong("install_time", 0L);
    }

    public void setInstallTime(long time) {
        prefs.edit().putLong("install_time", time).apply();
    }

    public String getStoreId() {
        // This class has no typed setter for this key; putString("store_id", ...) can fill it.
        // Empty until then.
        return prefs.getString("store_id", "");
    }

    public int getShownUpdateVersion() {
        // 0 when no version is stored.
        return prefs.getInt("shown_update_version", 0);
    }

    public void setShownUpdateVersion(int version) {
        prefs.edit().putInt("shown_update_version", version).apply();
    }

    public long getRateUsShownCount() {
        return prefs.getLong("rate_us_shown_count", 0L);
    }

    public void setRateUsShownCount(long count) {
        prefs.edit().putLong("rate_us_shown_count", count).apply();
    }

    public long getRateUsLastShownTime() {
        return prefs.getLong("rate_us_last_shown_time", 0L);
    }

    public void setRateUsLastShownTime(long time) {
        prefs.edit().putLong("rate_us_last_shown_time", time).apply();
    }

    /**
     * Epoch ms of the last update prompt, or of the last ad closed, for ConsentManager's pacing.
     */
    public long getPromptShownTime() {
        return prefs.getLong("prompt_shown_time", 0L);
    }

    public void setPromptShownTime(long time) {
        prefs.edit().putLong("prompt_shown_time", time).apply();
    }

    /**
     * Reaches any key in the same file. A key written as another type by a typed setter throws
     * ClassCastException when read here.
     */
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}

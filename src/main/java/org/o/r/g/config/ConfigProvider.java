/*
 * Keeps one instance per application context, created under a class lock by Companion.getInstance.
 * initialize loads the RemoteConfig last saved as JSON under remote_config, and setExtra replaces
 * it both in memory and in the store. The af status and the click times are read and written in
 * the same ad_config preferences file. Only the theme is read straight from Firebase Remote
 * Config.
 */
package org.o.r.g.config;

import android.content.Context;

import com.cc.vpn.provider.PreferenceManager;
import com.cc.vpn.provider.Preferences;
import com.cc.vpn.theme.ThemeConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonParseException;

import org.o.r.g.ads2.RemoteConfig;
import org.o.r.g.json.GsonParser;
import org.o.r.g.prefs.AppPrefs;

/**
 * Holds the ad and remote settings: the RemoteConfig the config server sends (setExtra), the af
 * status and the ad click times. They are kept across starts in com.cc.vpn.provider's
 * preferences, which every process of the app reads alike. ConfigManager and
 * ConfigProvider.ConfigManager reach the same instance.
 */
public final class ConfigProvider {
    public static final Companion Companion = new Companion();

    private static final String NAME = "ad_config";
    private static final String KEY_CONFIG = "remote_config";
    private static final String KEY_AF_STATUS = "af_status";

    /**
     * Shared by both getInstance overloads and by setCountry, and replaced whenever a different
     * application context is passed in.
     */
    private static ConfigProvider instance;

    private final Context context;
    /**
     * This default stays in place until initialize finds a stored config or setExtra sets one.
     */
    private RemoteConfig config = new RemoteConfig();

    private ConfigProvider(Context context) {
        this.context = context;
    }

    public static final class Companion {
        private Companion() {
        }

        public ConfigProvider getInstance(Context context) {
            // If the context has no application context, the given context itself is used.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            synchronized (ConfigProvider.class) {
                // The contexts are compared by identity. A different context creates a fresh
                // instance with the default config, and initialize must run again before it sees
                // the stored config.
                if (instance == null || instance.context != app) {
                    instance = new ConfigProvider(app);
                }
                return instance;
            }
        }

        /**
         * The instance made by the first getInstance(context), which AdManager.init calls at start.
         */
        public ConfigProvider getInstance() {
            // Null until getInstance(context) has run at least once.
            return instance;
        }

        /**
         * The user's country, kept once: AppPrefs' ipCountry.
         */
        public void setCountry(String country) {
            // Writes through AppPrefs for the instance's context, so an instance must already
            // exist.
            AppPrefs.getInstance(instance.context).setIpCountry(country);
        }
    }

    /**
     * ConfigProvider under the name the ad code calls it by.
     */
    public static final class ConfigManager {
        private ConfigManager() {
        }

        public static ConfigProvider getInstance(Context context) {
            return Companion.getInstance(context);
        }
    }

    private Preferences preferences() {
        // Looked up on every call, so each read and write goes to PreferenceManager's current
        // store for ad_config.
        return PreferenceManager.getPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads what the last start stored. PreferenceManager.init must have run first.
     */
    public synchronized void initialize() {
        Preferences preferences = preferences();
        RemoteConfig stored = new GsonParser().fromJson(preferences.getString(KEY_CONFIG, null), RemoteConfig.class);
        // When nothing is stored, fromJson gives null and the current config is kept.
        if (stored != null) {
            config = stored;
        }
    }

    public RemoteConfig getConfig() {
        return config;
    }

    /**
     * The "r" part of the config server's reply.
     */
    public synchronized void setExtra(RemoteConfig extra) {
        config = extra;
        // Saved as JSON so that initialize can restore it at the next start.
        preferences().edit().putString(KEY_CONFIG, new GsonParser().toJson(extra)).apply();
    }

    /**
     * The Remote Config string theme_config, a ThemeConfig JSON, as last activated; null, so the views
     * keep their own colours, when it is empty or can't be parsed.
     */
    public ThemeConfig getThemeConfig() {
        try {
            return new GsonParser().fromJson(FirebaseRemoteConfig.getInstance().getString("theme_config"), ThemeConfig.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The install attribution status sent to the config server as af_status; "" until one is stored.
     */
    public String getAfStatus() {
        return preferences().getString(KEY_AF_STATUS, "");
    }

    /**
     * Epoch ms of the last click on the ad of placement key, read back by getLong(key, 0).
     */
    public void saveClickTime(String key, long time) {
        // Click times share the ad_config file with remote_config and af_status, so a placement
        // key with either of those names would overwrite that entry.
        preferences().edit().putLong(key, time).apply();
    }

    public long getLong(String key, long defValue) {
        // Used for click times with 0 as the default, which means no click has been recorded.
        return preferences().getLong(key, defValue);
    }
}

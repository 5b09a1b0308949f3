/*
 * Static entry points that forward to ConfigProvider.Companion, so getInstance here returns the
 * same object as ConfigProvider.Companion.getInstance.
 */
package org.o.r.g.config;

import android.content.Context;

/**
 * The ad and remote settings holder under the name most callers use: every call reaches the one
 * ConfigProvider.
 */
public final class ConfigManager {
    public static final ConfigProvider.Companion Companion = ConfigProvider.Companion;

    private ConfigManager() {
    }

    public static ConfigProvider getInstance(Context context) {
        return Companion.getInstance(context);
    }

    /**
     * Forwards to Companion.setCountry, which reads the current instance's context.
     */
    public static void setCountry(String country) {
        Companion.setCountry(country);
    }
}

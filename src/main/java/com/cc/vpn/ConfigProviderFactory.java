/*
 * A zero-argument Kotlin function object, shared as the single INSTANCE, whose invoke builds or
 * returns the ConfigProvider for App's application through ConfigProvider.Companion.getInstance; a
 * lazy value calls it on its first read.
 */
package com.cc.vpn;

import org.jetbrains.annotations.NotNull;
import org.o.r.g.config.ConfigProvider;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the ConfigProvider for the application context on first read of the lazy value.
 */
final class ConfigProviderFactory extends Lambda<ConfigProvider> implements kotlin.jvm.functions.Function0<ConfigProvider> {
    public static final ConfigProviderFactory INSTANCE = new ConfigProviderFactory();

    @Override
    @NotNull
    public final ConfigProvider invoke() {
        return ConfigProvider.Companion.getInstance(App.Companion.getApplication());
    }

    ConfigProviderFactory() {
        super(0);
    }
}

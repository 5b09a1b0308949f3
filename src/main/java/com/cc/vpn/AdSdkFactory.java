package com.cc.vpn;

import org.jetbrains.annotations.NotNull;
import org.o.r.g.config.ConfigProvider;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the ConfigProvider for the application context on first read of the lazy value.
 */
final class AdSdkFactory extends Lambda<ConfigProvider> implements kotlin.jvm.functions.Function0<ConfigProvider> {
    public static final AdSdkFactory INSTANCE = new AdSdkFactory();

    @Override
    @NotNull
    public final ConfigProvider invoke() {
        return ConfigProvider.Companion.getInstance(App.Companion.getApplication());
    }

    AdSdkFactory() {
        super(0);
    }
}

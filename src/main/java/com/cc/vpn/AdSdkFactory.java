package com.cc.vpn;

import org.jetbrains.annotations.NotNull;
import org.o.r.g.config.ConfigProvider;
import org.app.kotlinutil.j0;

/**
 * Supplies the ConfigProvider for the application context on first read of the lazy value.
 */
final class AdSdkFactory extends j0<ConfigProvider> implements org.o.r.g.h5.a<ConfigProvider> {
    public static final AdSdkFactory INSTANCE = new AdSdkFactory();

    @Override
    @NotNull
    public final ConfigProvider invoke() {
        return ConfigProvider.Companion.getInstance(App.companion.getApplication());
    }

    AdSdkFactory() {
        super(0);
    }
}

package com.cc.vpn;

import com.cc.goo.AdManager;

import org.jetbrains.annotations.NotNull;
import org.app.kotlinutil.j0;

/**
 * Supplies the shared AdManager, bound to the application context.
 */
final class AdManagerFactory extends j0<AdManager> implements org.o.r.g.h5.a<AdManager> {
    public static final AdManagerFactory INSTANCE = new AdManagerFactory();

    @Override
    @NotNull
    public final AdManager invoke() {
        return AdManager.Companion.getInstance(App.companion.getApplication());
    }

    AdManagerFactory() {
        super(0);
    }
}

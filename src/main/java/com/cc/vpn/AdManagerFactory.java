/*
 * Zero-argument function that the lazy holder in AppKt runs once to get the shared AdManager,
 * built from the application object held by App.Companion.
 */
package com.cc.vpn;

import com.cc.goo.AdManager;

import org.jetbrains.annotations.NotNull;
import kotlin.jvm.internal.Lambda;

final class AdManagerFactory extends Lambda<AdManager> implements kotlin.jvm.functions.Function0<AdManager> {
    public static final AdManagerFactory INSTANCE = new AdManagerFactory();

    @Override
    @NotNull
    public final AdManager invoke() {
        return AdManager.Companion.getInstance(App.Companion.getApplication());
    }

    AdManagerFactory() {
        super(0);
    }
}

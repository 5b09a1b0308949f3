package com.cc.vpn.provider;

import android.content.Context;

/**
 * Chooses the storage backend for preferences. On the first getInstance call it builds both a
 * primary and a secondary provider with that call's context. It then keeps one of them, chosen by
 * ReferenceConfigProvider.isPrimary(), and returns it on every later call, so the choice stays
 * fixed for the life of the process. Subclasses implement a string read plus sync and async writes
 * keyed by file name, mode, action code and key.
 */
public abstract class PreferenceProvider {
    private static PrimaryPreferenceProvider primaryProvider;
    private static SecondaryPreferenceProvider secondaryProvider;
    private static PreferenceProvider instance;

    protected static synchronized PreferenceProvider getInstance(Context context) {
        if (primaryProvider == null) {
            primaryProvider = new PrimaryPreferenceProvider(context);
        }

        if (secondaryProvider == null) {
            secondaryProvider = new SecondaryPreferenceProvider(context);
        }

        if (instance == null) {
            // isPrimary is checked only once, here, when instance is still null.
            instance = (ReferenceConfigProvider.isPrimary() ? primaryProvider : secondaryProvider);
        }
        return instance;
    }

    protected abstract String read(String name, int mode, String key);

    /**
     * In PreferencesImpl the action code 1 is used for puts and 2 for removals.
     */
    protected abstract boolean writeSync(String name, int mode, int action, String key, String value);

    protected abstract void writeAsync(String name, int mode, int action, String key, String value);
}

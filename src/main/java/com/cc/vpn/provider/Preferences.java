/*
 * Defines a SharedPreferences-like contract: typed getters that take a fallback value, and an
 * Editor whose put and remove calls return the editor so they can be chained.
 */
package com.cc.vpn.provider;

import androidx.annotation.Nullable;

public interface Preferences {

    long getLong(
            String key, long defValue);

    boolean getBoolean(
            String key,
            boolean defValue);

    int getInt(
            String key, int defValue);

    float getFloat(
            String key, float defValue);

    Editor edit();

    /**
     * May return null when the key has no value and the given default is null.
     */
    @Nullable
    String getString(
            String key,
            @Nullable String defValue);

    /**
     * Setters return the same Editor, so calls chain, for example edit().putInt(k, 1).putString(s,
     * v).
     */
    interface Editor {
        Editor putString(
                String key,
                @Nullable String value);

        Editor putLong(
                String key, long value);

        void apply();

        Editor clear();

        Editor remove(String key);

        boolean commit();

        Editor putBoolean(
                String key,
                boolean value);

        Editor putInt(String key, int value);

        Editor putFloat(String key, float value);
    }
}

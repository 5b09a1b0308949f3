/*
 * Implements Preferences by sending each read to the singleton PreferenceProvider as a string,
 * using this object's file name and mode, and parsing the result into the requested type. Empty or
 * unparsable values give the caller's default. The inner editor turns each put into text with "" +
 * value and hands it to writeAsync with action 1 at the moment it is called. remove does the same
 * with action 2.
 */
package com.cc.vpn.provider;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

public class PreferencesImpl implements Preferences {

    private static final String tag = "SharedPreferencesImpl";
    private String name = "";
    private final int mode;
    private Context context;

    PreferencesImpl(String name, int mode, Context context) {
        this.mode = mode;
        this.name = name;
        this.context = context;
    }

    @Override
    public long getLong(String key, long defValue) {
        String v = PreferenceProvider.getInstance(context).read(name, mode, key);
        // TextUtils.isEmpty treats null and "" alike, so a stored empty string cannot be told
        // apart from a missing key.
        if (TextUtils.isEmpty(v)) {
            return defValue;
        }
        // Parse errors are ignored, so a stored "12a" returns defValue.
        try {
            return Long.parseLong(v);
        } catch (Exception e) {
        }
        return defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        String v = PreferenceProvider.getInstance(context).read(name, mode, key);
        if (TextUtils.isEmpty(v)) {
            return defValue;
        }
        try {
            // parseBoolean does not throw: any text other than "true" in any case gives false, so
            // "yes" returns false, not defValue.
            return Boolean.parseBoolean(v);
        } catch (Exception e) {
        }
        return defValue;
    }

    @Override
    public int getInt(String key, int defValue) {
        String v = PreferenceProvider.getInstance(context).read(name, mode, key);
        if (TextUtils.isEmpty(v)) {
            return defValue;
        }
        try {
            // A value beyond int range such as "2147483648" throws NumberFormatException, so
            // defValue is returned.
            return Integer.parseInt(v);
        } catch (Exception e) {
        }
        return defValue;
    }

    @Override
    public float getFloat(String key, float defValue) {
        String v = PreferenceProvider.getInstance(context).read(name, mode, key);
        if (TextUtils.isEmpty(v)) {
            return defValue;
        }
        try {
            return Float.parseFloat(v);
        } catch (Exception e) {
        }
        return defValue;
    }

    @Override
    public Editor edit() {
        // The editor takes this object's name and mode and, being an inner class, its context.
        return new EditorImpl(name, mode);
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        String v = PreferenceProvider.getInstance(context).read(name, mode, key);
        // An empty stored string also returns defValue here.
        if (TextUtils.isEmpty(v)) {
            return defValue;
        }
        return v;
    }

    public class EditorImpl implements Editor {
        private String name;
        private int mode;

        public EditorImpl(String name, int mode) {
            this.name = name;
            this.mode = mode;
        }

        @Override
        public Editor putString(String key, @Nullable String value) {
            // Action 1 writes the value, and a null value is passed through to the provider
            // unchanged.
            PreferenceProvider.getInstance(context).writeAsync(name, mode, 1, key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            // "" + value gives decimal text, so 42L is stored as "42", which getLong parses back.
            PreferenceProvider.getInstance(context).writeAsync(name, mode, 1, key, "" + value);
            return this;
        }

        @Override
        public void apply() {

        }

        @Override
        public Editor clear() {
            synchronized (this) {

                return this;
            }
        }

        @Override
        public Editor remove(String key) {
            // Action 2 removes the key, and the empty value goes with it.
            PreferenceProvider.getInstance(context).writeAsync(name, mode, 2, key, "");
            return this;
        }

        @Override
        public boolean commit() {
            return true;
        }


        @Override
        public Editor putBoolean(String key, boolean value) {
            PreferenceProvider.getInstance(context).writeAsync(name, mode, 1, key, "" + value);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            PreferenceProvider.getInstance(context).writeAsync(name, mode, 1, key, "" + value);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            // 1.5f becomes "1.5", which Float.parseFloat reads back as 1.5f.
            PreferenceProvider.getInstance(context).writeAsync(name, mode, 1, key, "" + value);
            return this;
        }
    }
}

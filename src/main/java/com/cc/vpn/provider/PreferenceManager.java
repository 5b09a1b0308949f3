package com.cc.vpn.provider;

import android.content.Context;
import android.text.TextUtils;

public class PreferenceManager {
    protected static String authority;
    private static Context context;

    public static Preferences getPreferences(String name, int mode) {

        if (context == null
                || TextUtils.isEmpty(authority)
                ) {
            throw new RuntimeException("MPPreferenceManager need init");
        }

        // A new wrapper is built on each call, and it keeps no state apart from name, mode and
        // context.
        return new PreferencesImpl(name, mode, context);
    }

    public static synchronized void init(Context appContext, String providerAuthority) {
        if (appContext == null
                || TextUtils.isEmpty(providerAuthority)) {
            throw new RuntimeException("context & authorities can not be null ");
        }

        // Only the first successful init sets the context and authority, and later calls leave
        // both as they are.
        if (context == null) {
            context = appContext;
        }

        if (TextUtils.isEmpty(authority)) {
            authority = "content://" + providerAuthority;
        }
    }
}

/*
 * isPrimary is true only when PreferenceManager.authority is neither null nor empty.
 */
package com.cc.vpn.provider;

import android.text.TextUtils;

/**
 * Picks the store for PreferenceProvider: the content provider once PreferenceManager.init has named
 * its authority, else this process's own SharedPreferences.
 */
class ReferenceConfigProvider {
    static boolean isPrimary() {
        return !TextUtils.isEmpty(PreferenceManager.authority);
    }
}

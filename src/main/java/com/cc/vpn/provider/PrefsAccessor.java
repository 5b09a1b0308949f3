/*
 * A process-wide singleton that reads and writes SharedPreferences files, named by file name and
 * mode, through a single Context. Every method is synchronized on that one instance, so reads and
 * writes from different threads run one after another. Writes use commit, so each returns only
 * after the change has been saved.
 */
package com.cc.vpn.provider;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class PrefsAccessor {
    private static PrefsAccessor instance;
    private Context context;

    private PrefsAccessor(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept, and contexts passed later are ignored.
     */
    static synchronized PrefsAccessor getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsAccessor(context);
        }
        return instance;
    }

    synchronized String getString(String name, int mode, String key) {
        // A missing key reads as "" here.
        return context.getSharedPreferences(name, mode).getString(key, "");
    }

    /**
     * A missing key maps to null here, not "". A repeated key is looked up once, yet the full keys
     * array, duplicates included, goes to the cursor.
     */
    synchronized PrefsCursor getStrings(String name, int mode, String[] keys) {
        SharedPreferences shared = context.getSharedPreferences(name, mode);
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (map.containsKey(key)) {
                continue;
            }
            String value = shared.getString(key, null);
            map.put(key, value);
        }
        return new PrefsCursor(keys, map);
    }

    synchronized void remove(String name, int mode, String key) {
        // commit blocks until the change is saved, and its boolean result is discarded.
        context.getSharedPreferences(name, mode).edit().remove(key).commit();
    }

    synchronized void putString(String name, int mode, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, mode).edit();
        editor.putString(key, value);
        editor.commit();
    }

}

/*
 * Implements PreferenceProvider's hooks directly on Context.getSharedPreferences, for the given
 * file name and mode.
 */
package com.cc.vpn.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes this process's own SharedPreferences, for when no content provider serves them.
 */
public class SecondaryPreferenceProvider extends PreferenceProvider {
    private Context context;

    public SecondaryPreferenceProvider(Context context) {
        this.context = context;
    }

    @Override
    protected boolean writeSync(String name, int mode, int ops, String key, String value){
        SharedPreferences preferences = context.getSharedPreferences(name, mode);
        SharedPreferences.Editor editor = preferences.edit();
        // Ops 1 stores the value; any other value removes the key, the same as in
        // PrimaryPreferenceProvider.
        if(ops == 1){
            editor.putString(key, value);
        }else{
            editor.remove(key);
        }
        // commit writes synchronously, and its success result is what writeSync returns.
        return editor.commit();
    }

    @Override
    protected String read(String name, int mode, String key){
        SharedPreferences preferences = context.getSharedPreferences(name, mode);
        // A missing key reads as null.
        return preferences.getString(key, null);
    }

    @Override
    protected void writeAsync(String name, int mode, int ops, String key, String value){
        // This means async writes also wait for commit on the caller's thread.
        writeSync(name, mode, ops, key, value);
    }

}

/*
 * Implements PreferenceProvider's read and write hooks as ContentResolver calls, on uris built
 * from the file name and the mode.
 */
package com.cc.vpn.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads and writes through the content provider at PreferenceManager's authority (MpConfigProvider),
 * so every process of the app sees the same values.
 */
public class PrimaryPreferenceProvider extends PreferenceProvider {
    private Context context;

    public PrimaryPreferenceProvider(Context context) {
        this.context = context;
    }

    /**
     * content://<authority>/<name>/<mode>
     */
    private Uri uri(String name, int mode) {
        // For name "ad_config" and mode 0 the path ends in /ad_config/0, which MpConfigProvider
        // splits apart again.
        return Uri.parse(PreferenceManager.authority).buildUpon()
                .appendPath(name).appendPath(String.valueOf(mode)).build();
    }

    @Override
    protected String read(String name, int mode, String key) {
        Cursor cursor = context.getContentResolver().query(uri(name, mode), new String[]{key}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only one key is asked for, so the answer is column 0 of the first row. A null cursor
            // or an empty one gives null, and the finally block closes the cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    protected boolean writeSync(String name, int mode, int ops, String key, String value) {
        // Ops 1 stores the value; any other ops value deletes the key, which is passed as the
        // selection.
        if (ops == 1) {
            ContentValues values = new ContentValues();
            values.put(key, value);
            return context.getContentResolver().update(uri(name, mode), values, null, null) > 0;
        }
        return context.getContentResolver().delete(uri(name, mode), key, null) > 0;
    }

    @Override
    protected void writeAsync(String name, int mode, int ops, String key, String value) {
        // This runs on the caller's thread, exactly like writeSync.
        writeSync(name, mode, ops, key, value);
    }
}

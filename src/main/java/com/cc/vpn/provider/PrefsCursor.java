package com.cc.vpn.provider;

import android.database.AbstractCursor;

import java.util.HashMap;

/**
 * Presents a key-to-string map as a Cursor. The requested keys become the column names, the count
 * equals the number of keys, and getString(position) returns the value of the key at that index.
 * With keys {"a","b"}, getCount is 2 and getString(1) returns the value stored for "b". The
 * numeric getters return 0, and isNull returns false.
 */
public class PrefsCursor extends AbstractCursor {
    private String[] columnNames;
    private HashMap<String, String> values = new HashMap<>();

    PrefsCursor(String[] keys, HashMap<String, String> values) {
        populate(keys, values);
    }

    private void populate(String[] keys, HashMap<String, String> values) {
        // The keys are copied, so later changes to the caller's array do not reach the cursor.
        columnNames = new String[keys.length];
        System.arraycopy(keys, 0, this.columnNames, 0, keys.length);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String value = values.get(key);
            // A repeated key simply overwrites the same map entry with the same value.
            this.values.put(key, value);
        }
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public String[] getColumnNames() {
        if (this.columnNames == null) {
            return null;
        }
        return this.columnNames;
    }

    @Override
    public int getCount() {
        return this.columnNames != null ? this.columnNames.length : 0;
    }

    @Override
    public double getDouble(int arg0) {
        return 0;
    }

    @Override
    public float getFloat(int arg0) {
        return 0;
    }

    @Override
    public int getInt(int arg0) {
        return 0;
    }

    @Override
    public long getLong(int arg0) {
        return 0;
    }

    @Override
    public short getShort(int arg0) {
        return 0;
    }

    @Override
    public String getString(int position) {
        if (position >= columnNames.length) {
            new Exception("TclConfigCusor Column Out Of Index");
        }
        // The position indexes the key array directly, so a position past the last key throws
        // ArrayIndexOutOfBoundsException here.
        String key = columnNames[position];
        // Null is returned for keys that had no stored value.
        return values.get(key);
    }

    @Override
    public boolean isNull(int arg0) {
        return false;
    }

}

/*
 * A ContentProvider over PrefsAccessor. Each call splits the uri into a file name and a mode, and
 * passes them, with the keys or values, to the accessor from PrefsAccessor.getInstance.
 */
package com.cc.vpn.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the app's preferences to all its processes at <package>.mpconfigprovider (declared in the
 * manifest). A uri names the preferences file and mode: content://<authority>/<name>/<mode>. query
 * takes the keys as projection and answers one column per key; update stores each value; delete
 * removes the key given as selection.
 */
public class MpConfigProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private PrefsAccessor accessor() {
        return PrefsAccessor.getInstance(getContext());
    }

    private static String name(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static int mode(Uri uri) {
        // The second path segment must be a decimal number, or parseInt throws
        // NumberFormatException; a uri with fewer than two segments fails at get.
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return accessor().getStrings(name(uri), mode(uri), projection);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // An insert is handled as an update, and the uri is returned unchanged.
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        for (String key : values.keySet()) {
            accessor().putString(name(uri), mode(uri), key, values.getAsString(key));
        }
        // The count is the number of keys given, not a count of confirmed writes;
        // PrimaryPreferenceProvider treats any count above zero as success.
        return values.size();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        accessor().remove(name(uri), mode(uri), selection);
        // This always reports one row removed, whether or not the key existed.
        return 1;
    }
}

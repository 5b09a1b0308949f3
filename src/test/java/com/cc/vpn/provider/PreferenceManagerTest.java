package com.cc.vpn.provider;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceManagerTest {

    @Test
    public void valuesGoThroughTheManifestsContentProvider() {
        Context app = RuntimeEnvironment.getApplication();
        // As AdManager.init does at start.
        PreferenceManager.init(app, app.getPackageName() + ".mpconfigprovider");
        Preferences prefs = PreferenceManager.getPreferences("test_prefs", Context.MODE_PRIVATE);

        prefs.edit().putLong("splash_native", 42L).putString("country", "US");
        assertEquals(42L, PreferenceManager.getPreferences("test_prefs", Context.MODE_PRIVATE).getLong("splash_native", 0L));

        // Another process reads the same values from the provider.
        Uri uri = Uri.parse("content://" + app.getPackageName() + ".mpconfigprovider/test_prefs/0");
        Cursor cursor = app.getContentResolver().query(uri, new String[]{"country", "splash_native"}, null, null, null);
        cursor.moveToFirst();
        assertEquals("US", cursor.getString(0));
        assertEquals("42", cursor.getString(1));
        cursor.close();

        prefs.edit().remove("country");
        assertEquals("none", prefs.getString("country", "none"));
    }
}

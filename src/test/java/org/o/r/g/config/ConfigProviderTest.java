/*
 * Checks that ad settings and click times saved through ConfigManager are stored, so a later init
 * reads them back. The test saves a RemoteConfig and a click time, queries the content provider
 * URI for the stored JSON, then calls AdManager init again and compares the restored values.
 * Running with a plain Application keeps the app's own start from running, so the test calls init
 * itself.
 */
package org.o.r.g.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.cc.goo.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.o.r.g.ads2.RemoteConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigProviderTest {

    @Test
    public void remoteSettingsAndClickTimesOutlastARestart() {
        Context app = RuntimeEnvironment.getApplication();
        // What the app's start runs: the preferences, then the holder reads them.
        AdManager.Companion.getInstance(app).init();

        // Only noAdTime and homeBannerId are set, and these are the fields checked after the
        // restart.
        RemoteConfig extra = new RemoteConfig();
        extra.noAdTime = 600;
        extra.adInfo.homeBannerId = "banner-1";
        // What CloudConfigFetcher hands on from the server's reply.
        ConfigManager.getInstance(app).setExtra(extra);
        // The same key is read back at the end to check that the time outlasts init.
        ConfigManager.Companion.getInstance(app).saveClickTime("splash_native", 1234L);

        // The stored settings are served by the content provider to every process.
        Uri uri = Uri.parse("content://" + app.getPackageName() + ".mpconfigprovider/ad_config/0");
        // Only the remote_config column is requested, so getString(0) reads that column.
        Cursor cursor = app.getContentResolver().query(uri, new String[]{"remote_config"}, null, null, null);
        // Positions on the first row; if the provider returned no rows, getString would throw.
        cursor.moveToFirst();
        assertTrue(cursor.getString(0).contains("banner-1"));
        cursor.close();

        // The next start reads them back.
        AdManager.Companion.getInstance(app).init();
        RemoteConfig restored = ConfigProvider.ConfigManager.getInstance(app).getConfig();
        // A different object shows that the config was rebuilt from storage, not kept from the
        // earlier setExtra.
        assertNotSame(extra, restored);
        assertEquals(600, restored.noAdTime);
        assertEquals("banner-1", restored.adInfo.homeBannerId);
        assertEquals(1234L, ConfigManager.Companion.getInstance().getLong("splash_native", 0L));
    }
}

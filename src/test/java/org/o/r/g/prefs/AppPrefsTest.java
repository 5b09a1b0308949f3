package org.o.r.g.prefs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppPrefsTest {

    @Test
    public void eachCallerReadsWhatTheOtherStored() {
        Context app = RuntimeEnvironment.getApplication();
        // CloudConfigFetcher logs first_network while the country is still "default".
        assertEquals("default", AppPrefs.get(app).getIpCountry());
        AppPrefs.get(app).setIpCountry("DE");
        // DeviceParams, RateUsDialog and the analytics read it through their own call forms.
        assertEquals("DE", AppPrefs.Companion.getInstance(app).getIpCountry());
        assertEquals("DE", AppPrefs.provider.get(app).getIpCountry());

        // The region row stores the selection; Home and VpnViewModel2 read it back.
        AppPrefs.getInstance(app).setSelectedRegionId("r7");
        AppPrefs.getInstance(app).setSelectedCountry("JP");
        AppPrefs.getInstance(app).setConnectionMode("security");
        AppPrefs prefs = AppPrefs.companion.getInstance(app.getApplicationContext());
        assertEquals("r7", prefs.getSelectedRegionId());
        assertEquals("JP", prefs.getSelectedCountry());
        assertEquals("security", prefs.getConnectionMode());

        // ApplicationDelegate stores the first start; AdConfig and QuestionDialog read it.
        AppPrefs.prefsProvider.getInstance(app).setFirstLaunchTime(99L);
        assertEquals(99L, AppPrefs.getInstance(app).getFirstLaunchTime());
    }
}

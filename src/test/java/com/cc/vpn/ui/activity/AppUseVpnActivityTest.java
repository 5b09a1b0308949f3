/*
 * Installs two launcher apps in Robolectric's package manager, then checks the per-app VPN screen
 * end to end. It covers the list and header, the switches writing DisAllowApps, and Home's connect
 * carrying a kept-out app in the profile handed to the engine. The screen's scan and the save both
 * run off the main thread. awaitList and awaitSaved therefore poll with short sleeps, capped so a
 * hang fails instead of blocking.
 */
package com.cc.vpn.ui.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.vpn.R;
import com.cc.vpn.design.AppListHeaderView;
import com.cc.vpn.entry.keep.DisAllowApps;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.o.r.g.model.RegionConfig;
import org.o.r.g.prefs.AppPrefs;
import org.o.r.g.viewmodel.HomeViewModel;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.strongswan.android.logic.VpnStateService;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppUseVpnActivityTest {
    /**
     * The app on which every switch and profile check is made.
     */
    private static final String MAIL = "com.example.mail";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        installLauncherApp(MAIL, "Mail");
        installLauncherApp("com.example.maps", "Maps");
    }

    @Test
    public void listsTheInstalledAppsUnderItsHeader() {
        AppUseVpnActivity activity = Robolectric.buildActivity(AppUseVpnActivity.class).setup().get();
        RecyclerView list = awaitList(activity);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows come from the layout done in awaitList; only rows on screen are children.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_app_name)).getText().toString());
        }
        assertTrue(names.toString(), names.contains("Mail") && names.contains("Maps"));
        // The progress bar is gone once the list is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // The header sits above the rows, its main switch on while no app is chosen.
        ViewGroup header = activity.findViewById(R.id.applist_header);
        assertTrue(header.getChildAt(0) instanceof AppListHeaderView);
        assertTrue(header.getChildAt(0).isShown());
        assertTrue(((SwitchCompat) header.findViewById(R.id.main_switch)).isChecked());
    }

    @Test
    public void aSwitchTurnedOffKeepsTheAppOutAndOnLetsItBackIn() {
        AppUseVpnActivity activity = Robolectric.buildActivity(AppUseVpnActivity.class).setup().get();
        // A checked switch means the app goes through the VPN.
        SwitchCompat mail = switchOf(awaitList(activity), "Mail");
        assertTrue(mail.isChecked());

        mail.performClick();
        // Off puts MAIL in the saved list; on takes it out again.
        awaitSaved(true);
        mail.performClick();
        awaitSaved(false);
    }

    @Test
    public void anAppKeptOutReachesTheProfileSentToTheEngine() {
        // A bind to VpnStateService then gets a running service, as it would on a device.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class),
                Robolectric.setupService(VpnStateService.class).onBind(null));
        DisAllowApps apps = DisAllowApps.load();
        apps.add(MAIL);
        apps.saveAsync();
        // Waits until the write is visible, so Home's profile is built from a list that holds
        // MAIL.
        awaitSaved(true);

        // Home's connect: the region the picker stored, a config as the server sends it.
        AppPrefs.getInstance(app).setSelectedRegionId("free-1");
        HomeViewModel home = new HomeViewModel(app);
        home.init(app);
        home.applyConfig(new Gson().fromJson("{\"region\":[{\"id\":\"vip-1\",\"vip\":true}],"
                + "\"freeRegion\":[{\"id\":\"free-1\",\"name\":\"Free\",\"country\":\"US\","
                + "\"server\":[{\"ip\":\"vpn.test\"}]}],\"a\":{\"u\":\"user\",\"p\":\"secret\",\"r\":\"vpn.test\"}}",
                RegionConfig.class));
        // Lets whatever applyConfig posts to the main thread run before connect.
        shadowOf(getMainLooper()).idle();
        home.connect();
        shadowOf(getMainLooper()).idle();

        Intent profile = shadowOf(app).getNextStartedService();
        // Other services may start first; the profile is the started service intent that carries a
        // gateway extra.
        while (profile != null && !profile.hasExtra("gateway")) {
            profile = shadowOf(app).getNextStartedService();
        }
        assertNotNull(profile);
        assertTrue(profile.getStringArrayListExtra("dis_allow_apps").contains(MAIL));
    }

    private void installLauncherApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel gives the label without a string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter is what makes the app show up as launchable.
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * The scan runs on its own thread; its list reaches the screen through the main looper.
     */
    private RecyclerView awaitList(AppUseVpnActivity activity) {
        RecyclerView list = activity.findViewById(R.id.applist);
        // At most 500 rounds of idle plus 10 ms, about 5 s, before the assertion fails.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            shadowOf(getMainLooper()).idle();
            sleep();
        }
        assertNotNull(list.getAdapter());
        // Robolectric lays nothing out by itself. Measuring and laying out 480 by 2000 px makes
        // the RecyclerView create rows for both apps.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private SwitchCompat switchOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares with the CharSequence the TextView returns, whether it
            // carries spans or not.
            if (name.contentEquals(((TextView) row.findViewById(R.id.item_app_name)).getText())) {
                return row.findViewById(R.id.item_switch);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * DisAllowApps saves on a thread of its own.
     */
    private void awaitSaved(boolean kept) {
        // Each round reads the stored list afresh, for up to 500 rounds of 10 ms.
        for (int i = 0; i < 500 && DisAllowApps.load().contains(MAIL) != kept; i++) {
            sleep();
        }
        assertEquals(kept, DisAllowApps.load().contains(MAIL));
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }
}

/*
 * Robolectric tests that HomeActivity shows one update dialog when update_info offers a version
 * code one above the build's, and none when it offers the build's own. Each test writes the values
 * to a temporary file named in a system property, activates them, starts the activity and drains
 * the main looper before checking the dialogs.
 */
package org.selbenor.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.cc.vpn.R;
import com.cc.vpn.VpnBuildConfig;
import com.cc.vpn.ui.activity.HomeActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    /**
     * newFile throws on a name already in the folder, so offerVersion can run only once per test.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void clearRemoteConfig() {
        // The property outlives the test in the JVM, but its file is deleted with the folder.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
    }

    /** Remote Config's update_info offers dstVersion, then Home's onResume asks for the dialog. */
    private HomeActivity offerVersion(long dstVersion) throws Exception {
        File values = dir.newFile("remote-config.json");
        Files.write(values.toPath(), ("{\"update_info\": {\"useDefault\": true, \"dstVersion\": " + dstVersion
                + ", \"mustUpdateVersion\": 0, \"showInterval\": 0}}").getBytes());
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, values.getPath());
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs what startup posted to the main looper before the checks read the shown dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void aNewerVersionIsOffered() throws Exception {
        HomeActivity home = offerVersion(VpnBuildConfig.VERSION_CODE + 1);

        // Counts every dialog shown in the test, so a second dialog of any kind also fails it.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.update),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void theSameVersionIsNot() throws Exception {
        offerVersion(VpnBuildConfig.VERSION_CODE);

        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}

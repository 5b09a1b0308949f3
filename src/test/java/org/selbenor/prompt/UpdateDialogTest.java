package org.selbenor.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cc.vpn.R;
import com.cc.vpn.VpnBuildConfig;
import com.cc.vpn.ui.activity.DisconnectActivity;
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
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void clearRemoteConfig() {
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
    }

    /** Remote Config's update_info offers dstVersion, then Home's onResume asks for the dialog. */
    private DisconnectActivity offerVersion(long dstVersion) throws Exception {
        File values = dir.newFile("remote-config.json");
        Files.write(values.toPath(), ("{\"update_info\": {\"useDefault\": true, \"dstVersion\": " + dstVersion
                + ", \"mustUpdateVersion\": 0, \"showInterval\": 0}}").getBytes());
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, values.getPath());
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        DisconnectActivity activity = Robolectric.buildActivity(DisconnectActivity.class).setup().get();
        UpdateDialog.Companion.showUpdateDialog(activity);
        return activity;
    }

    @Test
    public void aNewerVersionIsOffered() throws Exception {
        DisconnectActivity activity = offerVersion(VpnBuildConfig.VERSION_CODE + 1);

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.update),
                ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                        .getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void theSameVersionIsNot() throws Exception {
        offerVersion(VpnBuildConfig.VERSION_CODE);

        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}

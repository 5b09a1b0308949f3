package org.strongswan.android.logic;

import android.content.Intent;
import android.net.VpnService;
import android.util.Log;

/**
 * Stand-in for strongSwan's VPN service, the one that would hold the tunnel. VpnStateService.connect
 * starts it with the profile (the bundle keys "name", "gateway", "username", "password", "remote_id",
 * "_uuid", "dis_allow_apps") and disconnect stops it. Without a device there is no tunnel to build,
 * so it only notes the profile; the connection state lives in VpnStateService. Started without a
 * profile (as the splash screen does), it does nothing.
 */
public class CharonVpnService extends VpnService {
    private static final String TAG = "CharonVpnService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("gateway")) {
            Log.i(TAG, "profile " + intent.getStringExtra("name") + " for " + intent.getStringExtra("gateway"));
        }
        return START_NOT_STICKY;
    }
}

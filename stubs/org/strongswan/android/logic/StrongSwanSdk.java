/*
 * Only logs the package name; prepares no engine.
 */
package org.strongswan.android.logic;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the strongSwan engine's set-up. The real engine is native code that needs a device;
 * the stand-in services have nothing to prepare.
 */
public final class StrongSwanSdk {
    private StrongSwanSdk() {
    }

    public static void init(Application application) {
        Log.i("StrongSwanSdk", "stand-in engine, no tunnel: " + application.getPackageName());
    }
}

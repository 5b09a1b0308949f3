/*
 * Application entry point: on process start it publishes itself as App.application, configures the
 * shared Logger, then hands SDK setup to ApplicationDelegate, which also fills appOpenLifecycle.
 */
package com.cc.vpn

import androidx.multidex.MultiDexApplication
import com.cc.vpn.ad.AppOpenLifecycle
import org.o.r.g.log.Logger

class App : MultiDexApplication() {
    private val appDelegate: ApplicationDelegate by lazy {
        ApplicationDelegate()
    }

    companion object {
        lateinit var application: App
        lateinit var appOpenLifecycle: AppOpenLifecycle
        var vpnConnected = false
    }


    override fun onCreate() {
        super.onCreate()
        // Set before initializeSdks runs, because the delegate reads App.application to build its
        // analytics bundles.
        application = this
        Logger.init(false).setShowThread(true).setTagPrefix("Arrow-").setShowBorder(false).setShowMethod(false)
            .setSeparator(" ====>")
        appDelegate.initializeSdks(this)
    }
}

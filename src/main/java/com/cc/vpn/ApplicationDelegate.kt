/*
 * Runs startup work when the Application is created. Only in the main process, where the process
 * name equals the package name, it sets analytics user properties, checks VIP status, logs
 * new_users on the first launch and cool_start on every launch. In every process it then
 * initializes the VPN SDK, the ad manager and Firebase, starts a Remote Config fetch, logs
 * featch_firebase, sets the config country, initializes Mobile Ads and Crashlytics, and creates
 * the AppOpenLifecycle kept in App. Each event bundle holds the common analytics params,
 * ip_country, users_type, the local hour and a comma-joined mix of those values.
 */
package com.cc.vpn

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Process
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.text.format.DateFormat
import com.cc.goo.AdManager
import com.cc.vpn.ad.AppOpenLifecycle
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.HashMap
import kotlin.jvm.internal.Ref
import org.app.analytics.AnalyticsLogger
import org.o.r.g.config.ConfigManager
import org.o.r.g.log.Logger
import org.o.r.g.prefs.AppPrefs
import org.app.remote.RemoteConfigFetcher
import org.o.r.g.vip.VipStatus as VipManager
import org.strongswan.android.logic.StrongSwanSdk

class ApplicationDelegate {
    /**
     * Scans the running processes for the one whose pid matches this process and returns its name;
     * returns null when none matches or when the list is unavailable.
     */
    private fun getProcessName(context: Context): String? {
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .runningAppProcesses?.forEach { info ->
            if (info.pid == Process.myPid() && info.processName != null) {
                return info.processName
            }
        }
        return null
    }

    fun initializeSdks(application: Application) {
        // A null process name never equals the package name, so an unidentified process skips the
        // analytics block and goes straight to SDK setup.
        if (application.packageName == getProcessName(application)) {
            val tm = application.getSystemService(
                Context.TELEPHONY_SERVICE
            ) as TelephonyManager
            FirebaseAnalytics.getInstance(application).setUserProperty(
                "sim_country",
                tm.simCountryIso
            )
            FirebaseAnalytics.getInstance(application).setUserProperty(
                "use_debug",
                false.toString() + ""
            )
            VipManager.checkStatus()
            val appPrefs = AppPrefs.prefsProvider.getInstance(application.applicationContext)
            // A stored value of 0 means no first-launch time was ever saved; saving the current
            // time here makes this block run only once while the prefs keep it.
            if (appPrefs.getFirstLaunchTime() == 0L) {
                appPrefs.setFirstLaunchTime(System.currentTimeMillis())
                val installerPackageName =
                    application.packageManager.getInstallerPackageName(application.packageName)
                if (TextUtils.isEmpty(installerPackageName)) {
                }
                val bundle = Bundle()
                var paramValues = ""
                // Copies every common param into the bundle in the map's iteration order and also
                // appends it to the mix text; a null value is appended as the text null.
                for (key in AnalyticsLogger.commonParams.keys) {
                    val value = AnalyticsLogger.commonParams[key]
                    bundle.putString(key, value)
                    paramValues += value.toString() + ","
                }
                var ipCountry = AppPrefs.prefsProvider.getInstance(App.application).getIpCountry()
                // Empty or null falls back to the literal "defalut", so the !! below cannot throw.
                if (TextUtils.isEmpty(ipCountry)) ipCountry = "defalut"
                bundle.putString("ip_country", ipCountry!!)
                bundle.putString("users_type", if (VipManager.isVip()) "vip" else "common")
                bundle.putString(
                    "local_time",
                    DateFormat.format("HH", System.currentTimeMillis()).toString()
                )
                // Example: common params with values x and y, a non-VIP user at 09:30 gives mix
                // "x,y,common,09,", always with a trailing comma.
                bundle.putString(
                    "mix",
                    "$paramValues${if (VipManager.isVip()) "vip" else "common"},${
                        DateFormat.format(
                            "HH",
                            System.currentTimeMillis()
                        ).toString()
                    },"
                )
                // Failures are caught and printed so startup continues past a failed event.
                try {
                    FirebaseAnalytics.getInstance(App.application).logEvent("new_users", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Same bundle layout as new_users, but logged as cool_start on every main-process
            // start, the first launch included.
            val bundle2 = Bundle()
            var paramValues2 = ""
            for (key2 in AnalyticsLogger.commonParams.keys) {
                val value = AnalyticsLogger.commonParams[key2]
                bundle2.putString(key2, value)
                paramValues2 += value.toString() + ","
            }
            var ipCountry2 = AppPrefs.prefsProvider.getInstance(App.application).getIpCountry()
            if (TextUtils.isEmpty(ipCountry2)) ipCountry2 = "defalut"
            bundle2.putString("ip_country", ipCountry2!!)
            bundle2.putString("users_type", if (VipManager.isVip()) "vip" else "common")
            bundle2.putString(
                "local_time",
                DateFormat.format("HH", System.currentTimeMillis()).toString()
            )
            bundle2.putString(
                "mix",
                "$paramValues2${if (VipManager.isVip()) "vip" else "common"},${
                    DateFormat.format(
                        "HH",
                        System.currentTimeMillis()
                    ).toString()
                },"
            )
            try {
                FirebaseAnalytics.getInstance(App.application).logEvent("cool_start", bundle2)
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }

        // Outside the process check, so this and everything below runs in every process of the
        // app.
        StrongSwanSdk.init(application)

        AdManager.Companion.getInstance(application).init()

        FirebaseApp.initializeApp(application)

        val eventParams = HashMap<String, String>()
        // Filled in later by the completion listener
        val fetchResult = Ref.IntRef()
        fetchResult.element = 0
        try {
            Logger.i("fetchFirebaseConfig", "0")
            val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            // A minimum fetch interval of 3600 seconds means fetches within an hour of the last
            // one are answered from the cached values.
            firebaseRemoteConfig.setConfigSettingsAsync(
                FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(
                    3600
                ).setDeveloperModeEnabled(false).build()
            )
            firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(RemoteConfigFetcher.FetchCompleteListener(fetchResult))
        } catch (e3: Exception) {
            Logger.i("fetchFirebaseConfig", "3")
            RemoteConfigFetcher.setFetchSuccess(false)
            e3.printStackTrace()
        }
        // result is the only extra event param; it is sent as the text form of fetchResult.element
        // as read at this point.
        eventParams["result"] = "" + fetchResult.element
        val bundle3 = Bundle()
        var paramValues3 = ""
        for (key3 in AnalyticsLogger.commonParams.keys) {
            val value = AnalyticsLogger.commonParams[key3]
            bundle3.putString(key3, value)
            paramValues3 += value.toString() + ","
        }
        // Extra params follow the common ones, so the mix reads e.g. "x,y,0,common,14," for a
        // non-VIP user at 14:00 with result 0.
        for (key4 in eventParams.keys) {
            val value = eventParams[key4]
            bundle3.putString(key4, value)
            paramValues3 += value.toString() + ","
        }
        var ipCountry3 = AppPrefs.prefsProvider.getInstance(App.application).getIpCountry()
        if (TextUtils.isEmpty(ipCountry3)) ipCountry3 = "defalut"
        bundle3.putString("ip_country", ipCountry3!!)
        bundle3.putString("users_type", if (VipManager.isVip()) "vip" else "common")
        bundle3.putString(
            "local_time",
            DateFormat.format("HH", System.currentTimeMillis()).toString()
        )
        bundle3.putString(
            "mix",
            "$paramValues3${if (VipManager.isVip()) "vip" else "common"},${
                DateFormat.format(
                    "HH",
                    System.currentTimeMillis()
                ).toString()
            },"
        )
        Logger.i("featch_firebase", bundle3.toString())
        try {
            FirebaseAnalytics.getInstance(App.application).logEvent("featch_firebase", bundle3)
        } catch (e4: Exception) {
            e4.printStackTrace()
        }

        // If getIpCountry returns null, Kotlin's toString turns it into the text null here, not
        // the fallback used in the bundles.
        ConfigManager.setCountry(AppPrefs.prefsProvider.getInstance(application).getIpCountry().toString() + "")
        MobileAds.initialize(application)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        // Created last, so that an onStart triggered while it registers with the process lifecycle
        // finds AdManager and Mobile Ads already initialized.
        App.appOpenLifecycle = AppOpenLifecycle(application)
    }
}

/*
 * Sends analytics events to Firebase Analytics. Each event carries device parameters collected
 * once, the IP country saved in preferences, whether the user is VIP and the local hour. Every
 * value is also joined into a comma-terminated mix string. The AnalyticsLogger object exposes the
 * same shared map to callers that use a class name.
 */
package org.app.analytics

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.text.format.DateFormat
import com.cc.vpn.App
import com.cc.vpn.VpnBuildConfig
import com.google.firebase.analytics.FirebaseAnalytics
import org.o.r.g.log.Logger
import org.o.r.g.prefs.AppPrefs
import org.o.r.g.vip.VipStatus
import java.util.HashMap
import java.util.Locale

/**
 * Filled on first read, so App.application must already be set by then. A missing SIM country
 * becomes an empty string, and any change a caller makes to this mutable map shows up in every
 * later event.
 */
var commonParams: HashMap<String, String> = HashMap<String, String>().apply {
    val telephonyManager =
        App.application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    this["sim_country"] = telephonyManager.simCountryIso ?: ""
    this["os_version"] = "" + Build.VERSION.SDK_INT
    this["phone_model"] = Build.MODEL
    this["language"] = Locale.getDefault().language
    this["app_version"] = VpnBuildConfig.VERSION_CODE.toString()
}

fun logEvent(eventName: String) {
    val bundle = Bundle()
    var mix = ""
    // HashMap iteration order, not the order the values were put in above, decides the order of
    // values in mix.
    for (key in commonParams.keys) {
        val value = commonParams[key]
        bundle.putString(key, value)
        mix += value + ","
    }
    var country = AppPrefs.getInstance(App.application).getIpCountry()
    // A null or empty stored country is replaced by the fixed placeholder, so the !! below cannot
    // fail.
    if (TextUtils.isEmpty(country)) {
        country = "defalut"
    }
    bundle.putString("ip_country", country!!)
    bundle.putString("users_type", if (VipStatus.isVip()) "vip" else "common")
    bundle.putString(
        "local_time", DateFormat.format("HH", System.currentTimeMillis()).toString()
    )
    //中间拼接用户状态和本地时间拼接
    val status = if (VipStatus.isVip()) "vip" else "common"
    // For common values a and b, a VIP user at 14:05 gets the mix a,b,vip,14, with every part
    // followed by a comma.
    bundle.putString(
        "mix",
        mix + status + "," + DateFormat.format("HH", System.currentTimeMillis()) + ","
    )
    // A Firebase failure is only printed, so the event is dropped without the caller knowing.
    try {
        val ins = FirebaseAnalytics.getInstance(App.application)
        ins.logEvent(eventName, bundle)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun logEventWithParams(eventName: String, params: Map<String, String>) {
    val bundle = Bundle()
    var mix = ""
    for (key in commonParams.keys) {
        val value = commonParams[key]
        bundle.putString(key, value)
        mix += value + ","
    }
    // A caller key with the same name as a common key replaces its bundle value, but both values
    // stay in mix. The fixed keys put below override any caller key of the same name.
    for (key in params.keys) {
        val value = params[key]
        bundle.putString(key, value)
        mix += value + ","
    }
    var country = AppPrefs.getInstance(App.application).getIpCountry()
    if (TextUtils.isEmpty(country)) {
        country = "defalut"
    }
    bundle.putString("ip_country", country!!)
    bundle.putString("users_type", if (VipStatus.isVip()) "vip" else "common")
    bundle.putString(
        "local_time", DateFormat.format("HH", System.currentTimeMillis()).toString()
    )
    //中间拼接用户状态和本地时间拼接
    val status = if (VipStatus.isVip()) "vip" else "common"
    bundle.putString(
        "mix",
        mix + status + "," + DateFormat.format("HH", System.currentTimeMillis()) + ","
    )
    Logger.log(eventName, bundle.toString())
    try {
        val ins = FirebaseAnalytics.getInstance(App.application)
        ins.logEvent(eventName, bundle)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * The common params under the class name callers use: AnalyticsLogger.commonParams from Kotlin,
 * AnalyticsLogger.getCommonParams() from Kotlin and Java.
 */
object AnalyticsLogger {
    /**
     * Renamed on the JVM because the default getter name getCommonParams would clash with the
     * function below.
     */
    @get:JvmName("commonParamsMap")
    val commonParams: HashMap<String, String>
        get() = org.app.analytics.commonParams

    @JvmStatic
    fun getCommonParams(): HashMap<String, String> = org.app.analytics.commonParams
}

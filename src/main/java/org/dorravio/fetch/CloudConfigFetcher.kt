/*
 * Singleton that loads the app's region configuration and reports every attempt to Firebase
 * Analytics. fetchCloudConfig posts device parameters to the verify URL on a new thread. The reply
 * is XOR-decoded and parsed as RegionConfig, and the country, regions and raw reply are stored in
 * AppPrefs and ConfigManager. Registered listeners get onConfigLoaded on success and onReset on
 * any exception. The downloading flag is set under the lock and cleared at the end of that thread,
 * so only one config fetch runs at a time. loadLocalConfig rebuilds the config later from the
 * stored raw text, and fetchDisallowList refreshes the stored package list on its own thread with
 * no such guard.
 */
package org.dorravio.fetch

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import com.cc.vpn.App
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.app.analytics.AnalyticsLogger
import org.o.r.g.config.ConfigManager
import org.o.r.g.log.Logger
import org.o.r.g.model.DeviceParams
import org.o.r.g.model.RegionConfig
import org.o.r.g.prefs.AppPrefs
import org.o.r.g.vip.VipStatus
import java.util.concurrent.CopyOnWriteArrayList

class CloudConfigFetcher {
    /**
     * Written on the fetch thread just before listeners are notified; null until a fetch gets that
     * far.
     */
    var cloudConfig: RegionConfig? = null
    // Cleared by the fetch thread without the lock, so volatile for the next caller to see it.
    @Volatile
    var downloading = false
    // Screens add and remove listeners on the main thread while the fetch thread walks the list.
    private var listeners: CopyOnWriteArrayList<ConfigListener> = CopyOnWriteArrayList()

    fun addListener(listener: ConfigListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ConfigListener) {
        listeners.remove(listener)
    }

    /**
     * The lock covers only the checks and the flag; the network work runs on a separate thread, so
     * this returns at once.
     */
    @Synchronized
    fun fetchCloudConfig() {
        val manager = App.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo: NetworkInfo? = manager.activeNetworkInfo
        val networkAvailable = (netInfo != null && netInfo.isAvailable)

        if (!networkAvailable) {
            Logger.log("lanfeng","Network not Available")
            return
        }

        // A call made while a fetch is running starts nothing, and its caller's listeners hear
        // from the fetch already in flight.
        if (downloading) {
            Logger.log("lanfeng","in downloading")
            return
        }

        // Set before the thread starts, so a second caller waiting on the lock sees true once it
        // gets in.
        downloading = true
        Logger.log("lanfeng","start featch cloud")

        Thread(object : Runnable {
            override fun run() {
                // params gathers the outcome fields for the final all_api_req event, and
                // mixParamstr joins every value sent with trailing commas.
                var mixParamstr = ""
                val params = HashMap<String, String>()
                var json: String? = null
                var content: String? = null
                var error = ""
                try {
                    val gson = Gson()
                    val body = DeviceParams.fromContext(App.application).toJson()
                    val request = Request.Builder()
                            .url(CloudApi.verifyUrl)
                            .post(RequestBody.create(CloudApi.jsonMediaType, body))
                            .build()
                    val response = FirebasePerfOkHttpClient.execute(OkHttpClient().newCall(request))
                    json = response.body()?.string()
                    if (json != null) {
                        Logger.log("lanfeng_1",json)
                        // The reply is XOR-encoded and decoded here for parsing, but the raw
                        // undecoded text is what gets stored, so loadLocalConfig decodes it again.
                        content = CloudApi.xorWithKey(json.toByteArray(Charsets.UTF_8))
                        Logger.log("lanfeng",content)

                        // Success event: the common analytics params, plus ip_country, users_type
                        // and the local hour. With one common value "1", a non-VIP user and hour
                        // 09, mix becomes "1,common,09,".
                        params["is_success"] = "yes"
                        params["error_code"] = "null"
                        val bundle = Bundle()
                        for(paramKey in AnalyticsLogger.getCommonParams().keys){
                            val param = AnalyticsLogger.getCommonParams()[paramKey]
                            bundle.putString(paramKey, param)
                            mixParamstr += param+","
                        }

                        var ipCountry = AppPrefs.get(App.application).ipCountry
                        if (TextUtils.isEmpty(ipCountry)) {
                            ipCountry = "defalut"
                        }
                        bundle.putString("ip_country", ipCountry)
                        bundle.putString("users_type",if(VipStatus.isVip()) "vip" else "common")
                        bundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())
                        mixParamstr += (if(VipStatus.isVip()) "vip" else "common")+","
                        mixParamstr += DateFormat.format("HH", System.currentTimeMillis()).toString()+","
                        bundle.putString("mix",mixParamstr)
                        // Analytics errors are caught so they cannot abort the config handling
                        // that follows.
                        try {
                            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.application)
                            mFirebaseAnalytics.logEvent("all_api_req_suc", bundle)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        params["is_success"] = "no"
                        params["error_code"] = "content_error"
                    }
                    val config = gson.fromJson(content, RegionConfig::class.java)
                    AppPrefs.get(App.application).rawConfig = json
                    if (config.extra!=null){
                        ConfigManager.getInstance(App.application).setExtra(config.extra)
                    }
                    // A missing or empty country from the server is replaced by a fixed
                    // placeholder before it is stored.
                    var cloudCountry = config.info.userCountry
                    if (cloudCountry.isNullOrEmpty()) {
                        cloudCountry = "cloud_defalut"
                    }
                    // The first_network event fires only while the stored country still equals
                    // "default". It adds the cloud country to the common fields, and the stored
                    // country is replaced with the cloud one just below.
                    if ("default" == (AppPrefs.get(App.application).ipCountry)) {
                        val firstparams = HashMap<String, String>()
                        firstparams["country"] = cloudCountry
                        mixParamstr = ""
                        val firstbundle = Bundle()
                        for(paramKey in AnalyticsLogger.getCommonParams().keys){
                            val param = AnalyticsLogger.getCommonParams()[paramKey]
                            firstbundle.putString(paramKey, param)
                            mixParamstr += param+","
                        }
                        for (key in firstparams.keys) {
                            val param = firstparams[key]
                            firstbundle.putString(key, param)
                            mixParamstr += param+","
                        }
                        var ipCountry = AppPrefs.get(App.application).ipCountry
                        if (TextUtils.isEmpty(ipCountry)) {
                            ipCountry = "defalut"
                        }
                        firstbundle.putString("ip_country", ipCountry)
                        firstbundle.putString("users_type",if(VipStatus.isVip()) "vip" else "common")
                        firstbundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())
                        mixParamstr += (if(VipStatus.isVip()) "vip" else "common")+","
                        mixParamstr += DateFormat.format("HH", System.currentTimeMillis()).toString()+","
                        firstbundle.putString("mix",mixParamstr)
                        Logger.log("first_network",firstbundle.toString())
                        try {
                            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.application)
                            mFirebaseAnalytics.logEvent("first_network", firstbundle)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Prefs and ConfigManager are updated before cloudConfig is set and listeners
                    // run, so a listener reading the country sees the new value.
                    AppPrefs.get(App.application).ipCountry = cloudCountry
                    ConfigManager.setCountry(cloudCountry)
                    AppPrefs.get(App.application).cloudRegions = config.regions
                    cloudConfig = config
                    // Callbacks run on this background thread, not the main thread. The list
                    // iterates a snapshot, so a listener removing itself inside the callback does
                    // not disturb the loop.
                    for (listener in listeners) {
                        listener.onConfigLoaded(config)
                    }
                } catch (e: Exception) {
                    for (listener in listeners) {
                        listener.onReset()
                    }
                    params["is_success"] = "no"
                    error = e.message + ""
                    params["error_code"] = error
                }
                // all_api_req is sent after every attempt, success or failure, and mixParamstr is
                // reset so it holds only this event's values.
                val bundle = Bundle()
                mixParamstr = ""
                for(paramKey in AnalyticsLogger.getCommonParams().keys){
                    val param = AnalyticsLogger.getCommonParams()[paramKey]
                    bundle.putString(paramKey, param)
                    mixParamstr += param+","
                }
                // HashMap order is not fixed, so is_success and error_code can appear in either
                // order within mix.
                for (key in params.keys) {
                    val param = params[key]
                    bundle.putString(key, param)
                    mixParamstr += param+","
                }
                var ipCountry = AppPrefs.get(App.application).ipCountry
                if (TextUtils.isEmpty(ipCountry)) {
                    ipCountry = "defalut"
                }
                bundle.putString("ip_country", ipCountry)
                bundle.putString("users_type",if(VipStatus.isVip()) "vip" else "common")
                bundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())
                mixParamstr += (if(VipStatus.isVip()) "vip" else "common")+","
                mixParamstr += DateFormat.format("HH", System.currentTimeMillis()).toString()+","
                bundle.putString("mix",mixParamstr)
                Logger.log("all_api_req",bundle.toString())
                try {
                    val mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.application)
                    mFirebaseAnalytics.logEvent("all_api_req", bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Cleared last, after the analytics event, so a new fetch cannot start until this
                // attempt has been fully reported.
                downloading = false
            }
        }).start()

    }

    /**
     * There is no in-progress guard here; each call with a network available starts another
     * thread.
     */
    @Synchronized
    fun fetchDisallowList() {
        val manager = App.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo: NetworkInfo? = manager.activeNetworkInfo
        val networkAvailable = (netInfo != null && netInfo.isAvailable)

        if (!networkAvailable) {
            return
        }
        Thread(object : Runnable {
            override fun run() {
                try {
                    val request = Request.Builder()
                            .url(CloudApi.pkgUrl)
                            .build()
                    val response = FirebasePerfOkHttpClient.execute(OkHttpClient().newCall(request))
                    val json = response.body()?.string()
                    Logger.log("disallow app : ",json!!)
                    // Only a non-empty reply replaces the stored list. On an exception the old
                    // list stays, and the config listeners get onReset.
                    if (!TextUtils.isEmpty(json)){
                        AppPrefs.get(App.application).disallowList = json
                    }
                } catch (e: Exception) {
                    for (listener in listeners) {
                        listener.onReset()
                    }
                }
            }
        }).start()
    }

    /**
     * Runs on the caller's thread and touches no network; it parses the raw reply last stored by
     * fetchCloudConfig.
     */
    @Synchronized
    fun loadLocalConfig(): RegionConfig? {
        Logger.log("lanfeng","start featch local")
        val localStr = AppPrefs.get(App.application).rawConfig
        var config: RegionConfig? = null
        if (!TextUtils.isEmpty(localStr)) {
            try {
                val gson = Gson()
                // A null parse result is treated like a parse failure
                config = gson.fromJson(CloudApi.xorWithKey(localStr!!.toByteArray(Charsets.UTF_8)), RegionConfig::class.java)!!
            } catch (e: Exception) {
                config = null
                e.printStackTrace()
            }

        }
        // Callers get null alike when nothing is stored, when parsing fails, and when the stored
        // config has no freeRegions.
        if (config == null || config.freeRegions == null) {
            config = null
        }
        return config
    }

    companion object {
        /**
         * Created lazily by getInstance, which is synchronized on the companion, so concurrent
         * first calls share one instance.
         */
        private var instance: CloudConfigFetcher? = null

        @Synchronized
        fun getInstance(): CloudConfigFetcher {
            if (instance == null) {
                instance = CloudConfigFetcher()
            }
            return instance!!
        }
    }

}

/*
 * Blocking HTTP helpers and a byte decoder shared by the config code. The two endpoint URLs, the
 * JSON media type and the decoding key are all fixed once, when the object is first touched. The
 * init block runs after the property initialisers and overwrites both URLs, so a `config.server`
 * system property redirects them. Each request builds a fresh OkHttpClient and runs it
 * synchronously through the Firebase Performance wrapper, so it blocks the calling thread.
 */
package org.dorravio.fetch

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.TextUtils
import com.cc.vpn.App
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.IOException
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.o.r.g.log.Logger
import org.vpn.client.core.ui.UiHelper

object CloudApi {
    var verifyUrl = "https://verify.example/servers/check"
        private set
    var pkgUrl = "https://packages.example/list"
        private set
    val jsonMediaType = MediaType.parse("application/json; charset=utf-8")
    /**
     * The key is read once, at object start-up, and every later xorWithKey call uses that value,
     * so a key stored afterwards is not picked up.
     */
    val xorKey = UiHelper.loadXorKey(App.application)

    init {
        // -Dconfig.server=http://127.0.0.1:PORT points both at the config server in stubs/
        val server = System.getProperty("config.server")
        verifyUrl = if (server == null) "https://verify.example/servers/check" else "$server/servers/check"
        pkgUrl = if (server == null) "https://packages.example/list" else "$server/list"
    }

    @Throws(IOException::class)
    fun fetchDisallowList(): String? {
        val request = Request.Builder()
                .url(pkgUrl)
                .build()
        val response = FirebasePerfOkHttpClient.execute(OkHttpClient().newCall(request))
        // Reads the whole body into memory; the value is null when the response has no body.
        val json = response.body()?.string()
        Logger.log("disallow app : ", json!!)
        return json
    }

    @Throws(IOException::class)
    fun postVerify(body: String): String? {
        val request = Request.Builder()
                .url(CloudApi.verifyUrl)
                .post(RequestBody.create(CloudApi.jsonMediaType, body))
                .build()
        val response = FirebasePerfOkHttpClient.execute(OkHttpClient().newCall(request))
        return response.body()?.string()
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo: NetworkInfo? = manager.activeNetworkInfo
        // False when there is no active network at all, not only when the active one is
        // unavailable.
        return (netInfo != null && netInfo.isAvailable)
    }

    // XORs the data with the repeated key; returns an empty string when no key is set
    fun xorWithKey(data: ByteArray): String {
        val key=xorKey
        if (!TextUtils.isEmpty(key)) {
            // The key is taken as UTF-8 bytes, so a multi-byte character counts as several key
            // positions.
            val keys = key!!.toByteArray(Charsets.UTF_8)
            val output = ByteArray(data.size)
            for (i in data.indices) {
                // Key bytes repeat by index: with the two-byte key "ab" and three data bytes, the
                // bytes use 'a', 'b', 'a' in turn; the result is then decoded as UTF-8.
                output[i] = (data[i].toInt() xor keys[i % keys.size].toInt()).toByte()
            }
            return String(output, Charsets.UTF_8)
        } else {
            return ""
        }
    }
}

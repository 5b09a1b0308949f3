/*
 * Reports the SIM's country code and whether the app runs on an emulator, and keeps each answer in
 * a field of this singleton after the first call. The emulator answer joins a reflective read of a
 * Build field with string tests on Build properties, and the reflective read keeps its own cache.
 */
package org.o.r.g.ui

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

object DeviceEnv {
    private var simCountryCache: String? = null

    @JvmStatic
    fun getSimCountry(ctx: Context): String {
        // Once set, the cached code is returned for the rest of the process, so a SIM change after
        // the first call is not seen.
        simCountryCache?.let { return it }
        val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val code = tm.simCountryIso
        simCountryCache = code
        return code
    }

    private var cachedText: String? = null
    private var emulatorCache: Boolean? = null
    private var emulatorFieldCache: Boolean? = null

    fun isEmulator(): Boolean {
        emulatorCache?.let { return it }

        // The checks short-circuit from left to right, so the reflective field read runs first and
        // the string tests run only when it reports false.
        val result = (checkEmulatorField()
                || Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                ||("google_sdk" == Build.PRODUCT) || ("sdk" == Build.PRODUCT))
        emulatorCache = result
        return result
    }

    fun checkEmulatorField(): Boolean {
        // Has its own cache, so neither check hands the other its result.
        emulatorFieldCache?.let { return it }
        var result = false
        try {
            // If the field does not exist, getField throws and the catch records false, which is
            // then cached like a real result.
            val isEmulator = Build::class.java.getField("IS_EMULATOR")
            isEmulator.isAccessible = true
            result = isEmulator.getBoolean(Build::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            result = false
        }

        emulatorFieldCache = result
        return result
    }
}

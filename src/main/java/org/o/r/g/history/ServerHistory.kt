/*
 * Stores the history as one newline-joined string under server_history and rewrites it on every
 * record.
 */
package org.o.r.g.history

import com.cc.vpn.App
import org.o.r.g.prefs.AppPrefs

/**
 * The servers connected to, newest first, one "gateway name" line each in AppPrefs. Only the last
 * MAX_ENTRIES are kept.
 */
object ServerHistory {
    private const val KEY = "server_history"
    private const val MAX_ENTRIES = 20

    @JvmStatic
    fun record(gateway: String, name: String?) {
        val prefs = AppPrefs.getInstance(App.application)
        val older = prefs.getString(KEY, "").lines().filter { it.isNotEmpty() }
        // For example, with 20 lines stored, a new record keeps the new line plus the 19 newest
        // old ones. A repeated server is not merged, and a null name is written as "null".
        prefs.putString(KEY, (listOf("$gateway $name") + older).take(MAX_ENTRIES).joinToString("\n"))
    }
}

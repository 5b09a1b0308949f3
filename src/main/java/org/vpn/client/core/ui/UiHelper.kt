/*
 * Returns one string resource through whatever Context the caller passes, so callers need not know
 * its resource id.
 */
package org.vpn.client.core.ui

import android.content.Context
import com.cc.vpn.R

object UiHelper {
    /**
     * The key the config server XORs its reply with, kept as a string resource.
     */
    fun loadXorKey(context: Context): String? = context.getString(R.string.xor_key)
}

/*
 * Holds one installed app's identity, icon and flags for display and selection.
 */
package com.cc.vpn.entry.keep

import android.graphics.drawable.Drawable
import androidx.annotation.Keep

@Keep
class AppInfo(
    var className: String,
    var packageName: String,
    var appName: String,
    var icon: Drawable,
    var isSystemApp: Boolean,
    var isSelected: Boolean
) {
    /**
     * Equality compares only package names.
     */
    override fun equals(other: Any?): Boolean {
        return packageName == (other as AppInfo).packageName
    }
}

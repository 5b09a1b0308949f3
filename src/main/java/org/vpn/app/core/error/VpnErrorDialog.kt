/*
 * Builds and shows an AlertDialog on the given activity with a string resource as its message. The
 * OK button has a null listener, so pressing it only dismisses the dialog.
 */
package org.vpn.app.core.error

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * Tells the user why the VPN can't start: the message and an OK button that closes it.
 */
object VpnErrorDialog {
    fun show(activity: AppCompatActivity, @StringRes messageId: Int) {
        AlertDialog.Builder(activity)
            .setMessage(messageId)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}

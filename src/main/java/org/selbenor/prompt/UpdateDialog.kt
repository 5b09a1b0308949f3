/*
 * Decides whether to show an app update prompt and shows it. showUpdateDialog takes the settings
 * either from the Firebase Remote Config JSON "update_info" or from the config provider's
 * updateInfo. Both paths go through checkAndShowUpdate, which first applies the
 * ConsentManager.UpdatePrefs show interval and then shows either the built-in store prompt or a
 * dialog whose texts and link come from the config. Each update button here opens its link in the
 * Play Store app when that app is installed and otherwise uses StoreUtils.openInBrowser.
 * showVersionUpdate and showConfigUpdate are separate paths driven by individual Remote Config and
 * ConfigManager values.
 */
package org.selbenor.prompt

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.cc.vpn.App
import com.cc.vpn.R
import com.cc.vpn.VpnBuildConfig
import com.cc.vpn.AppKt.getConfigProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.app.analytics.AnalyticsLogger
import org.o.r.g.config.ConfigManager
import org.o.r.g.consent.ConsentManager
import org.o.r.g.json.GsonParser
import org.o.r.g.log.Logger
import org.o.r.g.model.UpdateDialogConfig
import org.o.r.g.prefs.AppPrefs
import org.o.r.g.ui.StoreUtils
import org.o.r.g.vip.VipStatus

/**
 * Everything lives in the companion, so callers use UpdateDialog.showUpdateDialog(activity)
 * without an instance.
 */
class UpdateDialog {
    companion object {
        /**
         * Built non-cancelable; callers that allow dismissal call setCancelable after create.
         */
        private fun createUpdateDialog(context: Context): Dialog {
            return AlertDialog.Builder(context)
                .setTitle(R.string.new_version_dialog_title)
                .setMessage(R.string.new_version_dialog_content)
                .setIcon(R.mipmap.ic_launcher_round)
                .setCancelable(false)
                .setPositiveButton(R.string.update,
                    DialogInterface.OnClickListener { _, _ ->
                        val url = StoreUtils.getPlayStoreUrl()
                        // setPackage sends the VIEW intent only to the Play Store app; if starting
                        // it throws, for example when no activity handles the link, the link opens
                        // in the browser instead.
                        if (StoreUtils.isPackageInstalled(context, "com.android.vending")) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent.setPackage("com.android.vending")
                            try {
                                context.startActivity(intent)
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                                StoreUtils.openInBrowser(context, url)
                            }
                        } else {
                            StoreUtils.openInBrowser(context, url)
                        }
                    }
                )
                .create()
        }

        /**
         * Uses RemoteConfig's updateUrl instead of the store url; cancelability is left to the caller.
         */
        private fun createLinkDialog(context: Context, title: String, content: String): Dialog {
            return AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setIcon(R.mipmap.ic_launcher_round)
                .setPositiveButton(R.string.update,
                    DialogInterface.OnClickListener { _, _ ->
                        val url = ConfigManager.getInstance(context).config.updateUrl
                        if (StoreUtils.isPackageInstalled(context, "com.android.vending")) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent.setPackage("com.android.vending")
                            try {
                                context.startActivity(intent)
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                                StoreUtils.openInBrowser(context, url)
                            }
                        } else {
                            StoreUtils.openInBrowser(context, url)
                        }
                    }
                )
                .create()
        }

        private fun checkAndShowUpdate(context: Context, config: UpdateDialogConfig?) {
            if (config == null) return
            // The interval is stored before canShow runs, so this config's interval already
            // governs this check.
            ConsentManager.UpdatePrefs.setShowInterval(config.showInterval)
            if (!ConsentManager.UpdatePrefs.canShow()) return
            if (config.isUseDefault) { // default update dialog
                // The prompt becomes dismissable once VERSION_CODE reaches mustUpdateVersion. With
                // dstVersion 120 and mustUpdateVersion 110, version 105 gets a dialog that cannot
                // be dismissed, 115 gets a dismissable one, and 120 gets none.
                val version = VpnBuildConfig.VERSION_CODE.toLong()
                val minVersion = config.dstVersion
                // The prompt appears only while VERSION_CODE is below dstVersion.
                if (version >= minVersion) return
                val cancelable = version >= config.mustUpdateVersion

                // Saves the running version as shown; showVersionUpdate reads the same value to
                // avoid repeating its prompt.
                AppPrefs.getInstance(context).setShownUpdateVersion(VpnBuildConfig.VERSION_CODE)
                val dialog = createUpdateDialog(context)
                val alertDialog = dialog as AlertDialog
                alertDialog.setCancelable(cancelable)
                alertDialog.show()
                // Buttons exist only after show(), so this lookup must follow it.
                val okBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                okBtn.isAllCaps = false
                // Only dismissable prompts are recorded for the interval; a forced prompt is not.
                if (cancelable) ConsentManager.UpdatePrefs.recordShown()
            } else { // dialog built from the config
                // An empty title turns the custom dialog off.
                if (TextUtils.isEmpty(config.title)) return
                val dialog = AlertDialog.Builder(context)
                    .setTitle(config.title)
                    .setMessage(config.content)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setCancelable(config.isCancelable)
                    .setPositiveButton(config.okText,
                        DialogInterface.OnClickListener { _, _ ->
                            if (!TextUtils.isEmpty(config.actionUrl)) {
                                val url = config.actionUrl
                                if (StoreUtils.isPackageInstalled(context, "com.android.vending")) {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    intent.setPackage("com.android.vending")
                                    try {
                                        context.startActivity(intent)
                                    } catch (e: java.lang.Exception) {
                                        e.printStackTrace()
                                        StoreUtils.openInBrowser(context, url)
                                    }
                                } else {
                                    StoreUtils.openInBrowser(context, url)
                                }
                            }
                        })
                    .create()
                dialog.show()
                val okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                okBtn.isAllCaps = false
                // Same rule as the default branch: the interval is recorded only when the dialog
                // can be dismissed.
                if (config.isCancelable) ConsentManager.UpdatePrefs.recordShown()
            }
        }

        private fun showFirebaseUpdate(context: Context) {
            val json = FirebaseRemoteConfig.getInstance().getString("update_info")
            Logger.debug("UpdateInfo", "showFireBaseUpdate: $json")
            if (TextUtils.isEmpty(json)) return
            // The catch covers both parsing and the whole of checkAndShowUpdate, showing included,
            // and reports any failure as an "er_record" analytics event.
            try {
                val config = GsonParser().fromJson(json, UpdateDialogConfig::class.java)
                checkAndShowUpdate(context, config)
            } catch (e: java.lang.Exception) {
                Logger.log("UpdateInfo", "failed $e")
                val map = HashMap<String, String>()
                // The version parameter is a fixed literal, not the build's version code.
                map["version"] = "1011088"
                map["p"] = "updialog"
                val bundle = Bundle()
                var nativeLog = ""
                var value: String?
                for (key in AnalyticsLogger.getCommonParams().keys) {
                    value = AnalyticsLogger.getCommonParams()[key]
                    bundle.putString(key, value)
                    nativeLog += "$value,"
                }
                for (key in map.keys) {
                    value = map[key]
                    bundle.putString(key, value)
                    nativeLog += "$value,"
                }
                value = AppPrefs.getInstance(App.application).getIpCountry()
                if (TextUtils.isEmpty(value)) value = "defalut"
                bundle.putString("ip_country", value)
                bundle.putString("users_type", if (VipStatus.isVip()) "vip" else "common")
                bundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())
                // "mix" repeats the common and map values, comma-separated, followed by the user
                // type and the local hour.
                bundle.putString("mix", nativeLog + (if (VipStatus.isVip()) "vip" else "common") + ","
                        + DateFormat.format("HH", System.currentTimeMillis()) + ",")
                Logger.log("er_record", bundle.toString())
                try {
                    val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(App.application)
                    mFirebaseAnalytics.logEvent("er_record", bundle)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

        /**
         * Returns true only when a dialog was shown; an empty RemoteConfig title returns false.
         */
        private fun showConfigUpdate(context: Context): Boolean {
            // This path has no interval or shown-version check, so each call with a non-empty
            // updateTitle shows the dialog, dismissable according to updateDialogCancelable.
            val title = ConfigManager.getInstance(context).config.updateTitle
            if (TextUtils.isEmpty(title)) return false

            val msg = ConfigManager.getInstance(context).config.updateContent
            val dialog = createLinkDialog(context, title, msg)
            val cancelable = ConfigManager.getInstance(context).config.updateDialogCancelable
            dialog.setCancelable(cancelable)
            dialog.show()
            return true
        }

        private fun showVersionUpdate(context: Context) {
            val config = FirebaseRemoteConfig.getInstance()
            // Missing Remote Config keys read as 0, so with both unset any real version code is
            // above 0 and the method returns at the check below.
            val version = config.getLong("update_version")
            val minVersion = config.getLong("must_update_veriosn")
            val curVersion = StoreUtils.getVersionCode()
            // A result of -1 from getVersionCode skips the prompt. With update_version 200 and
            // must_update_veriosn 150, version 180 gets a dismissable prompt, 140 a forced one and
            // 201 nothing; a version equal to update_version still gets one.
            if (curVersion == -1 || curVersion > version) return
            val cancelable = (curVersion > minVersion)
            // A dismissable prompt is shown once for the same version code, while a forced one
            // appears on every call.
            if (cancelable && curVersion == AppPrefs.getInstance(context).getShownUpdateVersion()) return

            val map = HashMap<String, String>()
            var nativeLog = ""
            map["version"] = "" + curVersion
            map["cancel"] =  "$cancelable"
            val bundle = Bundle()
            for (key in AnalyticsLogger.getCommonParams().keys) {
                val value = AnalyticsLogger.getCommonParams()[key]
                bundle.putString(key, value)
                nativeLog += "$value,"
            }
            for (key in map.keys) {
                val value = map[key]
                bundle.putString(key, value)
                nativeLog += "$value,"
            }
            var value = AppPrefs.getInstance(App.application).getIpCountry()
            if (TextUtils.isEmpty(value)) value = "defalut"
            bundle.putString("ip_country", value)
            bundle.putString("users_type", if (VipStatus.isVip()) "vip" else "common")
            bundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())
            bundle.putString("mix", nativeLog + (if (VipStatus.isVip()) "vip" else "common") + ","
                    + DateFormat.format("HH", System.currentTimeMillis()) + ",")
            // The "update_dialog" event is logged before the dialog shows, with "cancel" telling
            // whether it can be dismissed.
            Logger.log("update_dialog", bundle.toString())
            try {
                val mFirebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(App.application)
                mFirebaseAnalytics.logEvent("update_dialog", bundle)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Recording happens before show, so the skip at the top already applies on the next
            // call.
            AppPrefs.getInstance(context).setShownUpdateVersion(curVersion)
            val dialog = createUpdateDialog(context)
            val alertDialog = dialog as AlertDialog
            alertDialog.setCancelable(cancelable)
            alertDialog.show()
            val okBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            okBtn.isAllCaps = false
        }

        fun showUpdateDialog(activity: AppCompatActivity) {
            // With updateUseFrb false, a null updateInfo shows nothing.
            if (getConfigProvider().config.updateUseFrb) {
                showFirebaseUpdate(activity)
            } else {
                checkAndShowUpdate(activity, getConfigProvider().config.updateInfo)
            }
        }
    }
}

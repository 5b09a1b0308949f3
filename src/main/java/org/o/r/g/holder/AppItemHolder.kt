/*
 * Binds one row of an app list: it shows the app's name and icon and a switch that is checked when
 * the package is not in the view model's disabled set. Toggling the switch adds the package to
 * that set or removes it through VpnViewModel. It then builds an analytics bundle from the shared
 * common parameters, the toggle action, the IP country, the user type and the local hour. That
 * bundle is written to the app log and sent to Firebase Analytics as "app use click". Each bind
 * replaces the switch listener, so a recycled row acts only on the app it shows now.
 */
package org.o.r.g.holder

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.cc.vpn.App
import com.cc.vpn.R
import com.cc.vpn.entry.keep.AppInfo
import com.google.firebase.analytics.FirebaseAnalytics
import org.app.analytics.AnalyticsLogger
import org.o.r.g.recycler.BaseViewHolder
import org.o.r.g.recycler.ListItem
import org.o.r.g.prefs.AppPrefs
import org.o.r.g.log.Logger
import org.o.r.g.item.AppListItem
import org.o.r.g.viewmodel.VpnViewModel
import org.o.r.g.vip.VipStatus
import java.lang.ref.WeakReference
import java.util.HashMap

class AppItemHolder(activity: WeakReference<Activity>, view: View) : BaseViewHolder(activity, view) {

    override fun bind(item: ListItem?, position: Int) {
        if (item == null) return

        // The cast needs the referenced activity to still exist and be a FragmentActivity. Being
        // scoped to that activity, the view model gives every row the same disabled-package set.
        val mvm = ViewModelProviders.of((activityRef.get() as FragmentActivity)).get(VpnViewModel::class.java)

        // The item must be an AppListItem; an item with no appInfo returns here and leaves the row
        // showing whatever it was last bound to.
        val appItem = item as AppListItem
        val appInfo = appItem.appInfo ?: return

        val icon = itemView.findViewById<ImageView>(R.id.item_app_icon)
        val appName = itemView.findViewById<TextView>(R.id.item_app_name)
        val switchButton = itemView.findViewById<SwitchCompat>(R.id.item_switch)
        val root = itemView.findViewById<ConstraintLayout>(R.id.root)

        // The listener reads the AppInfo from this tag rather than from the bind-time value, so it
        // acts on the app the switch currently shows.
        switchButton.tag = appInfo
        // The last bind's listener must not take this state change for a click.
        switchButton.setOnCheckedChangeListener(null)
        switchButton.isChecked = !mvm.isDisabled(appInfo.packageName)

        switchButton.setOnCheckedChangeListener { buttonView, isChecked ->

            if (buttonView == null) return@setOnCheckedChangeListener

            // Holds exactly one action entry: "add_dis_package" when switched off or
            // "remove_dis_package" when switched on, with the package name as its value.
            val map = HashMap<String, String?>()
            val appInfo = buttonView.tag as AppInfo
            if (!isChecked) {
                mvm.addDisabledPackage(appInfo.packageName)
                map["add_dis_package"] = appInfo.packageName
            } else {
                mvm.removeDisabledPackage(appInfo.packageName)
                map["remove_dis_package"] = appInfo.packageName
            }

            // The "mix" value joins parameter values in iteration order, each followed by a comma;
            // for example common values a and b, package com.x, user type vip and hour 09 give
            // "a,b,com.x,vip,09,". The ip_country value is not appended to it.
            val mixStringBuilder = StringBuilder()

            val mixBundle = Bundle()

            for (key in AnalyticsLogger.commonParams.keys) {
                val value = AnalyticsLogger.commonParams[key]
                mixBundle.putString(key, value)
                mixStringBuilder.append(value).append(",")
            }

            for (key in map.keys) {
                val value = map[key]
                mixBundle.putString(key, value)
                mixStringBuilder.append(value).append(",")
            }

            // A null or empty stored country is replaced with a fixed placeholder string, so the
            // ip_country key is always present.
            var str = AppPrefs.getInstance(App.application).ipCountry
            if(TextUtils.isEmpty(str)){
                str = "defalut"
            }
            mixBundle.putString("ip_country",str)
            mixBundle.putString("users_type", if(VipStatus.isVip()) "vip" else "common")
            // "HH" formats the current time in the device's local time zone as a two-digit hour
            // from 00 to 23.
            mixBundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())
            mixStringBuilder.append(if(VipStatus.isVip()) "vip" else "common").append(",")
            mixStringBuilder.append(DateFormat.format("HH", System.currentTimeMillis())).append(",")

            mixBundle.putString("mix", mixStringBuilder.toString())

            Logger.log("app use click", mixBundle.toString())
            // Any exception from Firebase is printed and goes no further, so the disabled-set
            // change above stays in effect.
            try {
                // 初始化 FirebaseAnalytics 实例
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.application)

                // 记录事件
                mFirebaseAnalytics.logEvent("app use click", mixBundle)
            }catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

        }

        appName.text = appInfo.appName
        icon.setImageDrawable(appInfo.icon)
    }
}

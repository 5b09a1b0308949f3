/*
 * Binds one row of a region list and turns a tap on it into a region choice. Rendering shows the
 * region name, a country string and a flag, and marks the row as selected by comparing it with the
 * region id and connection mode stored in AppPrefs. A tap sends non-VIP users to SkuInfoActivity
 * for VIP regions. Otherwise it builds a result bundle from the DefaultViewModel config and one
 * server of the region, logs a change_location event, and saves the choice to the same AppPrefs
 * fields that render reads. It then finishes the host activity with RESULT_OK, so DefaultViewModel
 * must already hold a config before any tap.
 */
package org.o.r.g.holder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.cc.vpn.App
import com.cc.vpn.R
import com.cc.vpn.AppKt.getAppResources
import com.cc.vpn.ui.activity.SkuInfoActivity
import com.google.firebase.analytics.FirebaseAnalytics
import java.lang.ref.WeakReference
import java.util.UUID
import org.app.analytics.AnalyticsLogger
import org.o.r.g.item.RegionListItem
import org.o.r.g.log.Logger
import org.o.r.g.model.RegionConfig
import org.o.r.g.prefs.AppPrefs
import org.o.r.g.recycler.BaseViewHolder
import org.o.r.g.recycler.ListItem
import org.o.r.g.ui.ResourceUtils
import org.o.r.g.viewmodel.DefaultViewModel
import org.o.r.g.vip.VipStatus

/**
 *
 * 地区 - ViewHolder
 */
class RegionViewHolder(activity: WeakReference<Activity>, view: View) : BaseViewHolder(activity, view) {

    private fun render(item: ListItem?, position: Int) {
        // bind passes only non-null items, but any item other than a RegionListItem throws here.
        val regionItem = item as RegionListItem
        // With no region, or with the activity gone, the row's views and click listener are left
        // as they were.
        if (regionItem.region == null) return
        if (activityRef.get() == null) return

        //click event
        itemView.setOnClickListener {
            /**
             * only vip user can choose vip location.
             *
             */



            if (regionItem.region!!.vip && !VipStatus.isVip()) {
                // A VIP region tapped by a non-VIP user only opens SkuInfoActivity. Nothing is
                // saved and no result is set.
                val skuActivity = Intent(activityRef.get(), SkuInfoActivity::class.java)
                activityRef.get()!!.startActivity(skuActivity)
                return@setOnClickListener
            }
            // The activity is read once here and kept for the whole handler, down to setResult and
            // finish.
            val activity = activityRef.get() ?: return@setOnClickListener

            //credentials from the config and a random server of the region are returned to the caller
            val viewModel = ViewModelProviders.of(activity as FragmentActivity).get(
                DefaultViewModel::class.java)
            // The LiveData must already hold a RegionConfig. A null or other value makes this cast
            // throw.
            val config: RegionConfig = viewModel.configLiveData.value as RegionConfig
            // Picks one server at random, so repeated taps can give different gateways. An empty
            // server list throws here.
            val addressItem = regionItem.region!!.servers.shuffled().take(1)[0]
            val bundle = Bundle()
            // A fresh random id is put in the bundle on every tap.
            bundle.putString("_uuid", UUID.randomUUID().toString())
            bundle.putString("name", regionItem.region!!.name)
            bundle.putString("username", config.credentials.username)
            bundle.putString("password", config.credentials.password)
            bundle.putString("gateway", addressItem.ip)
            bundle.putString("remote_id", config.credentials.remoteId)
            bundle.putString("_id", regionItem.region!!.id)



            AppPrefs.getInstance(itemView.context).connectionMode = "security"

            //log
            val params: MutableMap<String, String?> = HashMap()
            params["region_name"] = regionItem.region!!.name
            val fb_params = Bundle()
            var param_Des = ""
            // The "mix" string joins every logged value with a trailing comma. For example, one
            // common param "x", region "Tokyo", and a VIP user at 14:05 give "x,Tokyo,vip,14,".
            for (param_name in AnalyticsLogger.getCommonParams().keys) {
                val param_value = AnalyticsLogger.getCommonParams()[param_name]
                fb_params.putString(param_name, param_value)
                param_Des += "$param_value,"
            }
            for (param_name in params.keys) {
                val param_value = params[param_name]
                fb_params.putString(param_name, param_value)
                param_Des += "$param_value,"
            }
            var ip_country = AppPrefs.getInstance(App.application).ipCountry
            // A null or empty stored country is logged as this fixed placeholder.
            if (TextUtils.isEmpty(ip_country)) ip_country = "defalut"
            fb_params.putString("ip_country", ip_country)
            fb_params.putString("users_type", if (VipStatus.isVip()) "vip" else "common")
            // "HH" gives the 24-hour hour as two digits, such as "09".
            fb_params.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString() + "")
            param_Des += (if (VipStatus.isVip()) "vip" else "common") + ","
            param_Des += DateFormat.format("HH", System.currentTimeMillis()).toString() + ","
            fb_params.putString("mix", param_Des)
            Logger.log("change_location", fb_params.toString())
            // A failure in Firebase logging is only printed, so the choice is still saved and the
            // activity still finishes.
            try {
                //firebase
                val firebaseAnalytics = FirebaseAnalytics.getInstance(App.application)
                firebaseAnalytics.logEvent("change_location", fb_params)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            //save the chosen region
            AppPrefs.getInstance(itemView.context).selectedRegionId = regionItem.region?.id
            AppPrefs.getInstance(itemView.context).selectedCountry = regionItem.region?.country
            AppPrefs.getInstance(itemView.context).selectedRegionName = regionItem.region?.name
            // This replaces the "security" value written above with the row's own mode.
            AppPrefs.getInstance(itemView.context).connectionMode = regionItem.mode

            //return the result to the calling activity and close it.
            val intent = Intent()
            intent.putExtras(bundle)
            // The caller receives the bundle's extras in its activity result.
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

        //get view
        val regionTitleText = itemView.findViewById<AppCompatTextView>(R.id.region_title)
        val regionSubTitleText = itemView.findViewById<AppCompatTextView>(R.id.region_sub_title)
        val regionImage = itemView.findViewById<AppCompatImageView>(R.id.ignore_list_icon)
        val group = itemView.findViewById<View>(R.id.item_group)

        //set name and country
        regionSubTitleText.text = regionItem.region?.name
        val countryResId = ResourceUtils.getStringFlagResId(regionItem.region?.country)

        // -1 (no country) or 0 (no such string) leaves the title empty, not with a reused row's text.
        regionTitleText.text = if (countryResId > 0) itemView.resources.getString(countryResId) else ""

        //set region icon
        val selectedServerId = AppPrefs.getInstance(itemView.context).selectedRegionId
        val selectedRegionKey = AppPrefs.getInstance(itemView.context).connectionMode

        val flagView = itemView.findViewById<AppCompatImageView>(R.id.selected_icon)
        // The selected marker needs the stored mode to equal this row's mode first.
        if (selectedRegionKey == regionItem.mode) {

            // With no stored region id, the row at position 0 acts as the default and shows as
            // selected. For example, with an empty id and matching mode, only row 0 gets
            // location_selected.
            if (TextUtils.isEmpty(selectedServerId)) {
                if (position == 0) {
                    flagView.setImageResource(R.drawable.location_selected)
                } else {
                    flagView.setImageResource(R.drawable.location_unselected)
                }
            } else {
                if (selectedServerId == regionItem.region!!.id) {
                    flagView.setImageResource(R.drawable.location_selected)
                } else {
                    flagView.setImageResource(R.drawable.location_unselected)
                }
            }
        } else {
            flagView.setImageResource(R.drawable.location_unselected)
        }
        // Unlike the icon, this needs both the id and the mode to match, with no position-0
        // default. It drives the text color and the flag variant.
        val selected = selectedServerId == regionItem.region?.id && selectedRegionKey == regionItem.mode
        if (selected) regionSubTitleText.setTextColor(getAppResources().getColor(R.color.cr_server_item_text_selected)) else regionSubTitleText.setTextColor(getAppResources().getColor(R.color.cr_server_item_text_unselected))
        val resId = ResourceUtils.getFlagVariantResId(regionItem.region?.country, selected, regionItem.mode)
        // Without a country the flag is cleared too (0 sets no image).
        regionImage.setImageResource(if (resId != -1) resId else 0)
    }

    /**
     * Entry point for the adapter. A null item leaves the row untouched.
     */
    override fun bind(item: ListItem?, position: Int) {
        if (item == null) return
        render(item, position)
    }
}

/*
 * Binds one row of a region picker and handles its click. For a non-VIP user, clicking a VIP-only
 * region opens SkuInfoActivity instead of selecting it. Otherwise the click packs the config
 * credentials and the region's first server address into a result bundle and logs a
 * "change_location" analytics event. It then saves the region id, country, name and "security"
 * mode in AppPrefs and finishes the activity with RESULT_OK. A row is highlighted only in
 * "security" mode, and only when its id matches the saved one or, if no id is saved, when it sits
 * at position 0.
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
import com.cc.vpn.design.StyleableConstrainLayout
import com.cc.vpn.AppKt.getAppResources
import com.cc.vpn.ui.activity.SkuInfoActivity
import com.google.firebase.analytics.FirebaseAnalytics
import org.app.analytics.AnalyticsLogger
import org.o.r.g.recycler.BaseViewHolder
import org.o.r.g.recycler.ListItem
import org.o.r.g.model.RegionConfig
import org.o.r.g.prefs.AppPrefs
import org.o.r.g.log.Logger
import org.o.r.g.ui.ResourceUtils
import org.o.r.g.item.RegionListItem
import org.o.r.g.viewmodel.DefaultViewModel
import org.o.r.g.vip.VipStatus
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.UUID

class RegionItemHolder(activity: WeakReference<Activity>, view: View) : BaseViewHolder(activity, view) {

    /**
     * Returns before touching any view when the item has no region or the activity is gone, so a
     * recycled row can keep its previous content and click listener.
     */
    private fun bindItem(item: ListItem, position: Int) {
        val regionListItem = item as RegionListItem
        val r = regionListItem.region ?: return

        val activity = activityRef.get() ?: return

        itemView.setOnClickListener {
            // Re-reads the region at click time; the `!!` relies on the item still having the
            // region it had when bound.
            val r = regionListItem.region!!

            // VIP-only regions stay unselectable for non-VIP users: the click ends after opening
            // the purchase screen, with no analytics or prefs written.
            if(r.vip && !VipStatus.isVip()){
                val intent = Intent(activityRef.get(), SkuInfoActivity::class.java)
                activityRef.get()!!.startActivity(intent)
                return@setOnClickListener
            }

            val activity = activityRef.get() ?: return@setOnClickListener

            // The config LiveData must already hold a RegionConfig; if it is empty or holds
            // another type, this cast throws.
            val config = ViewModelProviders.of((activity as FragmentActivity)).get(DefaultViewModel::class.java).configLiveData.value as RegionConfig

            val bund = Bundle()

            // Only the first server's ip is used as the gateway, and an empty server list makes
            // this index throw.
            val gateway = r.servers.take(1)[0].ip

            // Each click gets a new random UUID, so two selections of the same region still carry
            // different "_uuid" values.
            bund.putString("_uuid", UUID.randomUUID().toString())
            bund.putString("name", r.name)
            bund.putString("username", config.credentials.username)
            bund.putString("password", config.credentials.password)
            bund.putString("gateway", gateway)
            bund.putString("remote_id", config.credentials.remoteId)
            bund.putString("_id", r.id)

            val map = HashMap<String, String?>()

            map["region_name"] = r.name

            // Built the same way as in the app list: for example common values a and b, region
            // Tokyo, a common user and hour 14 give "a,b,Tokyo,common,14,".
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

            // A null or empty stored country becomes a fixed placeholder, so ip_country is always
            // set.
            var str = AppPrefs.getInstance(App.application).ipCountry
            if(TextUtils.isEmpty(str)){
                str = "defalut"
            }
            mixBundle.putString("ip_country",str)
            mixBundle.putString("users_type", if(VipStatus.isVip()) "vip" else "common")
            mixBundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())
            mixStringBuilder.append((if(VipStatus.isVip()) "vip" else "common")).append(",")
            mixStringBuilder.append(DateFormat.format("HH", System.currentTimeMillis())).append(",")

            mixBundle.putString("mix", mixStringBuilder.toString())

            Logger.log("change_location", mixBundle.toString())
            // A Firebase failure is printed only, and the selection below still happens.
            try {
                // 初始化 FirebaseAnalytics 实例
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.application)

                // 记录事件
                mFirebaseAnalytics.logEvent("change_location", mixBundle)
            }catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            // These saved values drive the highlight logic below the next time rows are bound; the
            // mode is always set to "security" here.
            AppPrefs.getInstance(itemView.context).setSelectedRegionId(r.id)
            AppPrefs.getInstance(itemView.context).setSelectedCountry(r.country)
            AppPrefs.getInstance(itemView.context).setSelectedRegionName(r.name)
            AppPrefs.getInstance(itemView.context).setConnectionMode("security")

            // The caller receives the region name, credentials, gateway and ids as the result
            // intent's extras.
            val intent = Intent()
            intent.putExtras(bund)

            activity.setResult(Activity.RESULT_OK,intent)
            activity.finish()


        }

        val title = itemView.findViewById<AppCompatTextView>(R.id.region_title)
        val subTitle = itemView.findViewById<AppCompatTextView>(R.id.region_sub_title)
        val ignoreListIcon = itemView.findViewById<AppCompatImageView>(R.id.ignore_list_icon)
        val itemGroup = itemView.findViewById<StyleableConstrainLayout>(R.id.item_group)

        subTitle.text = r.name

        // -1 means the country has no flag string, and the title then keeps its previous text.
        val stringFlagResId = ResourceUtils.getStringFlagResId(r.country)
        if (stringFlagResId != -1) {
            title.text = itemView.resources.getString(stringFlagResId)
        }

        val selectedId = AppPrefs.getInstance(itemView.context).selectedRegionId
        val selectedMode = AppPrefs.getInstance(itemView.context).connectionMode

        val selectedIcon = itemView.findViewById<AppCompatImageView>(R.id.selected_icon)

        val selectedColor = getAppResources().getColor(R.color.cr_server_item_text_selected)
        val unselectedColor = getAppResources().getColor(R.color.cr_server_item_text_unselected)

        // Without a saved region the first item is shown as selected
        if (selectedMode == "security") {

            // With no saved id, only position 0 is highlighted, whatever region is bound there.
            if (TextUtils.isEmpty(selectedId)) {
                if (position == 0) {
                    selectedIcon.setImageResource(R.drawable.location_selected)
                    itemGroup.setItemSelected(true)

                    title.setTextColor(selectedColor)
                    subTitle.setTextColor(selectedColor)
                } else {
                    selectedIcon.setImageResource(R.drawable.location_unselected)
                    itemGroup.setItemSelected(false)

                    title.setTextColor(unselectedColor)
                    subTitle.setTextColor(unselectedColor)
                }
            } else {

                // Selection is decided by region id alone, so a saved id matching no listed region
                // leaves every row unselected.
                if (selectedId == r.id) {
                    selectedIcon.setImageResource(R.drawable.location_selected)
                    itemGroup.setItemSelected(true)

                    title.setTextColor(selectedColor)
                    subTitle.setTextColor(selectedColor)
                } else {
                    selectedIcon.setImageResource(R.drawable.location_unselected)
                    itemGroup.setItemSelected(false)

                    title.setTextColor(unselectedColor)
                    subTitle.setTextColor(unselectedColor)
                }
            }
        } else {
            // In any mode other than "security", no row in this list is highlighted.
            selectedIcon.setImageResource(R.drawable.location_unselected)
            itemGroup.setItemSelected(false)

            title.setTextColor(unselectedColor)
            subTitle.setTextColor(unselectedColor)
        }

        // The coloured flag needs both an id match and the saved mode equal to this item's own
        // mode. For example, with saved mode "security" and item mode "security", the row whose id
        // matches gets the coloured variant. The row highlight above compares only against the
        // literal "security".
        val useColoredVariant = selectedId == r.id && selectedMode == regionListItem.mode
        val flagVariantResId = ResourceUtils.getFlagVariantResId(r.country, useColoredVariant, regionListItem.mode)
        // -1 means no flag drawable for this country and mode, so the icon keeps its previous
        // image.
        if (flagVariantResId != -1) {
            ignoreListIcon.setImageResource(flagVariantResId)
        }
    }

    override fun bind(item: ListItem?, position: Int) {
        // A null item leaves the row as it was last bound.
        if (item == null) return
        bindItem(item, position)
    }
}

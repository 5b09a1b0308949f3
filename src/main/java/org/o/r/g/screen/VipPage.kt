/*
 * Opens the plan screen by starting SkuPlanActivity from the given activity after a debug line
 * under the caller's tag; defaultTag gives a tag to callers without one.
 */
package org.o.r.g.screen

import android.app.Activity
import android.content.Intent
import com.cc.vpn.ui.activity.SkuPlanActivity
import org.o.r.g.log.Logger

/**
 * The premium-plan page, shown after a finished purchase or when a VIP user taps buy.
 */
object VipPage {

    fun show(activity: Activity, tag: String) {
        Logger.debug(tag, "show VipPage")
        activity.startActivity(Intent(activity, SkuPlanActivity::class.java))
    }

    fun defaultTag(): String = "VipPage"
}

/*
 * Shows the user's current premium plan and an estimated renewal date, and sends screen-view and
 * purchase-click events to Firebase Analytics. onCreate reads the purchased SKU and install time
 * from AppPrefs, picks a plan label and a 30- or 360-day length, and fills two text views. Each
 * analytics event is built the same way: the shared common parameters, then country, user type and
 * local hour, plus a comma-joined "mix" string of the same values. The price helpers turn Play
 * Billing micro-amounts into a two-decimal per-month figure.
 */
package com.cc.vpn.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.android.billingclient.api.SkuDetails
import com.cc.vpn.App
import com.cc.vpn.R
import com.google.firebase.analytics.FirebaseAnalytics
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date
import org.app.analytics.AnalyticsLogger
import org.o.r.g.log.Logger
import org.o.r.g.prefs.AppPrefs
import org.o.r.g.vip.VipStatus

class SkuPlanActivity : OriginActivity() {


    private fun initSkuList() {
        val skuList = ArrayList<String>()
        skuList.add("free_vpn_per_month")
        skuList.add("free_vpn_pre_year")
    }


    /**
     * Divides the SKU's micro-amount by amount million and keeps only the currency text of the
     * formatted price. Example: price "$59.99", micros 59990000 and amount 12 give 59990000 /
     * 12000000 = 4.999, rounded HALF_UP to 5.00; the regex strips the digit run "59.99", leaving
     * "$5.00/" plus the pre_month string. An amount of 0 makes divideScaled throw.
     */
    private fun setPriceText(priceText: TextView, sku: SkuDetails, amount: Int) {
        val priceMicros = sku.priceAmountMicros.toString()
        val price = sku.price
        if (!TextUtils.isEmpty(priceMicros) && !TextUtils.isEmpty(price)) {
            val value = divideScaled(parseDecimal(priceMicros), parseDecimal((amount * 1000000).toString()), 2)
            val reg = Regex("\\d\\S+\\d")
            val text = reg.replace(price, "") + value.toString() + "/" + getString(R.string.pre_month)
            priceText.text = text
        }
    }

    fun divideScaled(valA: BigDecimal, valB: BigDecimal, scale: Int): BigDecimal {
        // compareTo is used rather than equals so that a zero of any scale, such as 0.00, is
        // rejected; equals would treat 0 and 0.00 as different.
        if (BigDecimal.ZERO.compareTo(valB) == 0) {
            throw ArithmeticException("")
        }
        return valA.divide(valB, scale, RoundingMode.HALF_UP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_plan)
        val store = AppPrefs.getInstance(applicationContext)
        val sku = store.purchasedSku
        // Thirty days in milliseconds (2,592,000,000); this default is kept when the SKU matches
        // neither branch, and planName then stays empty.
        var timeMills = 30 * 24 * 60 * 60 * 1000L
        var planName = ""
        // Matching is by substring of the stored SKU, so the trial SKU and the monthly SKU share
        // the monthly label and length.
        if (sku.contains("sub_p1m_free_trail_3d") || sku.contains("free_vpn_per_month")) {
            planName = "1 Month premium"
            timeMills = 30 * 24 * 60 * 60 * 1000L
        } else if (sku.contains("free_vpn_pre_year")) {
            planName = "12 Months premium"
            // Twelve 30-day months, 360 days or 31,104,000,000 ms; the L on the last factor makes
            // the final multiplication Long.
            timeMills = 12 * 30 * 24 * 60 * 60 * 1000L
        }
        findViewById<AppCompatImageView>(R.id.close_button).setOnClickListener {
            finishAfterTransition()
        }
        val rewardDesView: TextView = findViewById(R.id.vip_plan_des)
        rewardDesView.text = planName
        val dateText: TextView = findViewById(R.id.renew_day_des)
        // The renewal date is derived from the install time plus the plan length, not from any
        // purchase time.
        val newDate = store.installTime + timeMills
        dateText.text = DateFormat.format("yyyy-MM-dd", Date(newDate)).toString()
        val bundle = Bundle()
        var sum = ""
        for (k in AnalyticsLogger.getCommonParams().keys) {
            val v = AnalyticsLogger.getCommonParams()[k]
            bundle.putString(k, v)
            // Each value is also appended with a trailing comma; with common values "a" and "b", a
            // non-VIP user at 09h ends with mix "a,b,common,09,".
            sum += "$v,"
        }
        val countryCode = AppPrefs.getInstance(App.application).ipCountry
        bundle.putString("ip_country", if (TextUtils.isEmpty(countryCode)) "defalut" else countryCode)
        bundle.putString("users_type", if (VipStatus.isVip()) "vip" else "common")
        bundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())
        sum += (if (VipStatus.isVip()) "vip" else "common") + ","
        sum += DateFormat.format("HH", System.currentTimeMillis()).toString() + ","
        bundle.putString("mix", sum)
        // An Exception from Firebase is only printed, so it does not stop onCreate.
        try {
            val api = FirebaseAnalytics.getInstance(App.application)
            api.logEvent("PurchaseActivity", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()

    }

    fun logPurchaseClick(id: String) {
        val map = HashMap<String, String>()
        map["key"] = id
        val bundle = Bundle()
        var mix = ""
        for (k in AnalyticsLogger.getCommonParams().keys) {
            val v = AnalyticsLogger.getCommonParams()[k]
            bundle.putString(k, v)
            mix += "$v,"
        }
        // The id pair comes after the common parameters, so its value sits just before the user
        // type in mix.
        for ((k, v) in map) {
            bundle.putString(k, v)
            mix += "$v,"
        }
        val countryCode = AppPrefs.getInstance(App.application).ipCountry
        bundle.putString("ip_country", if (TextUtils.isEmpty(countryCode)) "defalut" else countryCode)
        bundle.putString("users_type", if (VipStatus.isVip()) "vip" else "common")
        bundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())
        mix += (if (VipStatus.isVip()) "vip" else "common") + ","
        mix += DateFormat.format("HH", System.currentTimeMillis()).toString() + ","
        bundle.putString("mix", mix)
        Logger.log("purchase_click", bundle.toString())
        try {
            val api = FirebaseAnalytics.getInstance(App.application)
            api.logEvent("purchase_click", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns zero for null or blank input; any other text goes to the BigDecimal constructor,
     * which throws NumberFormatException if it is not numeric.
     */
    fun parseDecimal(value: String?): BigDecimal {
        if (value != null) {
            var str = value
            var st = 0
            var len = str.length
            var ed = len - 1
            var isBlank = false
            // Skip characters up to ' ' at both ends to check for a blank value
            while (st <= ed) {
                // While isBlank is false the scan moves st right; the first character above ' '
                // flips it, and the scan then moves ed left. Example: "  12 " stops at st=2, ed=3,
                // leaving "12".
                val c = str[if (!isBlank) st else ed]
                if (!isBlank) {
                    if (c.toInt() <= ' '.toInt()) st++ else isBlank = true
                } else {
                    if (c.toInt() <= ' '.toInt()) ed-- else break
                }
            }
            str = str.subSequence(st, ed + 1).toString()
            if (str != "") {
                return BigDecimal(value)
            }
        }
        return BigDecimal.ZERO
    }
}

/*
 * Offers the three-day free-trial subscription and starts its Play Billing purchase. onCreate
 * registers the activity on the billing repository and queries subscription details;
 * onSkuDetailsResponse picks the trial SKU into selectedSku and updates the price and button text;
 * the continue button passes selectedSku to purchaseSku, and onPurchasesUpdated saves the purchase
 * token and opens the VIP page or shows a failure toast. onDestroy removes the listener that
 * onCreate added. Screen views, clicks and purchase results are sent to Firebase Analytics with
 * the common parameters, country, user type, local hour and a comma-joined mix string.
 */
package com.cc.vpn.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.cc.vpn.App
import com.cc.vpn.R
import com.cc.vpn.billing.BillingViewModel
import com.cc.vpn.billing.SkuDetailsListener
import com.cc.vpn.billing.SubscriptionSkus
import com.cc.vpn.design.AppButton
import com.cc.vpn.design.AppRemoteTintTextView
import com.google.firebase.analytics.FirebaseAnalytics
import java.math.BigDecimal
import java.math.RoundingMode
import org.app.analytics.AnalyticsLogger
import org.o.r.g.screen.VipPage
import org.o.r.g.log.Logger
import org.o.r.g.prefs.AppPrefs
import org.o.r.g.ui.StoreUtils
import org.o.r.g.vip.VipStatus

class SkuTryActivity : OriginActivity(), SkuDetailsListener, PurchasesUpdatedListener {

    /**
     * Null until onSkuDetailsResponse finds the trial SKU; while it is null, startPurchase does
     * nothing for a non-VIP user.
     */
    var selectedSku: SkuDetails? = null
    /**
     * Created directly through the factory rather than through a ViewModelProvider bound to this
     * activity, so each activity instance gets its own BillingViewModel that no ViewModelStore
     * retains or clears.
     */
    val billingViewModel: BillingViewModel =
        ViewModelProvider.AndroidViewModelFactory.getInstance(App.application).create(BillingViewModel::class.java)

    /**
     * Divides the micro-amount by 1,000,000 at two decimals and prefixes the currency text left
     * after the regex removes the digit run from the formatted price; "$4.99" with 4990000 micros
     * gives "$4.99". A null SKU gives an empty string.
     */
    private fun formatSkuPrice(sku: SkuDetails?): String {
        if (sku != null) {
            val priceMicros = sku.priceAmountMicros.toString()
            val price = sku.price
            if (!TextUtils.isEmpty(priceMicros) && !TextUtils.isEmpty(price)) {
                val value = divideScaled(parseDecimal(priceMicros), parseDecimal((1000000).toString()), 2)
                val reg = Regex("\\d\\S+\\d")
                return reg.replace(price, "") + value.toString()
            }
        }
        return ""
    }

    /**
     * Both the back button and the close button leave through here, landing on HomeActivity with a
     * source extra naming this class and finishing this activity.
     */
    private fun navigateToHome() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("source", SkuTryActivity::class.java.simpleName)
        startActivity(intent)
        finish()
        Logger.log("PurchaseActivity", "finish")
    }

    private fun queryTrialSku() {
        val typeList = ArrayList<String>()
        typeList.add("sub_p1m_free_trail_3d")
        // Queries every subscription SKU from SubscriptionSkus, not just the trial one;
        // onSkuDetailsResponse then filters for the trial SKU. onCreate registers the listener
        // before calling this.
        this.billingViewModel.billingManager.querySkuDetailsAsync("subs", SubscriptionSkus.getAllSkus())
    }

    private fun startPurchase() {
        // A VIP user is sent to the VIP page instead of starting another purchase.
        if (VipStatus.isVip()) {
            VipPage.show(this, VipPage.defaultTag())
        } else {
            val currentSku = this.selectedSku
            if (currentSku != null) {
                this.billingViewModel.billingManager.purchaseSku(this, currentSku)
            }
        }
    }

    override fun onSkuDetailsResponse(billingResult: BillingResult, skus: List<SkuDetails>?) {
        // Ignored once the activity is finishing, since the handler updates views.
        if (!isFinishing) {
            var sku: SkuDetails? = null
            val sortedSkus = if (skus != null) ArrayList(skus) else ArrayList<SkuDetails>()
            if (!sortedSkus.isEmpty()) {
                if (skus != null) {
                    // Walks from the end of the list, so if the trial SKU appears more than once
                    // the last entry wins.
                    val iterator: ListIterator<SkuDetails> = skus.listIterator(skus.size)
                    while (true) {
                        if (!iterator.hasPrevious()) {
                            break
                        }
                        val item = iterator.previous() as SkuDetails
                        if (item.sku == "sub_p1m_free_trail_3d") {
                            sku = item
                            break
                        }
                    }
                }
                // A non-empty list without the trial SKU resets selectedSku to null; a null or
                // empty list leaves the earlier value unchanged.
                this.selectedSku = sku
                if (sku != null) {
                    val timeView: TextView = findViewById(R.id.tv_sku_period)
                    // Shows the formatted price, a slash and the period name from
                    // SubscriptionSkus.
                    val str = "${sku.price}/${SubscriptionSkus.getPeriodName(sku)}"
                    timeView.setText(str)
                    // A SKU with a free-trial period gets the three-day trial label; any other
                    // gets the upgrade label.
                    if (!TextUtils.isEmpty(sku.freeTrialPeriod)) {
                        val buyBtn: Button = findViewById(R.id.continue_button)
                        buyBtn.setText(getString(R.string.start_free_trial_three_days))
                        return
                    }
                    val buyBtn: Button = findViewById(R.id.continue_button)
                    buyBtn.setText(getString(R.string.upgrade_plan))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back goes to HomeActivity instead of just popping this activity.
     */
    override fun onBackPressed() {
        navigateToHome()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_try_sku)
        // Registered before queryTrialSku sends its query; onDestroy removes this same listener.
        this.billingViewModel.billingManager.repository.addListener(this)
        var continueBtn: AppButton = findViewById(R.id.continue_button)
        continueBtn.setOnClickListener {
            // The purchase call comes first, and try_free_click is logged on every click,
            // including when no purchase started because selectedSku is still null.
            startPurchase()
            val bundle = Bundle()
            var sum = ""
            for (k in AnalyticsLogger.getCommonParams().keys) {
                val v = AnalyticsLogger.getCommonParams()[k]
                bundle.putString(k, v)
                sum += "$v,"
            }
            val countryCode: String? = AppPrefs.getInstance(App.application).ipCountry
            // A null or empty country is reported as "defalut".
            val countryCodeStore: String? = if (TextUtils.isEmpty(countryCode)) "defalut" else countryCode
            bundle.putString("ip_country", countryCodeStore)
            var userType = "common"
            if (VipStatus.isVip()) {
                userType = "vip"
            }
            bundle.putString("users_type", userType)
            val localTime = DateFormat.format("HH", System.currentTimeMillis()).toString()
            bundle.putString("local_time", localTime)
            var sumModify = sum
            if (VipStatus.isVip()) {
                sumModify += "vip"
            } else {
                sumModify += "common"
            }
            sumModify += ","
            // With common values "a" and "b", a VIP user at 14h gives mix "a,b,vip,14,".
            sumModify += DateFormat.format("HH", System.currentTimeMillis()).toString() + ","
            bundle.putString("mix", sumModify)
            try {
                val api = FirebaseAnalytics.getInstance(App.application)
                api.logEvent("try_free_click", bundle)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val closeBtn: AppCompatImageView = findViewById(R.id.close_button)
        closeBtn.setOnClickListener {
            navigateToHome()
        }
        val googlePlayEx: AppRemoteTintTextView = findViewById(R.id.tv_google_exp)
        googlePlayEx.setOnClickListener {
            StoreUtils.openInBrowser(this, StoreUtils.getSupportUrl())
        }
        // The query runs after the views are wired, so the price and button text are filled in
        // once details arrive.
        queryTrialSku()
        Logger.log("PurchaseActivity", "onCreate")
        val bundle = Bundle()
        var sum = ""
        for (k in AnalyticsLogger.getCommonParams().keys) {
            val v = AnalyticsLogger.getCommonParams()[k]
            bundle.putString(k, v)
            sum += "$v,"
        }
        val countryCode: String? = AppPrefs.getInstance(App.application).ipCountry
        val countryCodeStore: String? = if (TextUtils.isEmpty(countryCode)) "defalut" else countryCode
        bundle.putString("ip_country", countryCodeStore)
        var userType = "common"
        if (VipStatus.isVip()) {
            userType = "vip"
        }
        bundle.putString("users_type", userType)
        val localTime = DateFormat.format("HH", System.currentTimeMillis()).toString()
        bundle.putString("local_time", localTime)
        var sumModify = sum
        if (VipStatus.isVip()) {
            sumModify += "vip"
        } else {
            sumModify += "common"
        }
        sumModify += ","
        sumModify += DateFormat.format("HH", System.currentTimeMillis()).toString() + ","
        bundle.putString("mix", sumModify)
        try {
            val api = FirebaseAnalytics.getInstance(App.application)
            // TryPurchaseActivity marks the screen view; the click event uses try_free_click and
            // the purchase outcome uses try_purchase_finish.
            api.logEvent("TryPurchaseActivity", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener keeps the repository from holding this activity and calling back
        // into it after it is destroyed.
        this.billingViewModel.billingManager.repository.removeListener(this)
        Logger.log("PurchaseActivity", "destory")
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        Logger.log("PurchaseActivity", "onIabPurchaseFinished")
        val map = HashMap<String, String>()
        // A user who is already VIP counts as success whatever the result code says.
        if (VipStatus.isVip()) {
            VipPage.show(this, VipPage.defaultTag())
            map["result"] = "success"
        } else {
            when (billingResult.responseCode) {
                // 0 is the Play Billing OK code; only here with a non-null list is the purchase
                // treated as successful.
                0 -> {
                    if (purchases == null) {
                        map["result"] = "fail"
                    } else {
                        Logger.log("PurchaseActivity", "onIabPurchaseFinished : success")
                        // Only the first purchase's token is stored in AppPrefs, even if several
                        // purchases are returned.
                        val token = purchases[0].getPurchaseToken()
                        AppPrefs.getInstance(getApplicationContext()).setPurchaseToken(token)
                        VipPage.show(this, VipPage.defaultTag())
                        map["result"] = "success"
                    }
                }
                // Every nonzero code, listed or not, shows the same pay_failed toast and records
                // fail.
                1 -> {
                    Toast.makeText(getApplicationContext(), R.string.pay_failed, Toast.LENGTH_SHORT).show()
                    map["result"] = "fail"
                }
                5 -> {
                    Toast.makeText(getApplicationContext(), R.string.pay_failed, Toast.LENGTH_SHORT).show()
                    map["result"] = "fail"
                }
                7 -> {
                    Toast.makeText(getApplicationContext(), R.string.pay_failed, Toast.LENGTH_SHORT).show()
                    map["result"] = "fail"
                }
                else -> {
                    Toast.makeText(getApplicationContext(), R.string.pay_failed, Toast.LENGTH_SHORT).show()
                    map["result"] = "fail"
                }
            }
        }
        val bundle = Bundle()
        var sum = ""
        for (k in AnalyticsLogger.getCommonParams().keys) {
            val v = AnalyticsLogger.getCommonParams()[k]
            bundle.putString(k, v)
            sum += "$v,"
        }
        // The result value follows the common parameters in mix, for example
        // "a,b,success,common,09,".
        for ((k, v) in map) {
            bundle.putString(k, v)
            sum += "$v,"
        }
        val countryCode: String? = AppPrefs.getInstance(App.application).ipCountry
        val countryCodeStore: String? = if (TextUtils.isEmpty(countryCode)) "defalut" else countryCode
        bundle.putString("ip_country", countryCodeStore)
        var userType = "common"
        if (VipStatus.isVip()) {
            userType = "vip"
        }
        bundle.putString("users_type", userType)
        val localTime = DateFormat.format("HH", System.currentTimeMillis()).toString()
        bundle.putString("local_time", localTime)
        var sumModify = sum
        if (VipStatus.isVip()) {
            sumModify += "vip"
        } else {
            sumModify += "common"
        }
        sumModify += ","
        sumModify += DateFormat.format("HH", System.currentTimeMillis()).toString() + ","
        bundle.putString("mix", sumModify)
        // The same bundle is written to the local Logger before it goes to Firebase.
        Logger.log("try_purchase_finish", bundle.toString())
        try {
            val api = FirebaseAnalytics.getInstance(App.application)
            api.logEvent("try_purchase_finish", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun divideScaled(valA: BigDecimal, valB: BigDecimal, scale: Int): BigDecimal {
        // compareTo treats zero of any scale, such as 0.00, as zero, so such a divisor raises
        // ArithmeticException instead of reaching divide; HALF_UP then rounds 1.005 to 1.01.
        if (BigDecimal.ZERO.compareTo(valB) == 0) {
            throw ArithmeticException("")
        }
        return valA.divide(valB, scale, RoundingMode.HALF_UP)
    }

    /**
     * Null, or text made only of characters up to ' ', returns zero; anything else goes to the
     * BigDecimal constructor, which throws NumberFormatException on non-numeric text.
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
                // The left edge moves first; once a character above ' ' flips isBlank, the right
                // edge moves. For " 7 " the scan stops at st=1, ed=1, leaving "7".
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

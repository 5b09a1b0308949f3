/*
 * Shows a subscription offer screen, loads the subscription products from the billing layer and
 * starts a purchase for the trial or yearly product, reporting each step to Firebase Analytics.
 * onCreate registers the activity as a listener on the billing repository and requests the product
 * details; onSkuDetailsResponse stores the matching products and, one second later,
 * SkuPriceUpdater writes their prices and button labels into the layout. Purchases started from
 * the buttons come back through onPurchasesUpdated, which opens the VIP page on success or shows a
 * failure toast. The listener registered in onCreate is removed in onDestroy.
 */
package com.cc.vpn.ui.activity

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.cc.vpn.App
import com.cc.vpn.R
import com.cc.vpn.billing.BillingViewModel
import com.cc.vpn.billing.SkuDetailsListener
import com.cc.vpn.billing.SubscriptionSkus
import com.cc.vpn.design.AppButton
import com.cc.vpn.design.AppRemoteTintTextView
import com.cc.vpn.design.shammer.ShimmerLayout
import com.google.firebase.analytics.FirebaseAnalytics
import java.math.BigDecimal
import java.math.RoundingMode
import org.app.analytics.AnalyticsLogger
import org.o.r.g.effect.ViewDialogKt.makeGone
import org.o.r.g.log.Logger
import org.o.r.g.prefs.AppPrefs
import org.o.r.g.screen.VipPage
import org.o.r.g.ui.StoreUtils
import org.o.r.g.vip.VipStatus

class SkuInfoActivity : OriginActivity() , SkuDetailsListener, PurchasesUpdatedListener {

    /**
     * Product details filled in by onSkuDetailsResponse by matching product ids; each stays null
     * until a successful response contains that id.
     */
    private var monthlySku: SkuDetails? =null
    private var trialSku: SkuDetails? =null
    private var yearSku: SkuDetails? =null

    /**
     * create is called on the factory directly instead of going through a ViewModelStore, so each
     * activity instance builds its own BillingViewModel, and it does not survive a configuration
     * change.
     */
    private val billingViewModel: BillingViewModel =
        ViewModelProvider.AndroidViewModelFactory.getInstance(App.application).create(BillingViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sku_info)
        // Registered before querySubscriptions runs, so that the product-details reply can reach
        // this activity; onDestroy removes it again.
        billingViewModel.billingManager.repository.addListener(this@SkuInfoActivity)

        val button_continue_year = findViewById<AppButton>(R.id.continue_button_year)
        val text_continue = button_continue_year.text

        val button_close = findViewById<AppCompatImageView>(R.id.close_button)
        button_close.setOnClickListener(View.OnClickListener {
            this@SkuInfoActivity.finish()
        })

        val button_continue = findViewById<AppButton>(R.id.continue_button)
        button_continue.setOnClickListener(View.OnClickListener {
            // Users who are already VIP are sent to the VIP page instead of being charged again.
            if (VipStatus.isVip()){
                VipPage.show(this@SkuInfoActivity, VipPage.defaultTag())
            }else{
                // Until the product details have arrived trialSku is null and nothing is bought,
                // but the click below is still logged.
                trialSku?.let { sku ->
                    billingViewModel.billingManager.purchaseSku(this@SkuInfoActivity, sku)
                }
                logPurchaseClick("sub_p1m_free_trail_3d")
            }
        })

        button_continue_year.setOnClickListener(View.OnClickListener {
            if (VipStatus.isVip()){
                VipPage.show(this@SkuInfoActivity, VipPage.defaultTag())
            }else{
                yearSku?.let { sku ->
                    billingViewModel.billingManager.purchaseSku(this@SkuInfoActivity, sku)
                }
                logPurchaseClick("free_vpn_pre_year")
            }
        })
        val tv_google_exp = findViewById<AppRemoteTintTextView>(R.id.tv_google_exp)
        tv_google_exp.setOnClickListener {
            StoreUtils.openInBrowser(this@SkuInfoActivity, StoreUtils.getSupportUrl())
        }


        // Starts the asynchronous product query; the buttons only become able to buy once its
        // reply has filled trialSku or yearSku.
        querySubscriptions()


        val bundle = Bundle()
        var rs = ""
        // Each common parameter goes into the bundle under its own key and is also appended to the
        // comma-separated mix string; with one parameter "x" for a non-VIP user at 14h, mix
        // becomes "x,common,14,".
        for (key in AnalyticsLogger.commonParams.keys) {
            val value: String? = AnalyticsLogger.commonParams[key]
            bundle.putString(key, value)
            rs += "$value,"
        }
        // An empty stored country is replaced by a fixed placeholder, so ip_country is never
        // empty.
        var country = AppPrefs.getInstance(App.application).getIpCountry()
        if (TextUtils.isEmpty(country)) {
            country = "defalut"
        }
        bundle.putString("ip_country", country)
        bundle.putString("users_type", if (VipStatus.isVip()) "vip" else "common")
        bundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())
        val mix =
                "$rs${(if (!VipStatus.isVip()) "common" else "vip")},${DateFormat.format("HH", System.currentTimeMillis())},"
        bundle.putString("mix", mix)
        // Analytics failures are caught and printed so that they cannot stop the screen from
        // opening.
        try {
            FirebaseAnalytics.getInstance(App.application).logEvent("PurchaseActivity", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops repository callbacks from reaching this activity once it is destroyed.
        billingViewModel.billingManager.repository.removeListener(this@SkuInfoActivity)
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        Logger.debug("PurchaseActivity", "onPurchasesUpdated")

        val mapEVent: MutableMap<String, String?> = java.util.HashMap()


        // A user who is already VIP counts as a success whatever response code came back.
        if (VipStatus.isVip()){
            VipPage.show(this@SkuInfoActivity, VipPage.defaultTag())
            mapEVent["result"] = "success"
        }else{


            var responseCode = billingResult.responseCode
            val errorMsg = billingResult.debugMessage
            when (responseCode) {
                // OK
                0 -> {
                    // Only an OK code that also carries a purchase list counts as success; every
                    // other code shows the same failure toast and records "fail".
                    if (purchases == null) {
                        mapEVent["result"] = "fail"
                    } else {
                        Logger.debug("PurchaseActivity", "onIabPurchaseFinished : success")
                        val purchase = purchases[0]
                        VipPage.show(this@SkuInfoActivity, VipPage.defaultTag())
                        mapEVent["result"] = "success"
                    }
                }
                // USER_CANCELED
                1 -> {
                    Toast.makeText(applicationContext, R.string.pay_failed, Toast.LENGTH_SHORT).show()
                    mapEVent["result"] = "fail"
                }
                // DEVELOPER_ERROR
                5 -> {
                    Toast.makeText(applicationContext, R.string.pay_failed, Toast.LENGTH_SHORT).show()
                    mapEVent["result"] = "fail"
                }
                // ITEM_ALREADY_OWNED
                7 -> {
                    Toast.makeText(applicationContext, R.string.pay_failed, Toast.LENGTH_SHORT).show()
                    mapEVent["result"] = "fail"
                }
                else -> {
                    Toast.makeText(applicationContext, R.string.pay_failed, Toast.LENGTH_SHORT).show()
                    mapEVent["result"] = "fail"
                }
            }
        }




        // Builds the purchase_finish event the same way as the screen-open event, but also adds
        // the result; for common parameter "x", a success for a non-VIP user at 9h gives the mix
        // "x,success,common,09,".
        val bundle = Bundle()
        var rs = ""
        for (key in AnalyticsLogger.commonParams.keys) {
            val value: String? = AnalyticsLogger.commonParams[key]
            bundle.putString(key, value)
            rs += "$value,"
        }
        for (key in mapEVent.keys) {
            val value = mapEVent[key]
            bundle.putString(key, value)
            rs += "$value,"
        }
        var country = AppPrefs.getInstance(App.application).getIpCountry()
        if (TextUtils.isEmpty(country)) {
            country = "defalut"
        }
        bundle.putString("ip_country", country)
        bundle.putString("users_type", if (VipStatus.isVip()) "vip" else "common")
        bundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())

        val rs2 =
                "${rs}${(if (!VipStatus.isVip()) "common" else "vip")},${DateFormat.format("HH", System.currentTimeMillis())},"
        bundle.putString("mix", rs2)
        Logger.debug("purchase_finish", bundle.toString())
        try {
            FirebaseAnalytics.getInstance(App.application).logEvent("purchase_finish", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        val responseCode = billingResult.responseCode

        // 0 is BillingResponseCode.OK
        if (isFinishing || responseCode != 0)
            return

        monthlySku = skuDetailsList?.find { it.sku == "free_vpn_per_month" }
        trialSku=skuDetailsList?.find { it.sku == "sub_p1m_free_trail_3d" }
        yearSku = skuDetailsList?.find { it.sku == "free_vpn_pre_year" }

        // The price views are only filled when the trial product was found; the posted updater
        // holds the activity and, when it runs, reads yearSku from it.
        trialSku?.let {
            Handler().postDelayed(SkuPriceUpdater(it,this@SkuInfoActivity),1000)
        }

    }

    /**
     * Runnable that writes the loaded prices into the layout; each view is looked up again through
     * the activity when it runs.
     */
    private class SkuPriceUpdater(
        val trialSku: SkuDetails
        ,val activity: SkuInfoActivity) : Runnable{
        override fun run() {

            // Both shimmer placeholders are passed to makeGone before the price texts are filled.
            var shimmerLayout_try_free = activity.findViewById<ShimmerLayout>(R.id.shimmer_try_free)
            makeGone(shimmerLayout_try_free)
            var shimmerLayout_year = activity.findViewById<ShimmerLayout>(R.id.shimmer_year)
            makeGone(shimmerLayout_year)

            // plan duration text
            var tv_sku_period_try_free = activity.findViewById<AppCompatTextView>(R.id.tv_sku_period)
            // Price and period name are joined with a slash, for example "$4.99/" followed by the
            // name that getPeriodName returns.
            tv_sku_period_try_free.text = "${trialSku.price}/${SubscriptionSkus.getPeriodName(trialSku)}"

            // A non-empty free trial period selects the three-day trial label. Null or empty selects the upgrade
            // label.
            if (trialSku.freeTrialPeriod?.isNotEmpty() == true) {
                activity.findViewById<AppButton>(R.id.continue_button).apply {
                    text = activity.getString(R.string.start_free_trial_three_days)
                }
            }else{
                activity.findViewById<AppButton>(R.id.continue_button).apply {
                    text = activity.getString(R.string.upgrade_plan)
                }
            }

            // plan duration text
            var monthlySku = activity.yearSku
            // When no yearly product was found, the yearly price view and button keep their layout
            // text.
            if (monthlySku != null) {
                activity.findViewById<AppCompatTextView>(R.id.tv_sku_period_year).text = "${monthlySku.price}/${SubscriptionSkus.getPeriodName(monthlySku)}"
                activity.findViewById<AppButton>(R.id.continue_button_year).apply {
                    text = activity.getString(R.string.upgrade_plan)
                }
            }
        }
    }


    // strips the amount from the price, leaving the currency symbol
    fun getPriceOnly(skuDetails: SkuDetails): String {
        // The pattern needs a digit, one or more non-space characters and then a digit, so
        // "US$4.99" becomes "US$"; a price with a single digit such as "$5" does not match and is
        // returned unchanged.
        val price: String = skuDetails.price
        val pattern = Regex("\\d\\S+\\d")
        val splitebd = pattern.replace(price, "")
        return splitebd
    }

    /**
     * Builds a price label from the original price in micros, using the currency part of the
     * formatted price; 12,990,000 micros with price "€12,99" gives "€" plus 12.99, that is
     * "€12.99". A null product yields an empty string.
     */
    private fun buildPriceText(skuDetails: SkuDetails?): String {
        skuDetails?.let {
            val priceMircos = "${it.originalPriceAmountMicros}"
            val currency = it.price
            if (TextUtils.isEmpty(priceMircos) || TextUtils.isEmpty(currency))
                return ""
            val priceValue: BigDecimal =
                    divideDecimal(parseDecimal(priceMircos), parseDecimal("1000000"), 2)
            val pattern = Regex("\\d\\S+\\d")
            return pattern.replace(currency, "") + priceValue
        }
        return ""
    }

    /**
     * Monthly share of a yearly price: 59,990,000 micros divided by 12 with integer division gives
     * 4,999,166, which as a decimal rounded half-up to 2 places is 5.00; with price "$59.99" the
     * result is "$5.00".
     */
    fun getYearlyPriceText(skuDetails: SkuDetails): String {
        val priceMircos = skuDetails.priceAmountMicros / 12
        val priceValue: BigDecimal = divideDecimal(parseDecimal(priceMircos.toString()), parseDecimal("1000000"), 2)
        val pattern = Regex("\\d\\S+\\d")
        return pattern.replace(skuDetails.price, "") + priceValue
    }

    private fun querySubscriptions() {

        val skuList = ArrayList<String>()
        skuList.add("free_vpn_per_month")
        skuList.add("free_vpn_pre_year")
        skuList.add("sub_p1m_free_trail_3d")

        // Requests details for the subscription type, using the product ids that
        // SubscriptionSkus.getAllSkus returns.
        billingViewModel.billingManager.querySkuDetailsAsync("subs", SubscriptionSkus.getAllSkus())
    }

    /**
     * Null, empty or whitespace-only input becomes zero; any other text goes to the BigDecimal
     * constructor, which throws NumberFormatException if it is not a number.
     */
    fun parseDecimal(str: String?): BigDecimal {
        if (str == null || "" == str.trim { it <= ' ' })
            return BigDecimal.ZERO
        return BigDecimal(str)
    }

    fun divideDecimal(
        valA: BigDecimal, valB: BigDecimal,
        scale: Int
    ): BigDecimal {
        // A zero divisor is rejected before dividing; otherwise the quotient is rounded half-up to
        // the given scale.
        if (BigDecimal.ZERO.compareTo(valB) == 0) throw ArithmeticException("")
        return valA.divide(valB, scale, RoundingMode.HALF_UP)
    }


    /**
     * Saving of the yearly plan against the comparison plan, per month; yearly 59,990,000 micros
     * gives 4,999,166 a month, and against a monthly price of 9,990,000 micros the saving of
     * 4,990,834 times 100 divided by 9,990,000 is 49.958, rounded to one place as "50.0%". A
     * comparison price of zero micros makes divideDecimal throw.
     */
    fun calculateSavePercent(yearSkuDetails: SkuDetails, cmpSkuDetails: SkuDetails): String {
        val mircos = yearSkuDetails.priceAmountMicros / 12
        val cmpMircos = cmpSkuDetails.priceAmountMicros
        val saved = cmpMircos - mircos
        val pecentBD: BigDecimal = divideDecimal(parseDecimal((saved * 100).toString()), parseDecimal(cmpMircos.toString()), 1)
        Log.d("billing", "caculateSavePrice: $mircos $cmpMircos $saved $pecentBD")
        return "$pecentBD%"
    }

    fun getBillingViewModel(): BillingViewModel {
        return billingViewModel
    }

    /**
     * Logs a purchase_click event whose key parameter is the product id passed by the button, with
     * the same common fields and mix string as the other events; for common parameter "x", a
     * non-VIP click on "free_vpn_pre_year" at 14h gives the mix "x,free_vpn_pre_year,common,14,".
     */
    fun logPurchaseClick(id: String) {
        val mapEVent: MutableMap<String, String?> = java.util.HashMap()
        mapEVent["key"] = id
        val bundle = Bundle()
        var rs = ""
        for (key in AnalyticsLogger.commonParams.keys) {
            val value: String? = AnalyticsLogger.commonParams[key]
            bundle.putString(key, value)
            rs += "$value,"
        }
        for (key in mapEVent.keys) {
            val value = mapEVent[key]
            bundle.putString(key, value)
            rs += "$value,"
        }
        var country = AppPrefs.getInstance(App.application).getIpCountry()
        if (TextUtils.isEmpty(country)) {
            country = "defalut"
        }
        bundle.putString("ip_country", country)
        bundle.putString("users_type", if (VipStatus.isVip()) "vip" else "common")
        bundle.putString("local_time", DateFormat.format("HH", System.currentTimeMillis()).toString())

        val rs2 =
                "${rs}${(if (!VipStatus.isVip()) "common" else "vip")},${DateFormat.format("HH", System.currentTimeMillis())},"
        bundle.putString("mix", rs2)
        Logger.debug("purchase_click", bundle.toString())
        try {
            FirebaseAnalytics.getInstance(App.application).logEvent("purchase_click", bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/*
 * Wraps one Play Billing client in a process-wide singleton that lifecycle events connect and
 * disconnect. SKU details, purchase and history queries go through RetryPolicy. RetryPolicy runs a
 * query at once when the client is ready; otherwise it starts a connection and reruns the query
 * after a fixed delay. Results come back through the listener callbacks here: purchases go to
 * AppPrefs and PurchaseStore, SKU details go to skuDetailsLiveData, and every result is also
 * forwarded to BillingListeners. A successful setup resets the reconnect backoff and then queries
 * subscription SKUs and existing purchases.
 */
package com.cc.vpn.billing

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.cc.vpn.App
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow
import org.o.r.g.log.Logger
import org.o.r.g.prefs.AppPrefs
import org.app.core.common.purchase.PurchaseStore

/**
 * Play Billing Client manager.
 */
class BillingManager private constructor(private val application: Application) : LifecycleObserver,
    PurchasesUpdatedListener, BillingClientStateListener, ConsumeResponseListener, SkuDetailsResponseListener, PurchaseHistoryResponseListener {

    // The billing client, you should only have one of these for your application.
    private lateinit var playStoreBillingClient: BillingClient

    /**
     * Shared listener hub that gets every purchase, history and SKU details result after this
     * class has handled it.
     */
    val repository: BillingListeners = BillingListeners.Companion.getInstance()

    /**
     * SkuDetails for all known SKUs.
     */
    val skuDetailsLiveData = MutableLiveData<List<SkuDetails>>()

    /**
     * Instantiate a new BillingClient instance.
     */
    private fun startConnection() {
        // Builds the client only once, so a client injected through setBillingClient, or built on
        // an earlier ON_CREATE, is reused rather than replaced.
        if (!this::playStoreBillingClient.isInitialized){
            playStoreBillingClient = BillingClient.newBuilder(application.applicationContext)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        }
        connectToBillingService()
    }

    /**
     * Connect to the Google Play-hosted In-app Billing service. Since we are responsible
     * for checking the purchases, we can call this method a few times in the app to
     * make sure the connection is established for checking purchases and launching
     * the purchase flow.
     */
    private fun connectToBillingService(): Boolean {
        Logger.debug(TAG, "connectToPlayBillingService")
        // Returns true when a connection attempt was started and false when the client was already
        // ready; the attempt's result arrives later in onBillingSetupFinished.
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            return true
        }
        return false
    }

    /**
     * Disconnects from billing service.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun endDataSourceConnections() {
        // Ends the connection but keeps the client object, so a later ON_CREATE reconnects the
        // same instance.
        playStoreBillingClient.endConnection()
        Logger.debug(TAG, "endDataSourceConnections")
    }

    /**
     * Called when the lifecycle owner is created: starts a data source connection.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun startDataSourceConnections() {
        Logger.debug(TAG, "startDataSourceConnections")
        // Connecting here also starts the setup callback chain that queries SKU details and
        // purchases.
        startConnection()
    }


    /**
     * Launching the billing flow.
     *
     * @param activity an [Activity] is required to launch the billing flow
     * @param params The SKU to purchase
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        Log.i(TAG, "launchBillingFlow: sku: " + params.sku + ", oldSku: " + params.oldSku)
        // Readiness is only logged; the flow is launched either way, and the caller learns the
        // outcome from the returned response code.
        if (!playStoreBillingClient.isReady) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready")
        }
        // Purchases made in the flow arrive later through onPurchasesUpdated, not through this
        // result.
        val billingResult: BillingResult = playStoreBillingClient.launchBillingFlow(activity, params)
        val responseCode: Int = billingResult.responseCode
        Log.d(TAG, "launchBillingFlow: BillingResponse $responseCode ${billingResult.debugMessage}")
        return responseCode
    }

    /**
     * Starts the billing flow for [skuDetails] once the billing client is ready.
     *
     * @param activity The Activity to launch the billing flow from
     * @param skuDetails The product to purchase
     */
    fun purchaseSku(activity: Activity, skuDetails: SkuDetails) {
        getSkuJson(skuDetails.sku)

        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        // The launch goes through RetryPolicy, so its response code is dropped and the outcome
        // arrives only through onPurchasesUpdated.
        RetryPolicy.executeWhenReady(playStoreBillingClient, this) {
            playStoreBillingClient.launchBillingFlow(activity, flowParams)
        }
    }

    /**
     * Query Google Play Billing for existing purchases and process them.
     */
    fun queryPurchases() {
        // Built as a lambda so the same query can run now or later from the RetryPolicy handler.
        val queryToExecute = {
            Logger.debug(TAG, "queryPurchasesAsync called")
            val purchaseResults = HashSet<Purchase>()
            var result: Purchase.PurchasesResult? = null

            result = playStoreBillingClient.queryPurchases("inapp")

            Logger.debug(TAG, "queryPurchasesAsync INAPP results: ${result?.purchasesList}")
            result.let {
                it?.purchasesList?.let { it1 -> purchaseResults.addAll(it1) }
            }

            if (isSubscriptionSupported()) {
                // Subscription purchases are added to the same set only when the device reports
                // subscription support; the merged set is then processed in one call.
                result = playStoreBillingClient.queryPurchases("subs")
                result?.purchasesList?.let {
                    purchaseResults.addAll(
                        it,
                    )
                }
                Logger.debug(TAG, "queryPurchasesAsync SUBS results: ${result?.purchasesList}")
            }
            processPurchaseSet(purchaseResults)
        }
        RetryPolicy.executeWhenReady(playStoreBillingClient, this) {
            queryToExecute()
        }
    }

    /**
     * Checks if the user's device supports subscriptions
     */
    private fun isSubscriptionSupported(): Boolean {
        // Any response code other than OK counts as unsupported.
        val billingResult = playStoreBillingClient.isFeatureSupported("subscriptions")
        var billingResponseCode = billingResult.responseCode
        Logger.info(TAG,
            "isSubscriptionSupported: $billingResponseCode ${billingResult.debugMessage}",
        )
        return billingResponseCode == BillingResponseCode.OK
    }

    /**
     * Checks the status of any purchases the user has made.
     *
     * Subscriptions are queried when the device supports them, otherwise [skuType] is used.
     *
     * @param skuType can be "subs" or "inapp"
     */
    fun queryPurchaseHistory(skuType: String) {
        // When subscriptions are supported the query always asks for subs and skuType is ignored;
        // skuType is used only as the fallback.
        val queryToExecute = {
            if (isSubscriptionSupported()) {
                playStoreBillingClient.queryPurchaseHistoryAsync(
                    "subs",
                    this,
                )
            } else {
                playStoreBillingClient.queryPurchaseHistoryAsync(skuType, this)
            }
        }
        RetryPolicy.executeWhenReady(playStoreBillingClient, this) {
            queryToExecute()
        }
    }

    /**
     * Called when Play Billing returns the purchase history.
     *
     * @param responseCode response of the purchase history query.
     * @param purchasesList containing a list of purchases made by the user.
     */
    override fun onPurchaseHistoryResponse(
        responseCode: BillingResult,
        purchasesList: List<PurchaseHistoryRecord>?
    ) {
        Logger.debug(
            TAG,
            "onPurchaseHistoryResponse $responseCode--> $purchasesList"
        )
        // History records are not stored here; they only reach the listeners in BillingListeners.
        repository.notifyPurchaseHistoryResponse(responseCode, purchasesList)
    }

    /**
     * Query Google Play Billing for SKUs details.
     *
     * @param skuType: BillingClient SKU Type. E.g. subscriptions vs in-app items.
     * @param skuList: list of SKUs that need to be looked up.
     */
    fun querySkuDetailsAsync(
        skuType: String,
        skuList: List<String>
    ) {
        // The builder is created now but built inside the task, so a deferred run still uses this
        // SKU list and type.
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(skuType)
        Logger.debug(TAG, "querySkuDetailsAsync for $skuType")
        RetryPolicy.executeWhenReady(playStoreBillingClient, this) {
            Logger.debug(TAG, "querySkuDetailsAsync for $skuType")
            playStoreBillingClient.querySkuDetailsAsync(params.build(), this)
        }
    }

    /**
     * Query Google Play Billing for SKUs details and deliver them to [listener].
     */
    private fun querySkuDetailsAsync(
        skuType: String,
        skuList: List<String>,
        listener: SkuDetailsResponseListener
    ) {
        // Same as the public overload, but results go to the given listener instead of
        // onSkuDetailsResponse, so neither skuDetailsLiveData nor the repository sees them.
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(skuType)
        Logger.debug(TAG, "querySkuDetailsAsync for $skuType")
        RetryPolicy.executeWhenReady(playStoreBillingClient, this) {
            Logger.debug(TAG, "querySkuDetailsAsync for $skuType")
            playStoreBillingClient.querySkuDetailsAsync(params.build(), listener)
        }
    }

    /**
     * Called by the Billing Library with the result of a SKU details query.
     *
     * @param responseCode BillingResult
     * @param skuDetailsList List of SKU details if present.
     */
    override fun onSkuDetailsResponse(
        responseCode: BillingResult,
        skuDetailsList: List<SkuDetails>?
    ) {
        // A failed query only logs; control still falls through to the LiveData and repository
        // steps below.
        if (responseCode.responseCode != BillingResponseCode.OK) {
            Logger.error(TAG,
                "SkuDetails query failed with response: ${responseCode.responseCode} ${responseCode.debugMessage}",
            )
        } else {
            skuDetailsList?.forEach {
                Logger.debug(
                    TAG,
                    "SkuDetails query responded with success. item: ${it.freeTrialPeriod} ins=${it.introductoryPrice}"
                )
                Logger.debug(
                    TAG,
                    "SkuDetails query responded with success. item origin json: ${it.originalJson}"
                )
            }
        }
        // A null or empty list leaves the previous LiveData value in place, so hasPurchases keeps
        // reporting the last non-empty result.
        if (!skuDetailsList.isNullOrEmpty()) {
            skuDetailsLiveData.postValue(skuDetailsList)
        }
        // Listeners are notified of every response, including failures and empty lists.
        repository.notifySkuDetailsResponse(responseCode, skuDetailsList)
    }

    /**
     * Left empty; nothing in this class starts a consume.
     */
    override fun onConsumeResponse(
        billingResult: BillingResult,
        purchaseToken: String
    ) {
    }

    /**
     * Called by the Billing Library when new purchases are detected.
     *
     * @param billingResult BillingResult
     * @param purchases List of updated purchases if present.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        Log.d(TAG, "onPurchasesUpdated: ${billingResult.responseCode} ${billingResult.debugMessage}")
        // Only OK changes the stored purchase state; canceled, developer-error and already-owned
        // only log, and any other code matches no branch.
        when (billingResult.responseCode) {
            BillingResponseCode.OK -> {
                // A null list on OK is treated as no purchases, which processPurchaseSet records
                // as not purchased.
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list")
                    processPurchaseSet(emptySet())
                } else {
                    processPurchaseSet(purchases.toSet())
                }
            }

            BillingResponseCode.USER_CANCELED -> {
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase")
            }

            BillingResponseCode.DEVELOPER_ERROR -> {
                Log.e(TAG,
                    "onPurchasesUpdated: Developer error means that Google Play " +
                            "does not recognize the configuration. If you are just getting started, " +
                            "make sure you have configured the application correctly in the " +
                            "Google Play Console. The SKU product ID must match and the APK you " +
                            "are using must be signed with release keys."
                )
            }

            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item")
            }
        }
        // Runs for every response code after any purchase state is saved, so listeners see the
        // updated AppPrefs and PurchaseStore.
        repository.notifyPurchasesUpdated(billingResult, purchases)
    }

    /**
     * Stores the purchases and updates the purchased state.
     *
     * @param purchasesSet Set of non-consumable or active subscription purchases.
     */
    private fun processPurchaseSet(purchasesSet: Set<Purchase>) {
        // Each purchase overwrites the single stored token, JSON, SKU and time in AppPrefs, so
        // those end up holding whichever purchase was iterated last, while PurchaseStore receives
        // every purchase.
        if (purchasesSet.isNotEmpty()){
            for (purchase in purchasesSet){
                val token = purchase.purchaseToken
                AppPrefs.getInstance(App.application).setPurchaseToken(token)
                AppPrefs.getInstance(App.application).setPurchaseInfo(purchase.originalJson)
                AppPrefs.getInstance(App.application).setPurchasedSku(purchase.sku)
                AppPrefs.getInstance(App.application).setInstallTime(purchase.purchaseTime)
                PurchaseStore.addPurchase(purchase)
            }
            AppPrefs.getInstance(App.application).setPurchased(true)
            PurchaseStore.setPurchased(true)
            Logger.debug(TAG, "processPurchases->$purchasesSet")
        } else {
            // An empty set clears the purchased flag in both stores; the token, SKU and JSON saved
            // from earlier purchases stay as they were.
            AppPrefs.getInstance(App.application).setPurchased(false)
            PurchaseStore.setPurchased(false)
            Logger.debug(TAG, "processPurchases->$purchasesSet")
        }
    }

    /**
     * Called by the Billing Library when the connection to Google Play servers is disrupted.
     * Note that this is different from [onBillingSetupFinished].
     */
    override fun onBillingServiceDisconnected() {
        Logger.debug(TAG, "onBillingServiceDisconnected")
        // Reconnects with exponential backoff; once the retry limit is reached, further
        // disconnects are not retried until a successful setup resets the counter.
        RetryPolicy.retryConnection {
            connectToBillingService()
        }
    }

    /**
     * Called when the billing setup has finished.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Logger.info(TAG,
            "onBillingSetupFinished: $responseCode $debugMessage",
        )
        // A non-OK setup only logs, leaving reconnection to later executeWhenReady calls or
        // disconnect callbacks.
        if (responseCode == BillingResponseCode.OK) {
            // Reset before querying so that a later disconnect starts backoff again from the
            // shortest delay.
            RetryPolicy.resetRetryCount()
            // Both queries go through executeWhenReady, which runs them immediately because the
            // client is ready at this point.
            querySkuDetailsAsync("subs", SubscriptionSkus.getAllSkus())
            queryPurchases()
        }
    }

    private fun getSkuJson(sku: String): String? {
        return null
    }

    fun isPurchaseValid(purchase: Purchase): Boolean {
        return true
    }

    /**
     * Acknowledge a purchase.
     *
     * @param purchaseToken String token of purchase, this is app-specific token identifier
     *                      to be acknowledged.
     */
    fun acknowledgePurchase(purchaseToken: String) {
        Log.d(TAG, "acknowledgePurchase")

        val acknowledgePurchaseParams = AcknowledgePurchaseParams
            .newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()

        // The result is only logged by AcknowledgeListener; no stored state changes.
        playStoreBillingClient.acknowledgePurchase(acknowledgePurchaseParams, AcknowledgeListener)
    }

    /**
     * A single stateless object serves every acknowledgement.
     */
    private object AcknowledgeListener : AcknowledgePurchaseResponseListener {
        override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
            Log.d(TAG,
                "acknowledgePurchase: ${billingResult.responseCode} ${billingResult.debugMessage}",
            )
        }
    }

    /**
     * 利用 Handler 默认将任务 task 推至 MessageQueue 的特性实现延时任务
     */
    private object RetryPolicy {

        /** Maximum number of retries the client should do before failure. */
        private var maxRetries = 5

        /** Exponential backoff base multiplier. */
        private var baseDelayMillis = 500

        /** Retry count. A thread safe counter. */
        private var retryCount = AtomicInteger(1)

        /** Delay before a task is retried while the billing client is not ready. */
        private var retryDelayMillis = 2000L

        /** The handler needed to wait before a network connection is re-attempted. */
        private val handler = Handler(Looper.getMainLooper())

        /**
         * Backs off exponentially over a shared counter: counts 1 to 4 schedule the task after
         * 1000, 2000, 4000 and 8000 ms, and from count 5 onward the task is dropped.
         */
        fun retryConnection(task: () -> Unit) {
            Logger.debug(TAG, "connectionRetryPolicy")
            val count = retryCount.getAndIncrement()
            if (count < maxRetries) {
                // Example: count 3 gives 2^3 × 500 = 4000 ms.
                val delay = ((2f.pow(count.toFloat())) * baseDelayMillis).toLong()
                // Posted to the main looper, so the reconnect runs on the main thread.
                handler.postDelayed(
                    task,
                    delay,
                )
            }
        }

        fun resetRetryCount() {
            // Back to 1, not 0, so the first retry after a reset waits 1000 ms.
            retryCount.set(1)
        }

        /**
         * When the client is not ready, the task runs after retryDelayMillis whether or not the
         * connection has finished by then; there is no second readiness check.
         */
        fun executeWhenReady(
            billingClient: BillingClient,
            listener: BillingManager,
            task: () -> Unit,
        ) {
            if (!billingClient.isReady) {
                Logger.debug(TAG, "taskExecutionRetryPolicy billing not ready")
                // Passing the manager as listener routes the outcome to onBillingSetupFinished or
                // onBillingServiceDisconnected.
                billingClient.startConnection(listener)
                handler.postDelayed(
                    task,
                    retryDelayMillis,
                )
            } else {
                // Runs synchronously on the caller's thread.
                task.invoke()
            }
        }
    }

    /**
     * True only when the LiveData holds a non-empty SKU details list; a null value or an empty
     * list gives false.
     */
    fun hasPurchases(): Boolean {
        return skuDetailsLiveData.value?.isEmpty() == false
    }

    /**
     * Singleton of [BillingManager]
     */
    companion object {
        private const val TAG = "BillingManager"

        /**
         * Volatile so that the double-checked locking in getInstance publishes a fully built
         * instance to other threads.
         */
        @Volatile
        private var instance: BillingManager? = null

        /**
         * Reading this before ON_CREATE or setBillingClient throws, because the property is
         * lateinit.
         */
        @JvmStatic
        fun getBillingClient(manager: BillingManager): BillingClient = manager.playStoreBillingClient

        /**
         * A client set before ON_CREATE is kept, because startConnection builds a client only when
         * none is initialized.
         */
        @JvmStatic
        fun setBillingClient(manager: BillingManager, client: BillingClient) {
            manager.playStoreBillingClient = client
        }

        fun getInstance(application: Application): BillingManager {
            // The second null check inside the lock stops two threads from each creating a
            // manager; the application passed on later calls is ignored.
            return instance ?: synchronized(this) {
                instance ?: BillingManager(application).also {
                    instance = it
                }
            }
        }
    }
}

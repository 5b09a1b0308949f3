/*
 * A static front for AdCallbackManager.getInstance(). register and unregister handle interstitial
 * listeners, and registerResult and unregisterResult handle native and result listeners; each pair
 * maps to its own add and remove call.
 */
package org.o.r.g.event

import org.valmedex.nativead.AdCallbackManager

/**
 * Ad events for screens. AdCallbackManager holds the listeners (weakly) and sends the events the
 * loaders report; a listener registers here and unregisters when it goes.
 */
object EventBus {
    /**
     * Native and result ads: loaded, failed with an error code, clicked. from is the placement key.
     */
    interface ResultAdListener {
        fun onSuccess(from: String?)

        fun onFailure(from: String?, code: String?)

        fun onClick(from: String?)
    }

    /**
     * Interstitials: closed, loaded, shown.
     */
    interface InterstitialAdListener {
        fun onInterstitialClosed(from: String?)

        fun onInterstitialLoaded(from: String?)

        fun onInterstitialShown(from: String?)
    }

    @JvmStatic
    fun register(listener: InterstitialAdListener) = AdCallbackManager.getInstance().addInterstitialCallback(listener)

    @JvmStatic
    fun unregister(listener: InterstitialAdListener) = AdCallbackManager.getInstance().removeInterstitialCallback(listener)

    @JvmStatic
    fun registerResult(listener: ResultAdListener) = AdCallbackManager.getInstance().addCallback(listener)

    @JvmStatic
    fun unregisterResult(listener: ResultAdListener) = AdCallbackManager.getInstance().removeCallback(listener)
}

/*
 * Binding starts in the constructor, so getInstance both creates the manager and binds it. Until
 * onServiceConnected stores the service, startVpn parks its bundle in pendingProfile. The
 * connection callback then sends that bundle, registers the manager with the service and fans a
 * first stateChanged out. Listeners sit in a list guarded by its own monitor and are called from a
 * copy.
 */
package org.o.r.g.vpn

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import org.strongswan.android.logic.VpnStateService

/**
 * The app's one link to the VPN engine. It binds VpnStateService once, hands it the profile bundle
 * (VpnStateService starts CharonVpnService with it) and passes each state change on to the
 * registered listeners. Until the service is bound the state reads DISABLED, and a profile sent
 * meanwhile waits for the binding.
 */
class VpnServiceManager private constructor(private val context: Context) : VpnStateService.VpnStateListener {
    private var service: VpnStateService? = null
    private var pendingProfile: Bundle? = null
    private val listeners = ArrayList<VpnStateService.VpnStateListener>()

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A binder of another type returns early, leaving the manager unbound and any pending
            // profile still waiting.
            val bound = (binder as? VpnStateService.LocalBinder)?.service ?: return
            service = bound
            bound.registerListener(this@VpnServiceManager)
            // The parked profile is sent once and then dropped, so a later rebind does not connect
            // it again.
            pendingProfile?.let { bound.connect(it) }
            pendingProfile = null
            // Listeners that read DISABLED before binding learn the service's real state now.
            stateChanged()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // The binding itself stays, so state reads DISABLED until the system reconnects and
            // onServiceConnected runs again.
            service = null
        }
    }

    init {
        context.bindService(Intent(context, VpnStateService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    val state: VpnStateService.State
        get() = service?.state ?: VpnStateService.State.DISABLED

    val errorState: VpnStateService.ErrorState
        get() = service?.errorState ?: VpnStateService.ErrorState.NO_ERROR

    val isConnected: Boolean
        get() = state == VpnStateService.State.CONNECTED

    fun startVpn(profile: Bundle) {
        val bound = service
        // Only the latest bundle waits: a second call before binding replaces the first.
        if (bound == null) {
            pendingProfile = profile
        } else {
            bound.connect(profile)
        }
    }

    fun disconnect() {
        // Clearing it stops a connect that is still waiting for the binding from happening later.
        pendingProfile = null
        service?.disconnect()
    }

    fun registerListener(listener: VpnStateService.VpnStateListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    fun removeListener(listener: VpnStateService.VpnStateListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    override fun stateChanged() {
        // Iterating a copy taken under the lock lets a listener register or remove itself inside
        // stateChanged.
        synchronized(listeners) { ArrayList(listeners) }.forEach { it.stateChanged() }
    }

    companion object {
        private var instance: VpnServiceManager? = null

        /**
         * Follows the application context, so one instance serves every screen.
         */
        @Synchronized
        fun getInstance(context: Context): VpnServiceManager {
            val app = context.applicationContext ?: context
            // A different application context, such as a new Application in a later test, builds
            // and binds a fresh manager in place of the stored one.
            return instance?.takeIf { it.context == app } ?: VpnServiceManager(app).also { instance = it }
        }
    }
}

/*
 * Simulates a VPN connection in memory: each state change is stored under the instance lock, then
 * posts a main-looper task that notifies a copy of the listeners.
 */
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for strongSwan's VPN state service, bound through LocalBinder.getService(). It keeps the
 * connection state and error and tells registered listeners of each change on the main looper.
 * connect(profile) goes CONNECTING, then a second later CONNECTED, or, for a profile without a
 * gateway, DISABLED with ErrorState.LOOKUP_FAILED; disconnect() goes DISABLED.
 */
public class VpnStateService extends Service {
    private static final long CONNECT_DELAY_MS = 1000L;

    private final IBinder binder = new LocalBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<VpnStateListener> listeners = new ArrayList<>();
    private State state = State.DISABLED;
    private ErrorState errorState = ErrorState.NO_ERROR;
    private Runnable pendingConnect;

    public enum State {
        DISABLED,
        FEATCH_CONFIG,
        CONNECTING,
        CONNECTED
    }

    public enum ErrorState {
        NO_ERROR,
        LOOKUP_FAILED
    }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacks(pendingConnect);
        super.onDestroy();
    }

    public synchronized void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public synchronized State getState() {
        return state;
    }

    public synchronized ErrorState getErrorState() {
        return errorState;
    }

    /**
     * Connects with the profile as the app bundles it ("gateway", "name", "username", ...).
     */
    public void connect(Bundle profile) {
        // Cancels an earlier pending outcome, so repeated connects report only the latest result.
        mainHandler.removeCallbacks(pendingConnect);
        startService(new Intent(this, CharonVpnService.class).putExtras(profile));
        setState(State.CONNECTING, ErrorState.NO_ERROR);
        // No lookup happens: only an empty or missing gateway string leads to LOOKUP_FAILED,
        // reported after the fixed one-second delay.
        final boolean reachable = !TextUtils.isEmpty(profile.getString("gateway"));
        pendingConnect = new Runnable() {
            @Override
            public void run() {
                if (reachable) {
                    setState(State.CONNECTED, ErrorState.NO_ERROR);
                } else {
                    stopService(new Intent(VpnStateService.this, CharonVpnService.class));
                    setState(State.DISABLED, ErrorState.LOOKUP_FAILED);
                }
            }
        };
        mainHandler.postDelayed(pendingConnect, CONNECT_DELAY_MS);
    }

    public void disconnect() {
        mainHandler.removeCallbacks(pendingConnect);
        stopService(new Intent(this, CharonVpnService.class));
        setState(State.DISABLED, ErrorState.NO_ERROR);
    }

    private void setState(State newState, ErrorState newError) {
        synchronized (this) {
            state = newState;
            errorState = newError;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<VpnStateListener> current;
                synchronized (VpnStateService.this) {
                    current = new ArrayList<>(listeners);
                }
                for (VpnStateListener listener : current) {
                    listener.stateChanged();
                }
            }
        });
    }
}


/*
 * ViewModel that ties the shared BillingManager to a screen's lifetime. The constructor opens the
 * manager's data source connections and keeps its SKU-details LiveData for observers, and
 * onCleared closes the connections.
 */
package com.cc.vpn.billing;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import kotlin.jvm.internal.Intrinsics;
import org.o.r.g.log.Logger;

public final class BillingViewModel extends AndroidViewModel {
    @NotNull
    private final BillingManager billingManager;
    @NotNull
    private final LiveData<List<SkuDetails>> skuDetailsLiveData;

    public BillingViewModel(@NotNull Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        // The manager comes from its companion for this application, so several view models may
        // share it; each start here is matched by an end in onCleared.
        billingManager = BillingManager.Companion.getInstance(application);
        Logger.debug("BillingViewMode", "init: " + this);
        billingManager.startDataSourceConnections();
        skuDetailsLiveData = billingManager.getSkuDetailsLiveData();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        Logger.debug("BillingViewMode", "onCleared: " + this);
        // Closes the connections opened in the constructor once this view model is discarded.
        this.billingManager.endDataSourceConnections();
    }

    @NotNull
    public final BillingManager getBillingManager() {
        return this.billingManager;
    }

    @NotNull
    public final LiveData<List<SkuDetails>> getSkuDetails() {
        return this.skuDetailsLiveData;
    }
}

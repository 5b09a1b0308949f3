/*
 * Keeps a per-package yes or no for the VPN. The set is loaded once when the view model is made,
 * and isDisabled reads it. Each add or remove changes the set and starts a background save.
 */
package org.o.r.g.viewmodel;

import androidx.lifecycle.ViewModel;

import com.cc.vpn.entry.keep.DisAllowApps;

/**
 * The apps kept out of the VPN, read once from DisAllowApps; each change is saved at once, so
 * HomeViewModel finds it in the next profile.
 */
public class VpnViewModel extends ViewModel {

    private final DisAllowApps disAllowApps = DisAllowApps.load();

    public boolean isDisabled(String pkg) {
        return disAllowApps.contains(pkg);
    }

    public void addDisabledPackage(String pkg) {
        disAllowApps.add(pkg);
        disAllowApps.saveAsync();
    }

    public void removeDisabledPackage(String pkg) {
        disAllowApps.remove(pkg);
        disAllowApps.saveAsync();
    }
}

/*
 * Keeps a duplicate-free list of package names that is read from a JSON string in AppPrefs and
 * written back to it. load turns the stored string into an instance, falling back to an empty one.
 * add, remove and contains lock on the instance. saveAsync takes the same lock on a new thread,
 * drops packages the PackageManager no longer knows, then serializes and stores the object, so
 * edits made before it is called are included.
 */
package com.cc.vpn.entry.keep;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.Keep;

import com.cc.vpn.App;

import java.util.ArrayList;
import java.util.List;

import org.o.r.g.json.GsonParser;
import org.o.r.g.prefs.AppPrefs;
import org.o.r.g.log.Logger;

public class DisAllowApps {

    /**
     * Set during class initialization, so App must already have its application before this class
     * is first used.
     */
    private static PackageManager packageManager = App.Companion.getApplication().getPackageManager();

    /**
     * Keep stops code shrinking from removing or renaming this field.
     */
    @Keep
    public ArrayList<String> disAllowApps = new ArrayList<>();


    public static DisAllowApps load() {
        String source = AppPrefs.Companion.getInstance(App.Companion.getApplication()).getDisAllowApps();
        DisAllowApps disAllowApps = new GsonParser().fromJson(source, DisAllowApps.class);
        // A null parse result becomes an empty instance, so callers always get a usable list.
        if (disAllowApps == null) {
            return new DisAllowApps();
        } else {
            return disAllowApps;
        }
    }

    public synchronized void add(String pkg) {
        // Adding "a" twice leaves one entry.
        if (!disAllowApps.contains(pkg)) {
            disAllowApps.add(pkg);
        }
    }

    protected boolean isInstalled(String pkg) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationInfo != null;
    }

    public synchronized boolean contains(String pkg) {
        return disAllowApps.contains(pkg);
    }

    public synchronized void remove(String pkg) {
        if (disAllowApps.contains(pkg)) {
            disAllowApps.remove(pkg);
        }
    }

    public void saveAsync() {
        new Thread() {
            @Override
            public void run() {
                // Holds the list against add and remove on the UI thread and against other saves.
                synchronized (DisAllowApps.this) {
                    // Drop packages that are no longer installed, then persist the list.
                    List<String> cleanApps = new ArrayList<>();
                    // Uninstalled packages are gathered first and removed in a second loop,
                    // because removing from an ArrayList inside a for-each over it throws
                    // ConcurrentModificationException.
                    for (String pkg : disAllowApps) {
                        if (!isInstalled(pkg)) {
                            cleanApps.add(pkg);
                        }
                    }
                    for (String pkg : cleanApps) {
                        disAllowApps.remove(pkg);
                    }
                    AppPrefs appPrefs = AppPrefs.Companion.getInstance(App.Companion.getApplication());
                    // Serialized after pruning, so the stored JSON holds only installed packages.
                    String json = new GsonParser().toJson(DisAllowApps.this);
                    Logger.debug("mingyu", "restore : " + json);
                    appPrefs.setDisAllowApps(json);
                }
            }
        }.start();
    }
}

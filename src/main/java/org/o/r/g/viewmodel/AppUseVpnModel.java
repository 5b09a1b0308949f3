/*
 * Scans the launcher activities on a background thread, builds AppInfo entries with label, icon
 * and system flag, and posts the list through appList once the scan ends. The volatile loading
 * flag is shared between stopLoading on the caller's thread and the scan loop, which checks it
 * before each entry.
 */
package org.o.r.g.viewmodel;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cc.vpn.entry.keep.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the apps that have a launcher entry. The scan runs on its own thread and posts the whole
 * list once done; stopLoading drops a scan still running.
 */
public class AppUseVpnModel extends AndroidViewModel {

    @NotNull
    private final MutableLiveData<List<AppInfo>> appList = new MutableLiveData<>();

    private volatile boolean loading;

    public AppUseVpnModel(@NotNull Application application) {
        super(application);
    }

    @NotNull
    public LiveData<List<AppInfo>> getAppList() {
        return appList;
    }

    /**
     * An app with several launcher entries is listed once (AppInfo equals by package name).
     */
    public void loadAppList() {
        // Each call starts a new thread. Scans running at the same time share this flag, so
        // stopLoading stops all of them.
        loading = true;
        new Thread() {
            @Override
            public void run() {
                PackageManager pm = getApplication().getPackageManager();
                Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
                List<AppInfo> apps = new ArrayList<>();
                for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                    // A stopped scan returns without posting, so observers keep the previous list.
                    if (!loading) {
                        return;
                    }
                    ApplicationInfo app = info.activityInfo.applicationInfo;
                    AppInfo appInfo = new AppInfo(info.activityInfo.name, app.packageName,
                            info.loadLabel(pm).toString(), info.loadIcon(pm),
                            (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0, false);
                    // The first launcher entry of a package is kept, and later entries of the same
                    // package are skipped.
                    if (!apps.contains(appInfo)) {
                        apps.add(appInfo);
                    }
                }
                loading = false;
                // postValue is used because this runs off the main thread; observers get the list
                // on the main thread.
                appList.postValue(apps);
            }
        }.start();
    }

    /**
     * Has no effect once the list has been posted.
     */
    public void stopLoading() {
        loading = false;
    }
}

/*
 * Opens store links in the Play Store app or a browser, reads this app's version from its package
 * info, lists packages that can view a fixed file URI, and shares the store link as plain text.
 * The store link is built once at class initialization from
 * App.Companion.getApplication().getPackageName(). That application must therefore be non-null
 * before any member of this class is first used, or initialization fails.
 */
package org.o.r.g.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cc.vpn.App;
import com.cc.vpn.AppKt;
import com.cc.vpn.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.o.r.g.log.Logger;

/**
 * Helpers for store links, own version info and sharing. They rely on
 * App.Companion.getApplication().
 */
public final class StoreUtils {

    // Find support url for Play Store.
    @NotNull
    private static String supportUrl = "https://support.google.com/googleplay/topic/1689236?ref_topic=3364264";

    /**
     * Computed once when the class loads and never changed afterwards.
     */
    @NotNull
    private static final String playStoreUrl = "https://play.google.com/store/apps/details?id=" + App.Companion.getApplication().getPackageName();

    public static final void openInStore(@NotNull Context context, @NotNull String url) {
        // The Play Store app is checked first because the intent below is limited to that package
        // and would find no activity without it.
        boolean isVendingPackageInstalled = isPackageInstalled(context, "com.android.vending");

        if (isVendingPackageInstalled) {
            String packageName = "com.android.vending";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(packageName);
            try {
                // Any exception from starting the store activity, such as no matching activity,
                // falls back to opening the same URL in the browser.
                context.startActivity(intent);
            } catch (Exception e) {
                // fallback to browser.
                e.printStackTrace();
                openInBrowser(context, url);
            }

        } else {
            openInBrowser(context, url);
        }

    }

    /**
     * Returns null when the application or its package manager is missing or the lookup throws.
     * The version getters turn that null into -1 and an empty string.
     */
    private static final PackageInfo getOwnPackageInfo() {
        PackageInfo pInfo = null;
        try {
            PackageManager manager;
            Application application = App.Companion.getApplication();
            if (application != null) {
                manager = application.getPackageManager();
                if (manager != null) {
                    Application application1 = App.Companion.getApplication();
                    pInfo = manager.getPackageInfo(application1 != null ? application1.getPackageName() : null, PackageManager.GET_CONFIGURATIONS);
                }
            }
        } catch (Exception e) {
            // no package info: callers fall back to defaults
        }
        return pInfo;
    }

    @NotNull
    public static final List<String>getViewerPackages(){
        List<String>viewers = new ArrayList<>();
        Uri uri = Uri.parse("file:///haha/haha.torrent");

        // The fixed file URI together with the BROWSABLE category decides which activities match,
        // and only their package names are kept.
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        i.addCategory(Intent.CATEGORY_BROWSABLE);
        PackageManager packageManager = App.Companion.getApplication().getPackageManager();
        List<ResolveInfo> ris = packageManager.queryIntentActivities(i, 0);
        if (ris != null && ris.size() > 0) {
            String pkg;
            for (ResolveInfo ri : ris) {
                pkg = ri.activityInfo.applicationInfo.packageName;
                // Duplicates are skipped, so a package with several matching activities appears
                // once, in query order. A null or empty query result gives an empty list.
                if (!viewers.contains(pkg)) {
                    viewers.add(pkg);
                }
                Logger.log("xxxxxxxx", pkg);
            }
        }
        return viewers;
    }

    public static final int getVersionCode() {
        PackageInfo packageInfo = getOwnPackageInfo();
        if (packageInfo == null) {
            return -1;
        }
        return packageInfo.versionCode;
    }

    @NotNull
    public static final String getVersionName() {
        PackageInfo packageInfo = getOwnPackageInfo();
        if (packageInfo == null) {
            return "";
        }
        return packageInfo.versionName;
    }

    @NotNull
    public static final String getSupportUrl() {
        return supportUrl;
    }

    @NotNull
    public static final String getPlayStoreUrl() {
        return playStoreUrl;
    }

    public static final boolean isPackageInstalled(@NotNull Context context, @NotNull String pkg) {
        PackageInfo packageInfo = null;
        try {
            // For a package that is not installed, NameNotFoundException leaves packageInfo null,
            // so the method returns false.
            packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * open the given url inside of the web browser.
     *
     * @param context context
     * @param url     url
     */
    public static final void openInBrowser(@NotNull Context context, @NotNull String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // FLAG_ACTIVITY_NEW_TASK lets the browser start from a non-Activity context. Any
            // failure to start is printed and otherwise ignored.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void shareApp(@NotNull Activity context) {
        Intent stringIntent = new Intent();
        stringIntent.setAction(Intent.ACTION_SEND);
        stringIntent.putExtra(Intent.EXTRA_TEXT, playStoreUrl);
        stringIntent.setType("text/plain");
        // The chooser is titled with the share_title string, and the shared text is the store link
        // built at class load.
        context.startActivity(Intent.createChooser(stringIntent, AppKt.getAppResources().getString(R.string.share_title)));
    }
}

/*
 * A list item holding one nullable AppInfo, which stays null until setAppInfo is called.
 */
package org.o.r.g.item;

import androidx.annotation.Nullable;

import com.cc.vpn.entry.keep.AppInfo;

import org.o.r.g.recycler.ListItem;

/**
 * A row of the app list: one installed app, bound by AppItemHolder.
 */
public class AppListItem implements ListItem {

    @Nullable
    private AppInfo appInfo;

    @Nullable
    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(@Nullable AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}

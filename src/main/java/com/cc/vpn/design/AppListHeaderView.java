/*
 * Inflates a header layout into this RelativeLayout and sets its title text and main switch
 * through a lazily built id-to-view cache. It also holds a popup menu and a menu-item click
 * listener, which this class only stores and returns; nothing here shows the menu or calls the
 * listener. getPopupMenu throws until setPopupMenu has stored a menu, so callers must set one
 * first. Each constructor inflates the layout and then calls initViews, which does nothing.
 */
package com.cc.vpn.design;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.cc.vpn.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Header view for the app list showing title and control switch.
 */
public final class AppListHeaderView extends RelativeLayout {
    
    /**
     * Public and not set by any constructor, so it stays null until setPopupMenu or a direct write
     * assigns it.
     */
    @NotNull
    public PopupMenu popupMenu;
    
    @Nullable
    private PopupMenu.OnMenuItemClickListener menuListener;
    private HashMap viewCache;

    public AppListHeaderView(@Nullable Context context) {
        super(context);
        // attachToRoot is true, so the layout's views become children of this view, and
        // findViewById on this view can find main_switch and all_apps.
        LayoutInflater.from(getContext()).inflate(R.layout.al_item_applist_header, this, true);
        initViews();
    }

    /**
     * Updates the main switch checked state.
     */
    public final void setMainSwitchChecked(boolean isChecked) {
        SwitchCompat switchView = (SwitchCompat) findViewCached(R.id.main_switch);
        // Throws at once if the inflated layout has no view with this id, instead of failing later
        // on setChecked.
        Intrinsics.checkNotNullExpressionValue(switchView, "main_switch");
        switchView.setChecked(isChecked);
    }

    public AppListHeaderView(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.al_item_applist_header, this, true);
        initViews();
    }

    public AppListHeaderView(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.al_item_applist_header, this, true);
        initViews();
    }
    
    @Nullable
    public final PopupMenu.OnMenuItemClickListener getMenuListener() {
        return menuListener;
    }
    
    @NotNull
    public final PopupMenu getPopupMenu() {
        PopupMenu _popupMenu = popupMenu;
        if (_popupMenu == null) {
            // This throws, so the return below only runs when a menu has been stored.
            Intrinsics.throwUninitializedPropertyAccessException("popupMenu");
        }
        return _popupMenu;
    }
    
    public final void setMenuListener(@Nullable PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        menuListener = onMenuItemClickListener;
    }
    
    /**
     * Unlike setMenuListener, this passes the listener to Intrinsics.checkNotNullParameter before storing it.
     */
    public final void setOnMenuClickListener(@NotNull PopupMenu.OnMenuItemClickListener onMenuItemClickListener) {
        Intrinsics.checkNotNullParameter(onMenuItemClickListener, "listener");
        menuListener = onMenuItemClickListener;
    }
    
    public final void setPopupMenu(@NotNull PopupMenu popupMenu) {
        Intrinsics.checkNotNullParameter(popupMenu, "<set-?>");
        this.popupMenu = popupMenu;
    }
    
    public final void setTitle(int resId) {
        TextView textView = (TextView) findViewCached(R.id.all_apps);
        Intrinsics.checkNotNullExpressionValue(textView, "all_apps");
        // The id is resolved to its string before it is set, so an id that is not a string
        // resource throws here.
        textView.setText(getResources().getString(resId));
    }

    private final void initViews() {
        
    }

    public void clearViewCache() {
        // Keeps the map and only empties it, so the next lookup refills it from findViewById.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * On a miss it calls findViewById and stores the result; a later call with the same id returns
     * the stored view without searching again. A null result is stored too, but get returns null
     * for it, so that id is searched again on every call.
     */
    public View findViewCached(int i) {
        HashMap cache = this.viewCache;
        if (cache == null) {
            cache = new HashMap();
            this.viewCache = cache;
        }
        View view = (View) cache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            cache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}

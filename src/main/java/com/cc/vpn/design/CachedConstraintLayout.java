/*
 * ConstraintLayout with an empty initViews hook called by each constructor and an id-to-view cache
 * that findViewCached fills on demand and clearViewCache empties.
 */
package com.cc.vpn.design;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class CachedConstraintLayout extends ConstraintLayout {
    
    private HashMap viewCache;

    public CachedConstraintLayout(@Nullable Context context) {
        super(context);
        initViews();
    }

    public CachedConstraintLayout(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CachedConstraintLayout(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {

    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public View findViewCached(int i) {
        HashMap hashMap = this.viewCache;
        if (hashMap == null) {
            // The new map goes straight into the field, and the lines below read the field, not
            // the local copy.
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        // A miss, or a stored null, falls through to findViewById, and the result is put back
        // under the same Integer key.
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}

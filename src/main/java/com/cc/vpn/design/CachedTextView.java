/*
 * TextView subclass whose constructors funnel into the three-argument one, using a bit mask to
 * choose which optional arguments fall back to defaults. It carries the same lazily created
 * id-to-view cache as the other views here.
 */
package com.cc.vpn.design;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

import kotlin.jvm.JvmOverloads;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CachedTextView extends AppCompatTextView {

    private HashMap viewCache;

    // Default-argument bridge: bit 2 drops the attribute set, bit 4 the style attribute
    public CachedTextView(Context context, AttributeSet set, int i, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : set, (mask & 4) != 0 ? 0 : i);
    }

    @JvmOverloads
    public CachedTextView(@NotNull Context context, @Nullable AttributeSet set, int i) {
        super(context, set, i);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    @JvmOverloads
    public CachedTextView(@NotNull Context context) {
        // Mask 6 sets bits 2 and 4, so the bridge replaces both the attribute set and the style
        // with null and 0.
        this(context, null, 0, 6, null);
    }

    @JvmOverloads
    public CachedTextView(@NotNull Context context, @Nullable AttributeSet set) {
        // Mask 4 sets only bit 4, so the given attribute set is kept and the style attribute
        // becomes 0.
        this(context, set, 0, 4, null);
    }

    public void clearViewCache() {
        HashMap hashMap = viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * A TextView has no children, so findViewById can only return this view itself when the id
     * matches, or null otherwise; a stored null is searched for again on the next call.
     */
    public View findViewCached(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}

/*
 * Wraps a list of AdId entries that Gson maps under the key ids, with data-class style copy,
 * equality and hashing based only on that list. The list reference is stored as given, not copied,
 * so callers that pass a shared list, as AdInfo does, see later changes to it.
 */
package org.o.r.g.ads2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AdUnit {
    @Expose
    @SerializedName("ids")
    @NotNull
    private List<AdId> ids;

    public AdUnit(@NotNull List<AdId> list) {
        Intrinsics.checkNotNullParameter(list, "ids");
        this.ids = list;
    }

    @NotNull
    public final List<AdId> getIds() {
        return this.ids;
    }

    public final void setIds(@NotNull List<AdId> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        this.ids = list;
    }

    /**
     * Bit 1 of mask replaces the list argument with a new empty ArrayList. The no-argument
     * constructor below passes mask 1, so each object it builds starts with its own empty list.
     */
    public AdUnit(List list, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new ArrayList() : list);
    }

    public AdUnit() {
        this((List) null, 1, (DefaultConstructorMarker) null);
    }

    /**
     * Bit 1 of mask reuses the source's own list object, so the copy and the source end up sharing
     * one list.
     */
    public static AdUnit copyWithDefaults$default(AdUnit adUnit, List<AdId> list, int mask, Object marker) {
        if ((mask & 1) != 0) {
            list = adUnit.ids;
        }
        return adUnit.copy(list);
    }

    @NotNull
    public final List<AdId> component1() {
        return this.ids;
    }

    @NotNull
    public final AdUnit copy(@NotNull List<AdId> list) {
        Intrinsics.checkNotNullParameter(list, "ids");
        return new AdUnit(list);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this != obj) {
            if ((obj instanceof AdUnit) && Intrinsics.areEqual(this.ids, ((AdUnit) obj).ids)) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        List<AdId> list = this.ids;
        if (list != null) {
            return list.hashCode();
        }
        return 0;
    }

    @Override
    @NotNull
    public String toString() {
        return "AdUnit(ids=" + this.ids + ")";
    }
}

/*
 * Holds one ad unit id string paired with an integer priority, shaped like a Kotlin data class so
 * Gson can read and write it under the JSON keys id and priority. The accessors, copy and
 * component methods all read the same two fields, and equals and hashCode depend on exactly those
 * two values.
 */
package org.o.r.g.ads2;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.jvm.internal.Intrinsics;

public final class AdId {
    @Expose
    @SerializedName("id")
    @NotNull
    private String adId;
    @Expose
    @SerializedName("priority")
    private int priority;

    public AdId(@NotNull String id, int priority) {
        Intrinsics.checkNotNullParameter(id, "id");
        this.adId = id;
        this.priority = priority;
    }

    @NotNull
    public final String getAdId() {
        return this.adId;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setAdId(@NotNull String id) {
        Intrinsics.checkNotNullParameter(id, "<set-?>");
        this.adId = id;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Fills in the arguments the caller left out: bit 1 of mask takes the id from source and bit 2
     * takes the priority, so mask 2 with id "x" gives AdId("x", source's priority); marker is not
     * read.
     */
    public static AdId copyWithDefaults$default(AdId source, String id, int priority, int mask, Object marker) {
        if ((mask & 1) != 0) {
            id = source.adId;
        }
        if ((mask & 2) != 0) {
            priority = source.priority;
        }
        return source.copy(id, priority);
    }

    @NotNull
    public final String component1() {
        return this.adId;
    }

    public final int component2() {
        return this.priority;
    }

    @NotNull
    public final AdId copy(@NotNull String id, int priority) {
        Intrinsics.checkNotNullParameter(id, "id");
        return new AdId(id, priority);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this != obj) {
            if (obj instanceof AdId) {
                AdId other = (AdId) obj;
                if (Intrinsics.areEqual(this.adId, other.adId)) {
                    if (this.priority == other.priority) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String id = this.adId;
        // Folds the id hash and the priority together, so an id hashing to 10 with priority 2
        // gives 312; objects that are equal in both fields therefore hash alike.
        return ((id != null ? id.hashCode() : 0) * 31) + this.priority;
    }

    @Override
    @NotNull
    public String toString() {
        return "AdId(id=" + this.adId + ", priority=" + this.priority + ")";
    }
}

/*
 * Base for a cached ad. It records the ad's key and a creation time taken from
 * SystemClock.elapsedRealtime, and reports the ad as expired 30 minutes after that time.
 * Subclasses supply refresh. Companion exposes the shared interval constants through getters.
 */
package org.valmedex.nativead;

import android.os.SystemClock;

import org.jetbrains.annotations.NotNull;

public abstract class AdInfo {
    @NotNull
    private String adKey;
    private long createTime;
    public static final AdInfo.Companion Companion = new AdInfo.Companion();
    /**
     * 60 × 1000 = 60,000 ms, one minute. In this class it is only read through
     * Companion.getMinIntervalMs.
     */
    private static long minIntervalMs = 60L * 1000L;
    private static long maxAgeMs = 30L * 60L * 1000L;

    @NotNull
    public final String getAdKey() {
        return this.adKey;
    }

    public final void setAdKey(@NotNull String adKey) {
        this.adKey = adKey;
    }

    public final long getCreateTime() {
        return this.createTime;
    }

    public final void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public final boolean isExpired() {
        // elapsedRealtime counts milliseconds since boot, including deep sleep, so changes to the
        // wall clock do not move expiry. For example, created at 1,000,000 the ad is expired from
        // 2,800,000 onward (1,000,000 + 1,800,000).
        return SystemClock.elapsedRealtime() - this.createTime >= maxAgeMs;
    }

    public abstract void refresh();

    @Override
    @NotNull
    public String toString() {
        return "AdInfo{adKey=" + this.adKey + ", lastCreateTime=" + this.createTime + '}';
    }

    public AdInfo(@NotNull String adKey) {
        super();
        this.adKey = adKey;
        this.createTime = SystemClock.elapsedRealtime();
    }

    public static final class Companion {
        public final long getMinIntervalMs() {
            return minIntervalMs;
        }

        public final long getMaxAgeMs() {
            return maxAgeMs;
        }

        private Companion() {
        }
    }
}

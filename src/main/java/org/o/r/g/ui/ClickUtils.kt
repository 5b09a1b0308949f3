/*
 * Keeps one timestamp for the whole process, so every checked click in the app shares the same
 * window.
 */
package org.o.r.g.ui

import android.os.SystemClock

/**
 * Debounce for clicks: a click within MIN_INTERVAL of the one before counts as fast.
 */
object ClickUtils {
    private const val MIN_INTERVAL = 500L
    /**
     * Starting at -500 means the first click is never fast: at now = 200, 200 - (-500) = 700,
     * which is at least 500.
     */
    private var lastClickTime = -MIN_INTERVAL

    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fast = now - lastClickTime < MIN_INTERVAL
        lastClickTime = now
        return fast
    }
}

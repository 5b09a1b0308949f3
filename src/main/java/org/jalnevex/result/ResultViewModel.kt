/*
 * The tick runnable and startTime are the shared state. load restarts the clock and ticks at once;
 * each tick then posts itself again until release removes it.
 */
package org.jalnevex.result

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Ticks once a second on the main looper with the milliseconds passed since load(), for the
 * result page's formatTime. release() stops the ticks; ResultFragment calls the same pair start
 * and stop, and reads timer as getTimeLiveData().
 */
class ResultViewModel : ViewModel() {
    private val handler = Handler(Looper.getMainLooper())
    private val time = MutableLiveData<Long>()
    private var startTime = 0L

    val timer: LiveData<Long>
        get() = time

    private val tick = object : Runnable {
        override fun run() {
            time.value = SystemClock.elapsedRealtime() - startTime
            handler.postDelayed(this, 1000)
        }
    }

    fun load() {
        // Removing any pending tick first means repeated loads keep a single chain of ticks.
        handler.removeCallbacks(tick)
        startTime = SystemClock.elapsedRealtime()
        // This runs synchronously, so the first value, about 0, is set before load returns;
        // setting LiveData.value requires the main thread.
        tick.run()
    }

    fun release() {
        handler.removeCallbacks(tick)
    }

    fun start() = load()

    fun stop() = release()

    fun getTimeLiveData(): LiveData<Long> = timer
}

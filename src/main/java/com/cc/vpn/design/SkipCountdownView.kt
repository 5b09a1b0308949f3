/*
 * A text view that counts down the seconds before an ad may be skipped. startCountdown clears the
 * click listener and runs a CountDownTimer whose ticks write the remaining seconds. When the timer
 * finishes it sets canSkip, shows the skip text, installs the listener last passed to
 * setEnableClickListener and then calls onFinished. Calling cancelTimer before then stops the
 * timer, so none of those finish steps happen.
 */
package com.cc.vpn.design

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.cc.goo.R

class SkipCountdownView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var timer: CountDownTimer? = null
    private var clickListener: OnClickListener? = null
    var canSkip: Boolean = false


    init {
        // The no-op listener makes the view clickable while doing nothing on click.
        setOnClickListener(DefaultClickListener)
    }

    private object DefaultClickListener : OnClickListener {
        override fun onClick(v: View?) { }
    }

    companion object {
        private const val DEFAULT_DURATION_MS: Long = 4100L
    }

    /**
     * Installed only when a countdown finishes.
     */
    fun setEnableClickListener(clickListener: OnClickListener?) {
        this.clickListener = clickListener
    }

    fun cancelTimer() {
        timer?.cancel()
    }

    @JvmOverloads
    fun startCountdown(
        duration: Long = DEFAULT_DURATION_MS,
        interval: Long = 1000L,
        onFinished: (() -> Unit)? = null
    ) {
        timer = object : CountDownTimer(duration, interval) {
            override fun onTick(millisUntilFinished: Long) {
                // Seconds truncate. With the 4100 ms default, ticks near 4100, 3100, 2100 and 1100
                // ms show 4, 3, 2, 1.
                val seconds = millisUntilFinished / 1000
                text = resources.getString(R.string.skip_ads_format, seconds)
            }

            override fun onFinish() {
                canSkip = true
                text = resources.getString(R.string.skip_ads)
                // The listener is read here, when the countdown ends, so setEnableClickListener
                // may be called at any time before that; if it is null, clicks keep doing nothing.
                setOnClickListener(clickListener)
                onFinished?.invoke()
            }
        }.also { it.start() }

        // Clicks do nothing during the countdown; onFinish installs the real listener.
        setOnClickListener(null)
    }

}

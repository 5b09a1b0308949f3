/*
 * Samples byte counters from TrafficStats to give formatted download and upload speeds, a peak
 * download speed and a running sum of speeds. It also counts bytes since a baseline. The shared
 * instance from getInstance keeps the previous sample, and sampleSpeeds divides the change in
 * bytes by the time since that sample, so its first call measures from counter zero and time zero.
 * resetBaseline sets the start counters that rxUsage and txUsage subtract.
 */
package org.o.r.g.ui

import android.content.Context
import android.net.TrafficStats
import com.cc.vpn.App
import com.cc.vpn.R

class TrafficMonitor {
    var startRxBytes: Long = 0
    var startTxBytes: Long = 0
    private var lastTxBytes: Long = 0
    private var lastRxBytes: Long = 0
    private var lastSampleTime: Long = 0

    var peakSpeed = 0.0f
    var totalSpeed = 0.0f


    companion object Shared {
        private var instance: TrafficMonitor? = null

        fun getInstance(): TrafficMonitor {
            if (instance == null) {
                instance = TrafficMonitor()
            }
            return instance!!
        }
    }

    private val appRxBytes: Long
        get() {
            // The app's own uid counter is only checked for support. The value returned is the
            // device-wide total, and it is 0 when per-uid counts are unsupported.
            if (TrafficStats.getUidRxBytes(
                    App.application.getApplicationInfo().uid
                ) == TrafficStats.UNSUPPORTED.toLong()
            ) return 0
            else
                return TrafficStats.getTotalRxBytes()
        }

    private val appTxBytes: Long
        get() {
            if (TrafficStats.getUidTxBytes(
                    App.application.getApplicationInfo().uid
                ) == TrafficStats.UNSUPPORTED.toLong()
            ) return 0
            else
                return TrafficStats.getTotalTxBytes()
        }


    /**
     * 格式化流量数据
     * @param speed 速度（B/s）
     * @return 格式化后的字符串
     */
    fun formatSpeed(context: Context?, speed: Float): String {
        var result: String
        // Above 1048576 B/s the speed is converted to MB; for example, 3145728 B/s gives f = 3.0.
        // Only the first four characters of the formatted value are kept, in both branches.
        if (speed > 1048576) {
            val f = speed / 1048576
            val values = App.application.getString(R.string.speed_length, f)
            if (f >= 10) {
                result = values.substring(0, 4) + " MB/s"
            } else {
                result = values.substring(0, 4) + " MB/s"
            }
        } else {
            val f = speed / 1024
            val values = App.application.getString(R.string.speed_length, f)
            // Under 100 KB four characters are kept, and from 100 on the whole number (three or
            // four digits).
            if (f < 100) {
                result = values.substring(0, 4) + " KB/s"
            } else {
                result = values.substring(0, values.length - 3) + " KB/s"
            }
        }
        return App.application.getString(R.string.speed_str_length, result)
    }

    private fun formatSpeedValue(speed: Float): String {
        if (speed > 1048576) {
            return App.application.getString(R.string.speed_mb, speed / 1048576)
        } else {
            return App.application.getString(R.string.speed_kb, speed / 1024)
        }
    }

    fun formatSpeedSize(context: Context, size: Long): String {
        if (size > 1048576) {
            return context.getString(R.string.speed_size_mb, size / 1048576f)
        } else {
            return context.getString(R.string.speed_size_kb, size / 1024f)
        }
    }

    /*** 采样测速
     * @return 上下行速度
     */
    fun sampleSpeeds(): Array<String> {
        var out_speed = 0.0f
        var in_speed = 0.0f
        try {
            val curRx = appRxBytes
            val curTx = appTxBytes
            val curTime = System.currentTimeMillis()
            // Bytes per second is the counter difference times 1000, divided by the milliseconds
            // elapsed; for example, 50000 bytes over 500 ms gives 100000 B/s. Float division means
            // that two calls in the same millisecond give infinity or NaN instead of an exception.
            out_speed = ((curTx - lastTxBytes) * 1000).toFloat() / ((curTime - lastSampleTime).toFloat())
            in_speed = ((curRx - lastRxBytes) * 1000).toFloat() / ((curTime - lastSampleTime).toFloat())
            try {
                lastSampleTime = curTime
                lastRxBytes = curRx
                lastTxBytes = curTx
                // Only the download speed feeds peakSpeed.
                if (in_speed > peakSpeed) peakSpeed = in_speed
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // totalSpeed grows by both directions on every call, including calls where reading the
        // counters threw and left both speeds at 0.
        totalSpeed += (in_speed + out_speed)
        return arrayOf(formatSpeed(null, in_speed), formatSpeed(null, out_speed))
    }

    /*** 获取当前下载量
     * @return 下载量
     */
    val rxUsage: Long
        get() {
            try {
                // Before any resetBaseline the start value is 0, so this returns the whole
                // counter.
                return appRxBytes - startRxBytes
            } catch (e: Exception) {
            }
            return -1
        }

    /*** 获取当前上传量
     * @return 上传量
     */
    val txUsage: Long
        get() {
            try {
                return appTxBytes - startTxBytes
            } catch (e: Exception) {
            }
            return -1
        }

    /*** 重置基线流量
     *
     */
    fun resetBaseline() {
        try {
            // Sets the zero point for rxUsage and txUsage only; the sampling fields used by
            // sampleSpeeds are left as they are.
            startRxBytes = appRxBytes
            startTxBytes = appTxBytes
        } catch (e: Exception) {
        }
    }
}

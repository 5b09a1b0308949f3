/*
 * Defines proxy-mode string constants under a source-only annotation and maps each to a label from
 * app resources, where streaming and security share one label and other strings get none.
 */
package com.cc.vpn.annote

import com.cc.vpn.R
import com.cc.vpn.AppKt.getAppResources

@Retention(AnnotationRetention.SOURCE)
annotation class MockModeType {
    companion object {
        const val GAME = "game"
        const val STREAM = "streaming"
        const val SECURITY = "security"

        fun getModeLabel(type: String): CharSequence {
            return when (type) {
                GAME -> getAppResources().getString(R.string.mode_game_proxy)
                STREAM, SECURITY -> getAppResources().getString(R.string.model_stream_proxy)
                else -> ""
            }
        }
    }
}

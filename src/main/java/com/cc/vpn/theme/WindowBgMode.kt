package com.cc.vpn.theme

/**
 * Definitions for the different window background modes supported.
 * [USE_Default]: default style
 * [USE_SolidColor]: Solid color window background
 * [USE_LinearGradient]: Gradient pattern window background
 */
@Retention(AnnotationRetention.SOURCE)
annotation class WindowBgMode {
    /**
     * Modes are plain Ints, and SOURCE retention means nothing of the annotation remains at
     * runtime.
     */
    companion object {
        const val USE_Default = 1
        const val USE_SolidColor = 2
        const val USE_LinearGradient = 3
    }
}

package com.cc.vpn.theme

/**
 * Definitions for orientation of gradient.
 * * [TOP_BOTTOM] goes in Y axis direction
 * * [TR_BL] Top-right => bottom-left
 * * [RIGHT_LEFT] goes in negative X axis direction to left
 * * [BR_TL] bottom-right => top-left
 * * [BOTTOM_TOP] goes in negative Y axis direction to top
 * * [BL_TR] bottom-left => top-right
 * * [LEFT_RIGHT] goes in positive X axis direction to right
 * * [TL_BR] top-left => bottom-right
 */
@Retention(AnnotationRetention.SOURCE)
annotation class WindowBgOrientation {
    /**
     * Each value is the same string as its constant's name, so a stored value maps back by name
     * alone. Two-letter pairs read start corner, then end corner.
     */
    companion object {
        const val TOP_BOTTOM = "TOP_BOTTOM"
        const val TR_BL = "TR_BL"
        const val RIGHT_LEFT = "RIGHT_LEFT"
        const val BR_TL = "BR_TL"
        const val BOTTOM_TOP = "BOTTOM_TOP"
        const val BL_TR = "BL_TR"
        const val LEFT_RIGHT = "LEFT_RIGHT"
        const val TL_BR = "TL_BR"
    }
}

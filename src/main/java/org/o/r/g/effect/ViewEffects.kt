/*
 * Extension helpers for views: a click listener filtered through ClickUtils.isFastClick,
 * strike-through and underline text flags, and a touch listener that shrinks a view while it is
 * pressed.
 */
package org.o.r.g.effect

import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import org.o.r.g.ui.ClickUtils

/**
 * 为 View 设置一个带防抖的点击监听器。
 * @param block 真正点击后要执行的逻辑，它会提供一个非空的 View 实例。
 */
fun <T : View> T.clickWithTrigger(block: (T) -> Unit) {
    setOnClickListener { v ->
        if (!ClickUtils.isFastClick()) {
            // Calls block only when isFastClick() returns false.
            block(v as T)
        }
    }
}

fun TextView.applyStrikeThroughLine() {
    // OR keeps any flags already set, so repeated calls change nothing.
    paintFlags = (paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
}

fun TextView.applyUnderLine() {
    paintFlags = (paintFlags or Paint.UNDERLINE_TEXT_FLAG)
}

fun attachPressFeedback(view: View) {
    view.setOnTouchListener { _, event ->
        when (event.action) {
            // Returning true here keeps the rest of the gesture coming to this listener, so
            // ACTION_UP and ACTION_CANCEL arrive.
            MotionEvent.ACTION_DOWN -> {
                applyScale(true, 0.8f, view)
                true
            }

            MotionEvent.ACTION_UP -> {
                applyScale(false, 1.0f, view)
                view.performClick()
                false
            }

            MotionEvent.ACTION_CANCEL -> {
                applyScale(false, 1.0f, view)
                false
            }

            else -> false
        }
    }
}

private fun applyScale(isShrink: Boolean, scale: Float, vararg views: View) {
    for (view in views) {
        // When isShrink is false the scale argument is ignored and both axes go back to 1.0.
        if (isShrink) {
            // 缩小
            view.scaleX = scale
            view.scaleY = scale
        } else {
            // 恢复原状
            view.scaleX = 1.0f
            view.scaleY = 1.0f
        }
    }
}

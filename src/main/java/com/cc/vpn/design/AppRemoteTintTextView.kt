/*
 * A text view that recolours its text as each constructor finishes, using the provider's accent
 * colour when window mode is on and that colour differs from the default; otherwise the XML or
 * theme text colour stays.
 */
package com.cc.vpn.design

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.cc.vpn.theme.ThemeValues
import com.cc.vpn.theme.ThemeValueProvider
import com.cc.vpn.theme.ThemeDefaults.getDefaultColor as defaultColor

/**
 * App远程配置的着色TextView
 *
 */
class AppRemoteTintTextView : AppCompatTextView {

    constructor(context: Context) : super(context) {
        applyRemoteTint()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyRemoteTint()
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) : super(
        context, attrs, defStyleAttr
    ) {
        applyRemoteTint()
    }

    /**
     * This is initialized before the constructor bodies run, so applyRemoteTint can already read
     * it.
     */
    private val cloudStyleInfo: ThemeValues = ThemeValueProvider()

    fun applyRemoteTint() {
        if (cloudStyleInfo.isWindowModeEnabled && cloudStyleInfo.accentColor != defaultColor()) {
            setTextColor(cloudStyleInfo.accentColor)
        }
    }
}

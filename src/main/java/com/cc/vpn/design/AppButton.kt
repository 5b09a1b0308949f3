/*
 * A button whose RippleDrawable background is recoloured as it is built. Every constructor calls
 * loadAttributes, which reads a placement flag from the styled attributes. It then takes three
 * colours from the ThemeValues provider when window mode is on, and from the XML style otherwise.
 * applyRippleTints applies those colours to the ripple and to two layers found by id, and a
 * placement value of 1 then halves the background alpha.
 */
package com.cc.vpn.design

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.cc.vpn.R
import com.cc.vpn.theme.ThemeValues
import com.cc.vpn.theme.ThemeValueProvider
import com.cc.vpn.theme.ThemeDefaults.getDefaultColor as defaultColor
import org.o.r.g.log.Logger

/**
 * 自定义通用按钮控件
 *
 */
class AppButton : AppCompatButton {

    /**
     * Read from styleable index 0 in loadAttributes; the value 1 makes applyRippleTints dim the
     * background.
     */
    var place: Int = 0

    constructor(context: Context) : super(context) {
        this.loadAttributes(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.loadAttributes(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        this.loadAttributes(context, attrs, defStyle)
    }

    /**
     * These three start at the default colour, which applyRippleTints treats as leave unchanged.
     * Property initializers run before each secondary constructor body, so they are set before
     * loadAttributes overwrites them.
     */
    private var rippleColor = defaultColor()
    private var layer0Tint = defaultColor()
    private var layer1Tint = defaultColor()
    private val cloudStyleInfo: ThemeValues by lazy({ ThemeValueProvider() })

    fun loadAttributes(context: Context, attrs: AttributeSet?, defStyle: Int) {
        var typedArray: TypedArray? = null
        try {
            typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.AppButton, R.attr.style_AppButton, R.style.AppButton_s1
            )
            place = typedArray.getInt(0, 0)
            if (cloudStyleInfo.isWindowModeEnabled) {
                val colors = cloudStyleInfo.buttonFillColors
                // The provider list may have fewer than three entries, and missing entries keep
                // the default colour; for example, a one-element list only sets the ripple colour.
                if (colors.isNotEmpty()) {
                    rippleColor = colors[0]
                }
                if (colors.size > 1) {
                    layer0Tint = colors[1]
                }
                if (colors.size > 2) {
                    layer1Tint = colors[2]
                }
            } else {
                rippleColor = typedArray.getColor(3, defaultColor())
                layer0Tint = typedArray.getColor(1, defaultColor())
                layer1Tint = typedArray.getColor(2, defaultColor())
            }
            applyRippleTints(rippleColor, layer0Tint, layer1Tint)
        } catch (e: Exception) {
            Logger.log(TAG, ": e", e)
        } finally {
            typedArray?.recycle()
        }
    }

    fun applyDisabledAlpha() {
        // 255 * 0.5 is 127.5, which truncates to 127, about half opacity.
        this.background?.alpha = (255 * 0.5).toInt()
        this.background?.invalidateSelf()
    }

    /**
     * Apply the given tints to the ripple and to the layer0 and layer1 drawables in the button's background.
     */
    fun applyRippleTints(rippleColor: Int, layer0Tint: Int, layer1Tint: Int) {
        this.background?.let { backDraw ->
            (backDraw as? RippleDrawable)?.run {
                // The two layer tints below are also gated on rippleColor, so a default ripple
                // colour skips all three tints even when the layer colours are set.
                if (rippleColor != defaultColor()) {
                    setColor(ColorStateList.valueOf(rippleColor))
                }
                if (rippleColor != defaultColor()) findDrawableByLayerId(R.id.styleable_layer0_id)?.let {
                    it.setTint(layer0Tint)
                }
                if (rippleColor != defaultColor()) findDrawableByLayerId(R.id.styleable_layer1_id)?.let {
                    it.setTint(layer1Tint)
                }
                this@AppButton.background = this
            }

            // This is checked for any non-null background, whether or not it is a RippleDrawable.
            if (place == 1) {
                applyDisabledAlpha()
            }
        }
    }

    companion object {
        private const val TAG = "AppButton"
    }

}

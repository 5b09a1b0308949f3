/*
 * Gives a ConstraintLayout a ripple background whose colors depend on a style mode read from XML.
 * The init block reads the mode and the selectability flag. It takes up to three colors from
 * ThemeValueProvider when its window-mode check passes, and otherwise from the styled attributes,
 * then passes them to updateRippleBg. updateRippleBg recolors the RippleDrawable background and
 * its two layers, then calls setItemSelected for selectable views. setItemSelected only changes
 * the background's alpha, so a background must already be set before it is called.
 */
package com.cc.vpn.design

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.cc.vpn.R
import com.cc.vpn.theme.ThemeDefaults
import com.cc.vpn.theme.ThemeValueProvider
import com.cc.vpn.theme.ThemeValues
import org.o.r.g.log.Logger

class StyleableConstrainLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Each mode (1, 2, 3) has its own background color, layer-0 tint and layer-1 tint, and all
     * start at the theme default color. updateRippleBg treats that default as "leave unchanged".
     */
    private var mode3BgColor: Int = ThemeDefaults.getDefaultColor()
    private var mode3Layer0Tint: Int = ThemeDefaults.getDefaultColor()
    private var mode3Layer1Tint: Int = ThemeDefaults.getDefaultColor()
    private var mode1BgColor: Int = ThemeDefaults.getDefaultColor()
    private var mode1Layer0Tint: Int = ThemeDefaults.getDefaultColor()
    private var mode1Layer1Tint: Int = ThemeDefaults.getDefaultColor()
    private var mode2BgColor: Int = ThemeDefaults.getDefaultColor()
    private var mode2Layer0Tint: Int = ThemeDefaults.getDefaultColor()
    private var mode2Layer1Tint: Int = ThemeDefaults.getDefaultColor()
    /**
     * Created only on first use, which happens during init through the window-mode check.
     */
    private val cloudStyleInfo: ThemeValues by lazy { ThemeValueProvider() }
    /**
     * Chooses which color triple is used; 0, or any value other than 1, 2 or 3, applies no colors
     * at all.
     */
    private var styleMode: Int = 0
    /**
     * When true, each updateRippleBg call on a view that has a background ends with that
     * background at full opacity.
     */
    var selectAble: Boolean = false

    init {
        var typedArray: TypedArray? = null
        try {
            typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.StyleableConstrainLayout,
                R.attr.style_my_cs_item,
                R.style.ConstrainLayout_s1
            )
            // Attributes are read by raw index into the StyleableConstrainLayout styleable array,
            // so these reads depend on the attribute order in that declaration.
            styleMode = typedArray.getInt(9, 0)
            selectAble =
                typedArray.getBoolean(10, false)
            Logger.debug(TAG, "selectAble: $selectAble")
            // Cleared only when applyStyleArrays handles a mode of 1, 2 or 3; otherwise it stays
            // true, and the XML colors are tried next.
            var useLocalStyle: Boolean = true

            fun applyStyleArrays() {
                when (styleMode) {
                    1 -> {
                        val colors = cloudStyleInfo.getHomeServerItemColors()
                        // A short list keeps the default for each missing entry; for example, two
                        // colors set the background and the layer-0 tint, and layer 1 stays at the
                        // default. An empty list still counts as applied, so the XML colors are
                        // skipped.
                        if (colors.isNotEmpty()) mode1BgColor = colors[0]
                        if (colors.size > 1) mode1Layer0Tint = colors[1]
                        if (colors.size > 2) mode1Layer1Tint = colors[2]
                        updateRippleBg(
                            mode1BgColor,
                            mode1Layer0Tint,
                            mode1Layer1Tint
                        )
                        useLocalStyle = false
                    }
                    2 -> {
                        val colors = cloudStyleInfo.getServerItemColors()
                        if (colors.isNotEmpty()) mode2BgColor = colors[0]
                        if (colors.size > 1) mode2Layer0Tint = colors[1]
                        if (colors.size > 2) mode2Layer1Tint = colors[2]
                        updateRippleBg(
                            mode2BgColor,
                            mode2Layer0Tint,
                            mode2Layer1Tint
                        )
                        useLocalStyle = false
                    }
                    3 -> {
                        val colors = cloudStyleInfo.getSkuItemColors()
                        if (colors.isNotEmpty()) mode3BgColor = colors[0]
                        if (colors.size > 1) mode3Layer0Tint = colors[1]
                        if (colors.size > 2) mode3Layer1Tint = colors[2]
                        updateRippleBg(
                            mode3BgColor,
                            mode3Layer0Tint,
                            mode3Layer1Tint
                        )
                        useLocalStyle = false
                    }
                }
            }
            fun applyStyleColors() {
                // Shadows the outer nullable variable. It cannot be null here, because
                // obtainStyledAttributes either returned a value or threw before this function
                // runs.
                val typedArray = typedArray!!
                when (styleMode) {
                    1 -> {
                        // A missing background attribute falls back to the theme default, and
                        // updateRippleBg then skips all three recolorings.
                        mode1BgColor = typedArray.getColor(2, ThemeDefaults.getDefaultColor())
                        mode1Layer0Tint = typedArray.getColor(0, ThemeDefaults.getDefaultColor())
                        mode1Layer1Tint = typedArray.getColor(1, ThemeDefaults.getDefaultColor())
                        updateRippleBg(mode1BgColor, mode1Layer0Tint, mode1Layer1Tint)
                    }
                    2 -> {
                        mode2BgColor = typedArray.getColor(5, ThemeDefaults.getDefaultColor())
                        mode2Layer0Tint = typedArray.getColor(3, ThemeDefaults.getDefaultColor())
                        mode2Layer1Tint = typedArray.getColor(4, ThemeDefaults.getDefaultColor())
                        updateRippleBg(mode2BgColor, mode2Layer0Tint, mode2Layer1Tint)
                    }
                    3 -> {
                        mode3BgColor = typedArray.getColor(8, ThemeDefaults.getDefaultColor())
                        mode3Layer0Tint = typedArray.getColor(6, ThemeDefaults.getDefaultColor())
                        mode3Layer1Tint = typedArray.getColor(7, ThemeDefaults.getDefaultColor())
                        updateRippleBg(mode3BgColor, mode3Layer0Tint, mode3Layer1Tint)
                    }
                }
            }
            // Cloud-provided colors win; the XML attributes are used only when none were applied.
            if (cloudStyleInfo.isWindowModeEnabled()) {
                applyStyleArrays()
            }
            if (useLocalStyle) {
                Logger.debug(TAG, "USE LOACA $useLocalStyle")
                applyStyleColors()
            }
        } catch (e: Exception) {
            // Any failure while reading attributes or applying colors is only logged, and the view
            // keeps whatever colors were set before the error.
            Logger.error(TAG, ": e", e)
        } finally {
            // Recycles the TypedArray in every case, including after an exception.
            typedArray?.recycle()
        }
    }

    /**
     * Only a RippleDrawable background is recolored; any other background is left as it is, though
     * the selection alpha is still applied.
     */
    fun updateRippleBg(
        bg: Int, layer0: Int, layer1: Int
    ){
        Logger.debug(TAG, "changeRippleBg() called $styleMode $bg  $layer0 $layer1")
        val drawable = this.background
        if (drawable != null) {
            when (drawable) {
                is RippleDrawable -> {
                    val rip: RippleDrawable = drawable
                    // All three steps test bg, so the layer tints are applied only when the
                    // background color itself differs from the theme default.
                    if (bg != ThemeDefaults.getDefaultColor()) {
                        rip.setColor(ColorStateList.valueOf(bg))
                    }

                    if (bg != ThemeDefaults.getDefaultColor()) {
                        // Layers are looked up by id, and a missing layer is skipped rather than
                        // causing a failure.
                        rip.findDrawableByLayerId(R.id.styleable_layer0_id)?.setTint(layer0)
                    }

                    if (bg != ThemeDefaults.getDefaultColor()) {
                        rip.findDrawableByLayerId(R.id.styleable_layer1_id)?.setTint(layer1)
                    }
                    this.setBackground(rip)
                    Logger.debug(TAG, "changeRippleBg() layerCount ${rip.numberOfLayers}")
                }

            }
            if (selectAble) setItemSelected(true)
        }
    }

    /**
     * Unselected items get a partly transparent background and selected items a fully opaque one;
     * the background drawable must not be null.
     */
    fun setItemSelected(selected: Boolean) {
        if (!selected) {
            // The float is truncated to 157 on the 0 to 255 alpha scale.
            this.getBackground().setAlpha(157.59F.toInt())
        } else {
            this.getBackground().setAlpha(255)

        }
        // Asks the drawable to redraw with the new alpha.
        this.getBackground().invalidateSelf()
    }

    companion object {
        private const val TAG = "ConstrainLayout"
    }
}

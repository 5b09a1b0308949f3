/*
 * Draws the splash icon as a filled rounded rectangle with the launcher arrow centred on top. The
 * init block takes colours, size ratio and corner ratio from the ThemeValues provider when its
 * splash cloud icon is enabled and its first two colours are set. Otherwise, or on any exception,
 * it falls back to the XML style. onDraw paints the rectangle, then draws forDrawable, which is
 * built lazily on first use as either a gradient clipped to the icon shape or a single-colour
 * tinted icon.
 */
package com.cc.vpn.design

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.cc.vpn.R
import com.cc.vpn.theme.ThemeValues
import com.cc.vpn.theme.ThemeValueProvider
import com.cc.vpn.theme.ThemeDefaults.getDefaultColor as defaultColor
import org.o.r.g.log.Logger
import org.o.r.g.ui.BitmapUtils
import org.o.r.g.ui.ResourceUtils

/**
 * 闪屏页图标
 *
 */
class SplashImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var fillColor: Int = Color.BLACK
    private var gradientStart: Int = Color.WHITE
    private var gradientEnd: Int = Color.GRAY
    /**
     * Fraction of the view width used as the icon's side length.
     */
    private var sizeRatio: Float = 0.618f
    private var cornerRatio: Float = 0.10f
    private var gradientEnabled = true

    private val cloudStyleInfo: ThemeValues by lazy(::ThemeValueProvider)
    private val paint: Paint
    /**
     * Built once, on first access in onDraw, so it uses the colours chosen in init and the view
     * width at that first draw; later size changes don't rebuild it.
     */
    private val forDrawable: Drawable by lazy {
        if (gradientEnabled) {
            // The gradient runs horizontally from x 0 to twice the view width, in the mask
            // bitmap's pixel space, and CLAMP extends the end colour beyond that.
            val shader = LinearGradient(
                0f, 0f, 2 * width, 0f, gradientStart, gradientEnd, Shader.TileMode.CLAMP
            )
            val mContext = context
            val resources: Resources = mContext.resources
            // The non-null assertion makes a drawable that can't be loaded throw
            // NullPointerException during the first draw.
            val source = ContextCompat.getDrawable(mContext, R.drawable.ic_launcher_arrow_vpn)?.mutate()!!
            // Render the icon into a bitmap that serves as the alpha mask
            val bitmap = Bitmap.createBitmap(
                source.intrinsicWidth, source.intrinsicHeight, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            source.setBounds(0, 0, canvas.width, canvas.height)
            source.draw(canvas)
            // Fill with the gradient, then keep it only where the icon is drawn
            val gradientPaint = Paint()
            gradientPaint.isDither = true
            gradientPaint.shader = shader
            val masked = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val maskedCanvas = Canvas(masked)
            maskedCanvas.drawRect(
                RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), gradientPaint
            )
            // DST_IN keeps the gradient pixels only where the icon bitmap has alpha, scaled by
            // that alpha, so the result is the icon's shape filled with the gradient.
            gradientPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            maskedCanvas.drawBitmap(bitmap, 0f, 0f, gradientPaint)
            BitmapDrawable(resources, masked)
        } else {
            BitmapUtils.INSTANCE.getTintedDrawable(
                context, R.drawable.ic_launcher_arrow_vpn, gradientStart
            )
        }
    }

    init {
        //是否无皮肤
        var useStyledAttributes = false
        try {
            // Cloud colours are used only if the first and second colours both differ from the
            // default; otherwise every field comes from the style.
            if (cloudStyleInfo.isSplashCloudIconEnabled) {
                val info = cloudStyleInfo
                val fl = info.splashIconFirstColor
                val gs = info.splashIconSecondColor
                val gen = info.splashIconThirdColor

                if (fl == defaultColor() || gs == defaultColor()) {
                    useStyledAttributes = true
                } else {
                    fillColor = fl
                    gradientStart = gs
                    sizeRatio = info.splashIconForegroundRatio
                    cornerRatio = info.splashIconCornerRatio
                    // A default third colour turns the gradient off; for example, set first and
                    // second colours with an unset third give a tinted icon on a fillColor
                    // background.
                    if (gen == defaultColor()) {
                        Logger.log(TAG, "grad $gen")
                        gradientEnabled = false
                    } else {
                        gradientEnd = gen
                        gradientEnabled = true
                        Logger.log(TAG, "grad $gradientEnd")
                    }
                }
            } else {
                useStyledAttributes = true
            }
        } catch (e: Exception) {
            // Any failure while reading the provider falls back to the style, which overwrites all
            // six fields if it loads.
            useStyledAttributes = true
            Logger.log(TAG, "e: ", e)
        }
        if (useStyledAttributes) {
            var typedArray: TypedArray? = null
            try {
                typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.SplashImageView, R.attr.style_splash_iv, R.style.SplashImageView_s1
                )
                fillColor = typedArray.getColor(1, Color.BLACK)
                gradientStart = typedArray.getColor(3, Color.WHITE)
                sizeRatio = typedArray.getFloat(4, 0.618f)
                cornerRatio = typedArray.getFloat(2, 0.1f)
                gradientEnd = typedArray.getColor(5, Color.GRAY)
                gradientEnabled = typedArray.getBoolean(0, true)
            } catch (e: Exception) {
                Logger.log(TAG, "obtainLocalStyle: ", e)
            } finally {
                if (typedArray != null) {
                    typedArray.recycle()
                }
            }
        }
        // Clears the will-not-draw flag so that onDraw is called.
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        paint = Paint()
        paint.setFlags(Paint.ANTI_ALIAS_FLAG)
        paint.setStyle(Paint.Style.FILL_AND_STROKE)
        paint.setColor(fillColor)
        paint.setStrokeCap(Paint.Cap.ROUND)
    }

    /**
     * Refreshed from the view size at the start of each onDraw, before forDrawable's first access
     * reads width.
     */
    private var width = 0f
    private var height = 0f
    private val borderWidth: Float = ResourceUtils.dpToPx(resources, 10.0f)
    private val bounds = RectF()
    private val insetMargin = 10f

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        width = getWidth().toFloat()
        height = getHeight().toFloat()
        // Indexed assignment calls RectF.set(left, top, right, bottom), insetting each side by
        // half the border plus 10 px. At density 2 the border is 20 px and the inset 20 px, so a
        // 200 x 200 view gives the rect 20..180.
        bounds[borderWidth / 2 + insetMargin, borderWidth / 2 + insetMargin, width - borderWidth / 2 - insetMargin] =
            height - borderWidth / 2 - insetMargin
        canvas?.drawRoundRect(bounds, width * cornerRatio, height * cornerRatio, paint)
        canvas?.apply {
            save()
            translate(this@SplashImageView.width / 2, this@SplashImageView.height / 2)
            // Half the icon side, taken from width only, so the icon is square and centred: with
            // width 200 and ratio 0.618, 123.6 truncates to 123 and halves to 61, giving bounds
            // -61..61 around the centre.
            val drawSize = (this@SplashImageView.width * sizeRatio).toInt() / 2
            forDrawable.setBounds(-drawSize, -drawSize, drawSize, drawSize)
            forDrawable.draw(this)
            restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        private const val TAG = "SplashImageView"

    }
}

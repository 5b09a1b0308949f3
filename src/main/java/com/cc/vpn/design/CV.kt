/*
 * Draws a square, circular status indicator over a ConstraintLayout. Each frame shows a blurred
 * gradient ring, then extra drawing for the current state: a rotating dashed arc with three
 * stepping dots while connecting, a spinning dashed ring with a check icon once connected, and a
 * half-faded shrinking arc with an arrow icon when disconnected. Callers change state through the
 * three start methods. These set state and run ValueAnimators whose listeners write the shared
 * angle, alpha and dash fields, then post a redraw. onDraw depends on onMeasure having run,
 * because that is where the size, the centre and both gradient-tinted icon drawables are set.
 */
package com.cc.vpn.design

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.MaskFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.LinearInterpolator

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import kotlin.jvm.JvmOverloads
import kotlin.math.min

import org.o.r.g.ui.ResourceUtils

import com.cc.vpn.R
import com.cc.vpn.theme.ThemeValueProvider
import com.cc.vpn.theme.ThemeValues

class CV @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // 静止状态
    val STATE_DISCONNECT: Float = 0f;
    // 连接中
    val STATE_CONNECTING: Float = 1f;
    // 已连接
    val STATE_CONNECTED: Float = 2f;

    /**
     * Starts at STATE_DISCONNECT. onDraw compares with ==, so only the exact constant values
     * select a branch.
     */
    @Volatile
    var state: Float = this.STATE_DISCONNECT

    /**
     * applyDashEffect builds this only while it is null, so its dash length comes from centerX at
     * the first connecting frame.
     */
    var pathDashPathEffect: DashPathEffect? = null

    /**
     * Endless 0 to 360 degree rotation for the connected ring. startConnectedAnimation starts it
     * at the angle the connecting rotation had reached, so the turn continues without a jump.
     */
    var connectedAnimation: ValueAnimator;
    /**
     * Turns connectingRotateAnimatedValue once every 5000 ms and repeats until it is cancelled by
     * the connected, disconnect or detach paths.
     */
    private var connectingAnimator: ValueAnimator;
    /**
     * Steps through 0..3 over each 4000 ms cycle. The integer evaluator truncates, so 0, 1 and 2
     * each hold for about a third of the cycle. onDraw fills the dot matching 0, 1 or 2 and none
     * for 3.
     */
    private val connectingIntAnimator: ValueAnimator;
    var disconnectAnimation: ValueAnimator = ValueAnimator
        .ofFloat(0f, 360f);

    /**
     * Rotation angles in degrees, written by the animator listeners and read by onDraw as canvas
     * rotations.
     */
    var connectingRotateAnimatedValue = 0f;
    var connectedRotateAnimatedValue = 0f;

    /**
     * Zero until a first turn passes 359 degrees, then 360. startConnectingAnimation resets the
     * connecting value and startConnectedAnimation resets the connected value.
     */
    var connectingRotateStableAnimatedValue = 0f;
    var connectedRotateStableAnimatedValue = 0f;

    /**
     * Sweep of the faded arc in the disconnected state. startDisconnectAnimation animates it from
     * 360 down to 0.
     */
    var disconnectRotateAnimatedValue = 0f
    var disconnectRotateStableAnimatedValue = 0f;

    /**
     * Index of the filled dot while connecting, following connectingIntAnimator.
     */
    var connectingIntAnimatedValue = 0

    /**
     * Bound in onFinishInflate to the tv_state child. It is lateinit, so reading it before
     * inflation finishes throws.
     */
    private lateinit var stateTextView: AppCompatTextView;
    /**
     * Used for the base ring and the connecting dots. onDraw changes its mask filter and stroke
     * width, and sets each back before the next use.
     */
    private val arcPaint: Paint;
    /**
     * Used for every moving arc. onDraw sets its path effect or alpha per state and resets it
     * afterwards, so one state's look does not carry into the next frame.
     */
    private val dashPaint: Paint;

    /**
     * Dash and gap lengths for the connected ring. Both start at 0 and are written by the scale
     * animators in the two transition methods.
     */
    private var dashOnLength: Float = 0f;
    private var dashOffLength: Float = 0f;
    /**
     * Built once from the initial zeros. Each connected frame, onDraw copies the current lengths
     * into it before building a new DashPathEffect.
     */
    val dashFloatArray: FloatArray = floatArrayOf(dashOnLength, dashOffLength);

    /**
     * Fixed 100 px horizontal gradient, used only to tint the centre icons in onMeasure. The ring
     * uses shader, which spans the view width instead.
     */
    val gradient: LinearGradient;

    private val blurRadius: Float;
    /**
     * applyBlurMask creates this once with the OUTER style, which paints the glow only outside the
     * stroke. It relies on the software layer set in init.
     */
    var maskFilter: MaskFilter? = null

    private var sizeHint: Float = 0f;

    /**
     * Overwritten in onMeasure with the square side. The ring bounds and the shader span both
     * derive from it.
     */
    private var viewWidth: Float = 0f;
    private var viewHeight: Float = 0f;

    private val strokeWidth: Float;
    /**
     * Ring gradient running from x 0 to viewWidth. applyGradientShader builds it only while it is
     * null, so it keeps the width seen at the first draw.
     */
    var shader: LinearGradient? = null

    /**
     * Reset every frame in onDraw, inset so the round stroke and its blur stay inside the view.
     */
    private val arcBounds: RectF = RectF();
    /**
     * Raw pixels, not scaled by density. It also sets the connecting dots' spacing (twice the
     * padding) and their radius (half the padding).
     */
    private val arcPadding: Float;

    private var arcMinLen: Float = 0f;

    private var rotateAngle = 0f;

    /**
     * Centre in pixels, set in onMeasure to half the square side. All canvas rotations and the
     * icon placement pivot here.
     */
    private var centerX: Float = 0f;
    private var centerY: Float = 0f;
    private var radius: Float = 0f;

    /**
     * Gradient-tinted arrow and check icons, rebuilt on every onMeasure pass. onDraw reads them,
     * so drawing before the first measure would throw.
     */
    private lateinit var centerDisconnectedDrawable: Drawable;
    private lateinit var centerConnectedDrawable: Drawable;

    val TAG: String = "StateView2";

    /**
     * Cross-fade pair in the range 0..255. In onDraw, arcAlpha fades and scales the check icon and
     * centerAlpha fades and scales the arrow. The ring itself reads neither.
     */
    private var arcAlpha: Int;
    private var centerAlpha: Int;

    /**
     * Multipliers for the dash animation. As the factor runs from 2 down to 0, dash and gap each
     * go from 60 px to 0.
     */
    private var connectedArcScaleX: Float;
    private var connectedArcScaleY: Float;
    /**
     * Gradient end colours. They come from the remote theme values when usable, otherwise from
     * styled attributes, with the colour resources as the last fallback.
     */
    private var startColor: Int = 0;
    private var endColor: Int = 0;

    /**
     * Created on first access inside init's try block, so an exception from its constructor is
     * caught there as well.
     */
    private val cloudStyleInfo: ThemeValues by lazy { ThemeValueProvider() }

    /**
     * The colours must be final before the paints and gradient below capture them, because later
     * changes to startColor or endColor are not seen by those objects.
     */
    init {
        // Resource defaults are set first, so both colours hold a value even if every later step
        // fails.
        startColor = this@CV.resources.getColor(R.color.cr_state_start);
        endColor = this@CV.resources.getColor(R.color.cr_state_end);
        var useStyledColors: Boolean = true;
        try {
            // Remote colours apply only when enabled and at least two are given; otherwise, or if
            // the provider throws, useStyledColors stays true and the styled attributes are read.
            if (cloudStyleInfo.isCoverRemoteEnabled) {
                val colors: IntArray = cloudStyleInfo.coverColors;
                // 必须要有两个颜色值才行, 否则渐变就没有意义啊
                if (colors.size > 1) {
                    startColor = colors[0];
                    endColor = colors[1];
                    useStyledColors = false;
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 没有可用的远程颜色时, 从样式属性中读取
        if (useStyledColors) {
            var typedArray: TypedArray? = null;
            try {
                typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.CV, R.attr.style_cv, R.style.CV_s1
                );
                // Index 1 supplies the start colour and index 0 the end colour. Each falls back to
                // its colour resource when the attribute is unset.
                startColor =
                    typedArray.getColor(1, resources.getColor(R.color.cr_state_start));
                endColor =
                    typedArray.getColor(0, resources.getColor(R.color.cr_state_end));
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Recycled in finally, so it happens even when reading fails. The null check
                // covers the case where obtainStyledAttributes itself threw.
                typedArray?.recycle();
            }
        }

        // 使用软件绘制图层
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // 设置允许绘制
        setWillNotDraw(false);

        // Stroke width shared by both paints. onDraw switches arcPaint to 3 px for the dot
        // outlines and then restores it.
        strokeWidth = ResourceUtils.dpToPx(resources, 10f);
        arcPadding = 30f;
        blurRadius = 20f;

        // The 100 px gradient set here is replaced by applyGradientShader before any draw, and a
        // shader overrides the red colour.
        arcPaint = Paint().apply {
            this.flags = Paint.ANTI_ALIAS_FLAG;
            this.style = Paint.Style.STROKE
            this.strokeWidth = this@CV.strokeWidth;
            val tempGradient:LinearGradient = LinearGradient(
                0f, 0f, 100f, 0f, this@CV.startColor, this@CV.endColor,
                Shader.TileMode.CLAMP
            );
            this.color = Color.RED
            this.shader = tempGradient;
            this.strokeCap = Paint.Cap.ROUND;
        }

        // Arc画笔
        dashPaint = Paint().apply {
            this.flags = Paint.ANTI_ALIAS_FLAG;
            this.style = Paint.Style.STROKE;
            this.strokeWidth = this@CV.strokeWidth;
            val tempGradient:LinearGradient = LinearGradient(
                0f, 0f, 100f, 0f, this@CV.startColor, this@CV.endColor,
                Shader.TileMode.CLAMP
            );
            this.color = Color.RED;
            this.shader = tempGradient;
            this.strokeCap = Paint.Cap.ROUND;
        };

        arcAlpha = 255;

        centerAlpha = 255;

        connectedArcScaleX = 30f;
        connectedArcScaleY = 30f;

        this.gradient = LinearGradient(
            0f, 0f, 100f, 0f, this@CV.startColor, this@CV.endColor,
            Shader.TileMode.CLAMP
        );

        // 旋转1圈, 需要多少秒
        connectingAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
            // 5000 ms per 360 degrees, which is 72 degrees per second. startConnectedAnimation
            // uses the same 5000 to turn an angle back into a play time.
            this.duration = 5000
            this.repeatMode = ValueAnimator.RESTART
            this.interpolator = LinearInterpolator()
            this.repeatCount = ValueAnimator.INFINITE
            this.addUpdateListener {
                // 当前旋转角度 (0-360)
                connectingRotateAnimatedValue = animatedValue as Float;
                // The 359 threshold catches a frame just before the wrap, since a repeating
                // animator need not report exactly 360. From then on, onDraw draws the connecting
                // arc as a full circle.
                if (connectingRotateAnimatedValue >= 359f) {
                    connectingRotateStableAnimatedValue = 360f
                }
                // This listener also supplies the redraws for the dot animator, which posts none
                // of its own.
                postInvalidate();
            }
        };

        connectingIntAnimator = ValueAnimator.ofInt(0, 1, 2, 3).apply {
            this.duration = 4000;
            this.repeatMode = ValueAnimator.RESTART;
            this.interpolator = LinearInterpolator();
            this.repeatCount = ValueAnimator.INFINITE;
            this.addUpdateListener {
                // No invalidate here. The dots repaint on the rotation animator's frames, which
                // run whenever this animator does, because both are started and cancelled
                // together.
                connectingIntAnimatedValue = animatedValue as Int;
            }
        };

        // 旋转1圈, 需要多少秒
        connectedAnimation = ValueAnimator.ofFloat(0f, 360f).apply {
            // This runs once at construction, while connectingRotateAnimatedValue is still 0, so
            // the play time below is 0. startConnectedAnimation repeats these steps with live
            // values.
            connectedRotateAnimatedValue = connectingRotateAnimatedValue;
            this.duration = 5000;
            this.repeatMode = ValueAnimator.RESTART;
            this.interpolator = LinearInterpolator();
            this.repeatCount = ValueAnimator.INFINITE;
            connectedRotateStableAnimatedValue = 0f;
            // 动画播放进度
            val animatePercent = (connectingRotateAnimatedValue / 360f * 5000);
            this.currentPlayTime = animatePercent.toLong();
            this.addUpdateListener {
                // 当前旋转角度 (0-360)
                connectedRotateAnimatedValue = animatedValue as Float;
                // 稳定的第一圈
                if (connectingRotateAnimatedValue >= 359f) {
                    connectedRotateStableAnimatedValue = 360f
                }
                postInvalidate();
            }
        };
    }

    /**
     * Dashes the connecting arc so that a circle of radius centerX minus half the padding holds 11
     * equal dash-gap pairs. Example: centerX 297 gives radius 282 and a circumference of about
     * 1771.9. Each pair is then about 161.1, so the dash and the gap are each about 80.5 px.
     */
    private fun applyDashEffect(paint: Paint) {
        if (this.pathDashPathEffect == null) {
            // 半个间距
            val halfPadding = arcPadding / 2;
            // 周长 = 2π * 半径
            val circumference = 2 * Math.PI * (centerX - halfPadding);
            // 圆周分成11份
            val divisionNumber = 6 + 5;
            // 每一份的一半作为实线和空白的长度
            val dashLength: Double = (circumference / divisionNumber) * 0.5;
            this.pathDashPathEffect = DashPathEffect(floatArrayOf(dashLength.toFloat(), dashLength.toFloat()), 0f);
        }
        paint.pathEffect = this.pathDashPathEffect;
    }

    /**
     * Puts the cached outer blur on paint. onDraw clears it right after the base ring, so later
     * strokes with the same paint are sharp.
     */
    private fun applyBlurMask(paint: Paint) {
        if (this.maskFilter == null) {
            this.maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER);
        }
        paint.maskFilter = maskFilter;
    }

    /**
     * Does not use the spec's mode or size. Every branch returns 55% of the screen width,
     * truncated; for example, 1080 px gives 594.
     */
    private fun measureSquareSize(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        var result: Int = 0;
        when (specMode) {
            MeasureSpec.UNSPECIFIED -> {
                val metrics = context.resources.displayMetrics
                val screenWidth = metrics.widthPixels
                result = (screenWidth * 0.55f).toInt()
            }

            MeasureSpec.AT_MOST -> {
                val metrics = context.resources.displayMetrics
                val screenWidth = metrics.widthPixels
                result = (screenWidth * 0.55f).toInt()
            }

            MeasureSpec.EXACTLY -> {
                val metrics = context.resources.displayMetrics
                val screenWidth = metrics.widthPixels
                result = (screenWidth * 0.55f).toInt()
            }
        }
        return result;
    }
    private fun measureWidthSize(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        var result = specSize;
        when (specMode) {
            MeasureSpec.EXACTLY -> {
                val metrics = context.resources.displayMetrics
                val screenWidth = metrics.widthPixels
                result = screenWidth * 0.55.toInt()
            }
        }
        return result;
    }

    /**
     * Both paints share this one gradient object. Shaders work in canvas coordinates, so in the
     * rotated blocks the gradient turns with the canvas and appears to spin.
     */
    fun applyGradientShader(paint: Paint) {
        if (this.shader == null) {
            this.shader = LinearGradient(
                0f, 0f,
                viewWidth, 0f,
                startColor, endColor,
                Shader.TileMode.CLAMP
            )
        }
        paint.shader = this.shader;
    }

    /**
     * Stops both connecting animators and continues the spin from the same angle. A new 1000 ms
     * animator raises arcAlpha from 0 to 255, which fades and grows the check icon, while
     * centerAlpha falls to 0. An 800 ms animator shrinks the dash and gap from 60 px to 0.
     */
    fun startConnectedAnimation() {
        this.state = STATE_CONNECTED;
        this.connectingAnimator.cancel()
        this.connectingIntAnimator.cancel()
        this.connectedRotateAnimatedValue = this.connectingRotateAnimatedValue;
        this.connectedRotateStableAnimatedValue = 0f;
        this.connectedAnimation.start();
        // Converts the last connecting angle into a play time; for example, 180 degrees gives 180
        // / 360 × 5000 = 2500 ms. The 5000 must match the duration set in init.
        this.connectedAnimation.currentPlayTime = (connectingRotateAnimatedValue / 360f * 5000).toLong()
        val arcAlphaAni: ValueAnimator = ValueAnimator.ofInt(0, 255);
        arcAlphaAni.addUpdateListener {
            val animatedValue: Int = arcAlphaAni.animatedValue as Int;
            arcAlpha = animatedValue;
            centerAlpha = 255 - animatedValue;
            postInvalidate()
        }
        arcAlphaAni.duration = 1000
        arcAlphaAni.start()
        // 缩放连接线
        val objectAnim = ValueAnimator.ofFloat(2f, 0f);
        objectAnim.duration = 800;
        objectAnim.repeatMode = ValueAnimator.REVERSE;
        objectAnim.interpolator = LinearInterpolator();
        objectAnim.addUpdateListener {
            val floatValue: Float = objectAnim.animatedValue as Float
            // No invalidate here. The new lengths appear on the connected rotation's redraws.
            dashOnLength = connectedArcScaleX * floatValue
            dashOffLength = connectedArcScaleY * floatValue
        }
        objectAnim.start();
    }

    /**
     * Calling this again leaves running animators untouched, so the spin keeps its angle. Only the
     * stable flag is reset, so the sweep grows again from the current angle.
     */
    fun startConnectingAnimation() {
        this.state = STATE_CONNECTING;
        this.connectingRotateStableAnimatedValue = 0f;
        if (!this.connectingAnimator.isRunning) {
            this.connectingAnimator.start();
        }
        if (!this.connectingIntAnimator.isRunning) {
            this.connectingIntAnimator.start();
        }
    }

    /**
     * Cancels all three endless animators. connectedRotateAnimatedValue keeps its last angle,
     * which onDraw uses to rotate the faded arc. Over 1000 ms the arc sweep shrinks from 360 to 0
     * while the arrow fades in. The fade listener posts no redraw and relies on the sweep
     * animator, which has the same duration.
     */
    fun startDisconnectAnimation() {
        this.state = STATE_DISCONNECT;
        this.connectingAnimator.cancel()
        this.connectingIntAnimator.cancel()
        this.connectedAnimation.cancel()
        val arcAlphaAni: ValueAnimator = ValueAnimator.ofInt(0, 255);
        arcAlphaAni.addUpdateListener {
            val animatedValue: Int = arcAlphaAni.animatedValue as Int;
            centerAlpha = animatedValue;
            arcAlpha = 255 - animatedValue;
        }
        arcAlphaAni.interpolator = AnticipateInterpolator();
        arcAlphaAni.duration = 1000;
        arcAlphaAni.start();
        val disconnectRotateAnimator = ValueAnimator.ofFloat(360f, 0f);
        disconnectRotateAnimator.addUpdateListener {
            disconnectRotateAnimatedValue = (it.animatedValue as Float);
            postInvalidate();
        };
        disconnectRotateAnimator.interpolator = AccelerateDecelerateInterpolator();
        disconnectRotateAnimator.duration = 1000;
        disconnectRotateAnimator.start();
        // 缩放连接线
        val objectAnim = ValueAnimator.ofFloat(2f, 0f);
        objectAnim.duration = 800;
        objectAnim.repeatMode = ValueAnimator.REVERSE;
        objectAnim.interpolator = LinearInterpolator();
        objectAnim.addUpdateListener {
            val floatValue: Float = objectAnim.animatedValue as Float
            // The dash lengths are read only in the connected branch of onDraw, so here they only
            // affect a later connected state.
            dashOnLength = connectedArcScaleX * floatValue
            dashOffLength = connectedArcScaleY * floatValue
        }
        objectAnim.start();
    }

    /**
     * Paints in a fixed order each frame: the blurred full ring, then for the current state the
     * moving arc, the centre icon and, while connecting only, the dots. Each block wraps its
     * canvas changes in save and restore and resets the paint settings it changed, because both
     * paints are shared across blocks and frames.
     */
    override protected fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas);
        if (canvas == null) return;
        // Example with a 594 px side and a 30 px stroke: the inset is 15 + 30 = 45, so the bounds
        // run from 45 to 549 on both axes.
        arcBounds.also {
            it.set(
                strokeWidth / 2f + arcPadding,
                strokeWidth / 2f + arcPadding,
                viewWidth - strokeWidth / 2f - arcPadding,
                viewHeight - strokeWidth / 2f - arcPadding
            )
        }
        canvas.save();
        applyGradientShader(this.arcPaint);
        applyBlurMask(this.arcPaint);
        canvas.drawArc(
            arcBounds, 0f,
            360f, false, this.arcPaint
        )
        // Cleared so the connecting dots drawn later with arcPaint are not blurred.
        this.arcPaint.maskFilter = null
        canvas.restore();
        // The sweep equals the rotation angle, so the arc grows as it turns until the first turn
        // completes. After that it is a full dashed circle spinning with the canvas.
        if (state == STATE_CONNECTING) {
            canvas.save();
            if (connectingRotateStableAnimatedValue > 0f) {
                canvas.rotate(connectingRotateAnimatedValue, centerX, centerY);
            } else {
                canvas.rotate(connectingRotateAnimatedValue, centerX, centerY);
            }
            applyGradientShader(this.dashPaint);
            applyDashEffect(this.dashPaint);
            if (connectingRotateStableAnimatedValue > 0f) {
                canvas.drawArc(
                    arcBounds, 0f,
                    connectingRotateStableAnimatedValue, false, this.dashPaint
                )
            } else {
                canvas.drawArc(
                    arcBounds, 0f,
                    connectingRotateAnimatedValue, false, this.dashPaint
                )
            }
            // Removed so the dash does not carry into a later disconnected frame, which uses the
            // same paint without setting a path effect.
            this.dashPaint.pathEffect = null
            canvas.restore();
        }

        // A full circle whose dash and gap come from the scale animation. A new DashPathEffect is
        // built each frame because the lengths keep changing.
        if (state == STATE_CONNECTED) {
            canvas.save();
            canvas.rotate(connectedRotateAnimatedValue, centerX, centerY);
            applyGradientShader(this.dashPaint);
            dashFloatArray[0] = dashOnLength;
            dashFloatArray[1] = dashOffLength;
            this.dashPaint.pathEffect = DashPathEffect(dashFloatArray, 0f)
            canvas.drawArc(
                arcBounds, 0f,
                360f, false, this.dashPaint
            )
            this.dashPaint.pathEffect = null
            canvas.restore();
        }

        // Rotated by the last connected angle, so the faded arc starts where the connected ring
        // stopped. Alpha 125 is about half opacity and is set back to 255 afterwards.
        if (state == STATE_DISCONNECT) {
            canvas.save()
            canvas.rotate(connectedRotateAnimatedValue, centerX, centerY);
            applyGradientShader(this.dashPaint);
            dashPaint.alpha = 125;
            canvas.drawArc(
                arcBounds, 0f,
                disconnectRotateAnimatedValue, false, this.dashPaint
            )
            dashPaint.alpha = 255;
            canvas.restore();
        }

        if (state == STATE_DISCONNECT) {
            // 未连接的中间状态(箭头)
            canvas.save();
            // The icon is drawn around the origin after this translate, so the scale below shrinks
            // it toward the centre.
            canvas.translate(centerX, centerY);
            // Integer division: a 594 px canvas gives 74. Both half-extents are capped at this or
            // half the intrinsic size, whichever is smaller, as for the connected icon.
            val maxHalfSize = min(canvas.width, canvas.height) / 8;
            val halfWidth =
                min(maxHalfSize, this.centerDisconnectedDrawable.getIntrinsicWidth() / 2);
            val halfHeight = min(
                min(canvas.width, canvas.height) / 8,
                this.centerDisconnectedDrawable.getIntrinsicHeight() / 2
            );
            this.centerDisconnectedDrawable.setBounds(
                -halfWidth,
                -halfHeight,
                halfWidth,
                halfHeight
            )
            // Alpha and scale both follow centerAlpha, so the arrow fades in as it grows; at 128
            // it is about half size.
            this.centerDisconnectedDrawable.setAlpha(centerAlpha);
            canvas.scale(centerAlpha / 255f, centerAlpha / 255f)
            this.centerDisconnectedDrawable.draw(canvas);
            canvas.restore();
        }

        if (state == STATE_CONNECTED) {
            // 连接完成的中间状态(打钩)
            canvas.save();
            canvas.translate(centerX, centerY);
            val maxHalfSize = min(canvas.width, canvas.height) / 8;
            val halfWidth =
                min(maxHalfSize, this.centerConnectedDrawable.getIntrinsicWidth() / 2);
            val halfHeight =
                min(
                    min(canvas.width, canvas.height) / 8,
                    this.centerConnectedDrawable.getIntrinsicHeight() / 2
                );
            this.centerConnectedDrawable.setBounds(
                -halfWidth,
                -halfHeight,
                halfWidth,
                halfHeight
            )
            // Uses arcAlpha, which startConnectedAnimation raises from 0 to 255, so the check
            // grows in from a point.
            this.centerConnectedDrawable.setAlpha(arcAlpha);
            canvas.scale(arcAlpha / 255f, arcAlpha / 255f)
            this.centerConnectedDrawable.draw(canvas);
            canvas.restore();
        }

        // Three outlined dots lie 2 × arcPadding apart, 60 px either side of the centre, each with
        // a 15 px radius. A point drawn with the wide round stroke fills the one chosen by
        // connectingIntAnimatedValue, and its diameter equals strokeWidth.
        if (state == STATE_CONNECTING) {
            canvas.save()
            applyGradientShader(this.arcPaint);
            arcPaint.alpha = 255;
            arcPaint.strokeWidth = 3f;
            canvas.drawCircle(centerX - arcPadding * 2, centerY, arcPadding / 2, arcPaint);
            canvas.drawCircle(centerX, centerY, arcPadding / 2, arcPaint)
            canvas.drawCircle(centerX + arcPadding * 2, centerY, arcPadding / 2, arcPaint)
            arcPaint.strokeWidth = strokeWidth;
            if (connectingIntAnimatedValue == 0) {
                canvas.drawPoint(centerX - arcPadding * 2, centerY, this.arcPaint)
            }
            if (connectingIntAnimatedValue == 1) {
                canvas.drawPoint(centerX, centerY, this.arcPaint)
            }
            if (connectingIntAnimatedValue == 2) {
                canvas.drawPoint(centerX + arcPadding * 2, centerY, this.arcPaint)
            }
            canvas.restore();
        }
    }

    /**
     * Children exist only after inflation, so this lookup cannot be done in init.
     */
    override protected fun onFinishInflate() {
        super.onFinishInflate();
        stateTextView = findViewById<AppCompatTextView>(R.id.tv_state)
    }

    override protected fun onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The endless rotations stop with the screen that shows them.
        this.connectingAnimator.cancel()
        this.connectingIntAnimator.cancel()
        this.connectedAnimation.cancel()
    }

    override protected fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Forces a square of 55% of the screen width whatever the specs say, then rebuilds both tinted
     * icons. This runs on every measure pass, so the icon bitmaps are recreated each time.
     */
    override protected fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // 获取宽高
        viewWidth = MeasureSpec.getSize(widthMeasureSpec).toFloat()
        viewHeight = MeasureSpec.getSize(heightMeasureSpec).toFloat()

        val size = this.measureSquareSize(heightMeasureSpec);

        setMeasuredDimension(size, size);

        // 更新宽高并初始化相关参数
        viewWidth = size.toFloat()
        viewHeight = size.toFloat()
        centerX = size.toFloat() / 2f
        centerY = size.toFloat() / 2f

        // 调整半径和参数
        radius = (min(size, size).toFloat() / 2f)

        // 创建图片: 用渐变色填充图标的形状
        val centerDisconnectedResources: Resources = context.resources
        // The !! turns a failed drawable load into a NullPointerException here.
        val centerDisconnectedImageRawDrawable: Drawable =
            ContextCompat.getDrawable(context, R.drawable.conn_arrow)?.mutate()!!
        // Two-pass tint: first draw the icon into a bitmap at its intrinsic size, then fill a
        // second bitmap of the same size with the gradient.
        val centerDisconnectedRawBitmap = Bitmap.createBitmap(
            centerDisconnectedImageRawDrawable.intrinsicWidth,
            centerDisconnectedImageRawDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val centerDisconnectedRawCanvas = Canvas(centerDisconnectedRawBitmap)
        centerDisconnectedImageRawDrawable.setBounds(
            0, 0, centerDisconnectedRawCanvas.width, centerDisconnectedRawCanvas.height
        )
        centerDisconnectedImageRawDrawable.draw(centerDisconnectedRawCanvas)
        val centerDisconnectedPaint = Paint()
        centerDisconnectedPaint.isDither = true
        // This gradient spans only 100 px and clamps, so any part of an icon beyond x 100 takes
        // the end colour.
        centerDisconnectedPaint.shader = gradient
        val centerDisconnectedBitmap = Bitmap.createBitmap(
            centerDisconnectedRawBitmap.width,
            centerDisconnectedRawBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val centerDisconnectedCanvas = Canvas(centerDisconnectedBitmap)
        centerDisconnectedCanvas.drawRect(
            RectF(
                0f, 0f,
                centerDisconnectedRawBitmap.width.toFloat(),
                centerDisconnectedRawBitmap.height.toFloat()
            ),
            centerDisconnectedPaint
        )
        // 只保留图标形状内的渐变
        centerDisconnectedPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        // DST_IN scales the gradient already in the bitmap by the icon's alpha: opaque icon pixels
        // keep the full gradient and transparent ones are cleared.
        centerDisconnectedCanvas.drawBitmap(centerDisconnectedRawBitmap, 0f, 0f, centerDisconnectedPaint)
        this.centerDisconnectedDrawable = BitmapDrawable(centerDisconnectedResources, centerDisconnectedBitmap)

        val centerConnectedResources: Resources = context.resources
        // Same tinting steps as for the arrow, applied to the check icon.
        val centerConnectedImageRawDrawable: Drawable =
            ContextCompat.getDrawable(context, R.drawable.conn_done)?.mutate()!!
        val centerConnectedRawBitmap = Bitmap.createBitmap(
            centerConnectedImageRawDrawable.intrinsicWidth,
            centerConnectedImageRawDrawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val centerConnectedRawCanvas = Canvas(centerConnectedRawBitmap)
        centerConnectedImageRawDrawable.setBounds(
            0, 0, centerConnectedRawCanvas.width, centerConnectedRawCanvas.height
        )
        centerConnectedImageRawDrawable.draw(centerConnectedRawCanvas)
        val centerConnectedPaint = Paint()
        centerConnectedPaint.isDither = true
        centerConnectedPaint.shader = gradient
        val centerConnectedBitmap = Bitmap.createBitmap(
            centerConnectedRawBitmap.width,
            centerConnectedRawBitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val centerConnectedCanvas = Canvas(centerConnectedBitmap)
        centerConnectedCanvas.drawRect(
            RectF(
                0f, 0f,
                centerConnectedRawBitmap.width.toFloat(),
                centerConnectedRawBitmap.height.toFloat()
            ),
            centerConnectedPaint
        )
        // 只保留图标形状内的渐变
        centerConnectedPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        centerConnectedCanvas.drawBitmap(centerConnectedRawBitmap, 0f, 0f, centerConnectedPaint)
        this.centerConnectedDrawable = BitmapDrawable(centerConnectedResources, centerConnectedBitmap)

        setMeasuredDimension(size, size)
    }
}

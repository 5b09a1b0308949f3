/*
 * A FrameLayout that paints a moving translucent white band over its children. Attach, detach and
 * visibility changes all go through updateShimmer, which starts the sweep when isShown() is true
 * and stops it otherwise. The shimmering flag and the posted sweep runnable are the shared state.
 * Each run of the runnable invalidates the view, so dispatchDraw paints the band at a place set by
 * the time since startTime; it then posts itself again 16 ms later until stopShimmer removes it.
 */
package com.cc.vpn.design.shammer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Loading placeholder: sweeps a light band across its children while it is shown. The offer
 * screen hides it once the prices arrive, which stops the sweep.
 */
public class ShimmerLayout extends FrameLayout {
    private static final long SWEEP_DURATION = 1200L;
    private static final long FRAME_DELAY = 16L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean shimmering;
    private long startTime;

    // Redraws one frame of the sweep, then the next one a frame later.
    private final Runnable sweep = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public ShimmerLayout(Context context) {
        this(context, null);
    }

    public ShimmerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShimmerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateShimmer();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateShimmer();
    }

    /**
     * Sweeps only while this view and its parents are visible and attached.
     */
    private void updateShimmer() {
        if (isShown()) {
            startShimmer();
        } else {
            stopShimmer();
        }
    }

    private void startShimmer() {
        // This guard stops a second start from posting the runnable again, which would run two
        // redraw loops side by side.
        if (shimmering) {
            return;
        }
        shimmering = true;
        // Every start begins the sweep again from the left.
        startTime = SystemClock.uptimeMillis();
        post(sweep);
    }

    private void stopShimmer() {
        // With the flag cleared, any frame still drawn skips the band.
        shimmering = false;
        removeCallbacks(sweep);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int width = getWidth();
        if (!shimmering || width == 0) {
            return;
        }
        // This is the fraction of the current 1200 ms cycle. For example, 1500 ms after start
        // gives 300 % 1200 / 1200 = 0.25.
        float progress = (SystemClock.uptimeMillis() - startTime) % SWEEP_DURATION / (float) SWEEP_DURATION;
        // The band is half the width and travels from fully left to fully right.
        float band = width / 2f;
        // For width 400 the band is 200 wide. left moves from -200 at progress 0, where the band
        // lies just off the left edge, through 100 at 0.5, to nearly 400 at the end of a cycle.
        float left = -band + progress * (width + band);
        paint.setShader(new LinearGradient(left, 0, left + band, 0,
                new int[]{0x00FFFFFF, 0x66FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        // CLAMP repeats the transparent end colours outside the band, so this full-size rectangle
        // shows only the band.
        canvas.drawRect(0, 0, width, getHeight(), paint);
    }
}

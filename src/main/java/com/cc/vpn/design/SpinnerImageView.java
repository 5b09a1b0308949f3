/*
 * Image view showing a progress drawable that spins for as long as it is attached to a window.
 * Attaching builds and starts a new endless rotation, and detaching cancels and clears it. It also
 * carries the shared lazy id-to-view cache, which here can only match the view itself.
 */
package com.cc.vpn.design;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import com.cc.vpn.R;

import java.util.HashMap;

import kotlin.jvm.JvmOverloads;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SpinnerImageView extends AppCompatImageView {

    private HashMap viewCache;

    // Default-argument bridge: bit 2 drops the attribute set, bit 4 the style attribute
    public SpinnerImageView(Context context, AttributeSet set, int i, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : set, (mask & 4) != 0 ? 0 : i);
    }

    @JvmOverloads
    public SpinnerImageView(@NotNull Context context, @Nullable AttributeSet set, int i) {
        super(context, set, i);
        Intrinsics.checkNotNullParameter(context, "context");
        // Set in the three-argument constructor, which every other constructor reaches, so every
        // instance shows the same drawable.
        setImageResource(R.drawable.ic_progress_bar_png);
    }

    public final void startSpin() {
        // Both pivots are 0.5 relative to the view itself, so it turns about its centre: one full
        // turn every 800 ms, restarting forever.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800L);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setAnimationListener(new NoOpAnimationListener());
        // Each call builds a new animation and replaces any earlier one, so calling startSpin
        // twice restarts the turn from 0 degrees.
        setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    public final void stopSpin() {
        // getAnimation is null when nothing was started; otherwise cancel stops it, and
        // clearAnimation then detaches it from the view.
        Animation animation = getAnimation();
        if (animation != null) {
            animation.cancel();
        }
        clearAnimation();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ties the spin to window attachment, so a view added to the screen spins without the
        // caller starting it.
        startSpin();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopSpin();
    }

    @JvmOverloads
    public SpinnerImageView(@NotNull Context context) {
        // Mask 6 makes the bridge pass a null attribute set and style 0.
        this(context, null, 0, 6, null);
    }

    @JvmOverloads
    public SpinnerImageView(@NotNull Context context, @Nullable AttributeSet set) {
        // Mask 4 keeps the attribute set and passes style 0.
        this(context, set, 0, 4, null);
    }

    public void clearViewCache() {
        HashMap hashMap = viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Searches only on a miss or a stored null, then stores the result under the id.
     */
    public View findViewCached(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}

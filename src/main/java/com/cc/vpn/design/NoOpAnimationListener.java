/*
 * Animation listener whose three callbacks do nothing. The package-private constructor allows
 * creation only inside this package, where SpinnerImageView attaches one to its rotation.
 */
package com.cc.vpn.design;

import android.view.animation.Animation;

import org.jetbrains.annotations.Nullable;

public final class NoOpAnimationListener implements Animation.AnimationListener {

    NoOpAnimationListener() {}
    
    @Override
    public void onAnimationEnd(@Nullable Animation animation) {
    
    }
    
    @Override
    public void onAnimationRepeat(@Nullable Animation animation) {
    
    }
    
    @Override
    public void onAnimationStart(@Nullable Animation animation) {
    
    }
}

/*
 * TextSwitcher whose two child TextViews come from makeView, sized and colored from the auto3d
 * attributes. The constructor reads those attributes, registers itself as the view factory and
 * builds four flip animations and one fade-in. At first only the fade-in is installed. Callers
 * call applyForwardFlip or applyBackwardFlip before changing the text to install a matching in/out
 * pair. Rotate3dAnimation turns the text about the X axis around the switcher's centre while
 * shifting it by half the height, so the old and new text roll past each other.
 */
package com.cc.vpn.design;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cc.vpn.R;

/**
 * TextSwitcher with 3D flip animations.
 * This text switcher provides smooth 3D rotation transitions between text changes.
 */
public class FlipTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private Rotate3dAnimation forwardInAnimation;
    private Rotate3dAnimation forwardOutAnimation;
    private Rotate3dAnimation backwardInAnimation;
    private Rotate3dAnimation backwardOutAnimation;
    private AlphaAnimation fadeInAnimation;
    private Context context;
    private int textColor;
    private float textSize;

    public FlipTextSwitcher(Context context) {
        this(context, null);
    }

    /**
     * Creates a fade animation for smooth transitions.
     */
    private AlphaAnimation createFadeAnimation() {
        AlphaAnimation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        // Alpha goes from 0 to 1 over 700 ms, and fillAfter keeps the view fully opaque after the
        // animation ends.
        fadeAnimation.setDuration(700);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setInterpolator(new AccelerateInterpolator());
        return fadeAnimation;
    }
    
    /**
     * Creates a 3D flip animation with specified parameters.
     */
    private Rotate3dAnimation createFlipAnimation(float fromDegrees, float toDegrees, 
                                                  boolean entering, boolean forward) {
        Rotate3dAnimation flipAnimation = new Rotate3dAnimation(fromDegrees, toDegrees, 
                                                                entering, forward);
        flipAnimation.setDuration(400);
        // fillAfter is false, so the rotation is dropped when the 400 ms run ends and the view
        // draws untransformed.
        flipAnimation.setFillAfter(false);
        flipAnimation.setInterpolator(new AccelerateInterpolator());
        return flipAnimation;
    }

    /**
     * Custom 3D rotation animation for flip effect.
     */
    class Rotate3dAnimation extends Animation {
        private final float fromDegrees;
        private final float toDegrees;
        private final boolean isEntering;
        private float pivotX;
        private float pivotY;
        private final boolean isForward;
        private Camera camera;

        public Rotate3dAnimation(float fromDegrees, float toDegrees, 
                                boolean entering, boolean forward) {
            this.fromDegrees = fromDegrees;
            this.toDegrees = toDegrees;
            isEntering = entering;
            isForward = forward;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Linear between the two angles; for the forward-in pair, -90 to 0 at interpolatedTime
            // 0.5 gives -45 degrees.
            final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
            final float centerX = pivotX;
            final float centerY = pivotY;
            final Camera camera = this.camera;
            final int direction = isForward ? 1 : -1;
            final Matrix matrix = transformation.getMatrix();
            
            // save and restore around the per-frame changes keep translation and rotation from
            // building up on the shared Camera across frames.
            camera.save();
            if (isEntering) {
                // An entering view starts offset by a full half-height, direction times pivotY,
                // and reaches 0 at the end. A leaving view starts at 0 and ends at that offset.
                // With height 100 and forward direction, entering goes from -50 to 0 and leaving
                // from 0 to 50.
                camera.translate(0.0f, direction * pivotY * (interpolatedTime - 1), 0.0f);
            } else {
                camera.translate(0.0f, direction * pivotY * (interpolatedTime), 0.0f);
            }
            camera.rotateX(degrees);
            camera.getMatrix(matrix);
            camera.restore();
            
            // Transform matrix to rotate around center
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // The Camera only exists after initialize, which the framework calls before the first
            // frame, so applyTransformation depends on it having run.
            camera = new Camera();
            // Animation has no getWidth or getHeight, so these calls reach the enclosing switcher.
            // The pivot is the switcher's centre, not the width and height passed in. Integer
            // division applies, so a height of 41 gives 20.
            pivotY = getHeight() / 2;
            pivotX = getWidth() / 2;
        }
    }

    public FlipTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Load custom attributes
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.auto3d);
        // Reads index 1 of the auto3d array as a dimension in pixels, defaulting to 16, and index
        // 0 as the color, defaulting to colorAccent.
        textSize = styledAttributes.getDimension(1, 16);
        textColor = styledAttributes.getColor(0, 
                                             context.getResources().getColor(R.color.colorAccent));
        styledAttributes.recycle();
        
        this.context = context;
        // The factory must be set before any text is shown, because the switcher builds its two
        // children through makeView.
        setFactory(this);
        setupAnimations();
    }

    /**
     * Setup all flip animations.
     */
    public void setupAnimations() {
        // Forward brings the new text in from -90 while the old one leaves toward 90; backward
        // mirrors both angles.
        forwardInAnimation = createFlipAnimation(-90, 0, true, true);
        forwardOutAnimation = createFlipAnimation(0, 90, false, true);
        backwardInAnimation = createFlipAnimation(90, 0, true, false);
        backwardOutAnimation = createFlipAnimation(0, -90, false, false);
        
        fadeInAnimation = createFadeAnimation();
        // No out-animation is set yet, so text changes before a flip method is called only fade
        // in.
        setInAnimation(fadeInAnimation);
    }

    /**
     * Apply forward flip animation.
     */
    public void applyForwardFlip() {
        // Identity checks skip the setter when the same instance is already installed.
        if (getInAnimation() != forwardInAnimation) {
            setInAnimation(forwardInAnimation);
        }
        if (getOutAnimation() != forwardOutAnimation) {
            setOutAnimation(forwardOutAnimation);
        }
    }

    /**
     * Apply backward flip animation.
     */
    public void applyBackwardFlip() {
        if (getInAnimation() != backwardInAnimation) {
            setInAnimation(backwardInAnimation);
        }
        if (getOutAnimation() != backwardOutAnimation) {
            setOutAnimation(backwardOutAnimation);
        }
    }
    
    @Override
    public View makeView() {
        // Inflated without a parent, so the XML root's layout parameters are not applied here.
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.singal_textview, null);
        // getDimension already returned pixels, so the size is applied in px and the default 16
        // means 16 px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setTextColor(textColor);
        return view;
    }
}

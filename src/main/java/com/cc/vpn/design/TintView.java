package com.cc.vpn.design;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.cc.vpn.theme.ThemeDefaults;
import com.cc.vpn.theme.ThemeValueProvider;
import com.cc.vpn.theme.ThemeValues;

/**
 * Custom View that tints itself based on theme configuration.
 * This view automatically applies accent colors to its background when window mode is enabled.
 */
public class TintView extends View {
    
    /**
     * The field initializer runs after super() returns and before each constructor body, so
     * tintConfig is already set when applyTint is called.
     */
    private ThemeValues tintConfig = new ThemeValueProvider();

    /**
     * Each constructor tints once, right after super() has applied any background from XML
     * attributes or style.
     */
    public TintView(Context context) {
        super(context);
        applyTint();
    }

    /**
     * Applies tinting to the view's background based on current theme configuration.
     * Only applies tint in window mode and when custom color is different from default.
     */
    void applyTint() {
        // Only apply tint in window mode
        if (!tintConfig.isWindowModeEnabled()) {
            return;
        }
        
        // Only a background present at construction is tinted, because nothing calls applyTint
        // again when it changes.
        Drawable background = getBackground();
        if (background == null) {
            return;
        }
        
        int customColor = tintConfig.getAccentColor();
        // A color equal to the default leaves the drawable's own tint in place.
        if (customColor != ThemeDefaults.getDefaultColor()) {
            background.setTint(customColor);
        }
    }

    public TintView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyTint();
    }

    public TintView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTint();
    }

    public TintView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTint();
    }
}

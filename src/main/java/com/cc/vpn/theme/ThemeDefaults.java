package com.cc.vpn.theme;

import android.graphics.Color;

public final class ThemeDefaults {
    // Stands for "no colour set": a view keeps its own colours when a theme value equals it.
    private static final int DEFAULT_COLOR = Color.parseColor("#00000000");
    public static final char SEPARATOR = '|';

    public static final int getDefaultColor() {
        return DEFAULT_COLOR;
    }
}

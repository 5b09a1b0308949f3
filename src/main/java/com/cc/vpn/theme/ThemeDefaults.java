package com.cc.vpn.theme;

import android.graphics.Color;

public final class ThemeDefaults {
    private static final int DEFAULT_COLOR = Color.parseColor("");
    public static final char SEPARATOR = '|';

    public static final int getDefaultColor() {
        return DEFAULT_COLOR;
    }
}

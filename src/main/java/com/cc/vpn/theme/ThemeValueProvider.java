/*
 * Turns the current ThemeConfig into ready-to-use Android values: colours as ints, colour groups
 * as int arrays, a gradient orientation, flags and ratios. Every method follows the same path: it
 * starts from a fallback, fetches the config afresh from ConfigProvider, parses the needed field
 * and returns the fallback if the config is null or any step throws. Each exception is logged
 * under one tag rather than propagated, so callers never see parse errors. Since nothing is
 * cached, a config change shows up on the next call, and repeated calls re-split and re-parse the
 * strings.
 */
package com.cc.vpn.theme;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.o.r.g.config.ConfigProvider;
import org.o.r.g.log.Logger;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/**
 * Holds no theme state of its own; the only state kept across calls is the config source and the
 * log tag.
 */
public final class ThemeValueProvider implements ThemeValues {
    /**
     * Tag passed to every Logger.error call in this class and returned by getTag.
     */
    @NotNull
    private final String tag = "StyleValue";
    /**
     * The singleton is fetched once when the provider is built; getThemeConfig is still called on
     * each request, so later config updates are visible.
     */
    private final ConfigProvider configManager = ConfigProvider.Companion.getInstance();

    @Override
    public int getSplashIconThirdColor() {
        // ThemeDefaults' "no colour set" value, returned when the config is missing or the third
        // entry is absent or unparsable.
        int color = ThemeDefaults.getDefaultColor();
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                String colors = config.getSplashIconColor();
                if (colors != null) {
                    // Split is literal on '|' with no limit; with "#A1000000|#B2000000", get(2)
                    // throws IndexOutOfBoundsException, which the catch turns into the default
                    // colour.
                    color = Color.parseColor(StringsKt.split(colors, new char[]{ThemeDefaults.SEPARATOR}, false, 0).get(2));
                }
            }
        } catch (Exception e) {
            // Catching Exception covers both a bad index and the IllegalArgumentException from
            // Color.parseColor, so a bad value never crashes theming.
            Logger.error(this.tag, e);
        }
        return color;
    }

    @Override
    public int getAccentColor() {
        int color = ThemeDefaults.getDefaultColor();
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                String accent = config.getAccentColor();
                if (accent != null) {
                    // The whole string is parsed as one colour, so a value holding '|' fails here
                    // and yields the default colour.
                    color = Color.parseColor(accent);
                }
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return color;
    }

    @Override
    @NotNull
    public int[] getHomeServerItemColors() {
        // Empty fallback: toIntArray turns it into a zero-length array, never null.
        Collection result = CollectionsKt.emptyList();
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                String colors = config.getHomeRouteColor();
                if (colors != null) {
                    // An empty string or a trailing '|' produces an empty entry, and parsing it
                    // throws.
                    Iterable parts = StringsKt.split(colors, new char[]{ThemeDefaults.SEPARATOR}, false, 0);
                    // collectionSizeOrDefault returns the split list's size, so the ArrayList
                    // starts at exactly the number of entries.
                    Collection values = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                    Iterator iterator = parts.iterator();
                    while (iterator.hasNext()) {
                        // If any entry fails to parse, control jumps to the catch before result is
                        // replaced, so callers get an empty array, never a partial one.
                        values.add(Integer.valueOf(Color.parseColor((String) iterator.next())));
                    }
                    result = values;
                }
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        // "#FF0000|#00FF00" ends here as a two-element int array in the same order as the string.
        return CollectionsKt.toIntArray(result);
    }

    @Override
    @NotNull
    public GradientDrawable.Orientation getWindowOrientation() {
        // Fallback used when the config is missing, throws, or names no known orientation.
        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                String name = config.getWindowOrientation();
                if (name != null) {
                    // Switching on a String compares with equals, so matching is case-sensitive
                    // and "top_bottom" falls to default; the null check above matters because
                    // switching on null would throw.
                    switch (name) {
                        case "BOTTOM_TOP":
                            return GradientDrawable.Orientation.BOTTOM_TOP;
                        case "RIGHT_LEFT":
                            return GradientDrawable.Orientation.RIGHT_LEFT;
                        case "LEFT_RIGHT":
                            return GradientDrawable.Orientation.LEFT_RIGHT;
                        case "BL_TR":
                            return GradientDrawable.Orientation.BL_TR;
                        case "BR_TL":
                            return GradientDrawable.Orientation.BR_TL;
                        case "TL_BR":
                            return GradientDrawable.Orientation.TL_BR;
                        case "TR_BL":
                            return GradientDrawable.Orientation.TR_BL;
                        case "TOP_BOTTOM":
                            return GradientDrawable.Orientation.TOP_BOTTOM;
                        default:
                            // An unrecognised name leaves the loop here and reaches the TOP_BOTTOM
                            // fallback below.
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return orientation;
    }

    @Override
    public int getWindowBackgroundMode() {
        // Used only when the config is absent or reading it throws; a present config always wins,
        // even with an unexpected mode number.
        int mode = WindowBgMode.USE_Default;
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                mode = config.getWindowBackground();
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return mode;
    }

    @Override
    public boolean isWindowModeEnabled() {
        boolean enabled = false;
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                enabled = config.isWindowModeEnable();
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return enabled;
    }

    @Override
    @NotNull
    public int[] getSkuItemColors() {
        // Same split-parse-convert path as getHomeServerItemColors, applied to the SKU item
        // colours.
        Collection result = CollectionsKt.emptyList();
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                String colors = config.getItemSkuCrArray();
                if (colors != null) {
                    Iterable parts = StringsKt.split(colors, new char[]{ThemeDefaults.SEPARATOR}, false, 0);
                    Collection values = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                    Iterator iterator = parts.iterator();
                    while (iterator.hasNext()) {
                        values.add(Integer.valueOf(Color.parseColor((String) iterator.next())));
                    }
                    result = values;
                }
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return CollectionsKt.toIntArray(result);
    }

    @Override
    @NotNull
    public int[] getCoverColors() {
        // Same pattern for the cover colours: any bad entry empties the result.
        Collection result = CollectionsKt.emptyList();
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                String colors = config.getCoverThemeColor();
                if (colors != null) {
                    Iterable parts = StringsKt.split(colors, new char[]{ThemeDefaults.SEPARATOR}, false, 0);
                    Collection values = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                    Iterator iterator = parts.iterator();
                    while (iterator.hasNext()) {
                        values.add(Integer.valueOf(Color.parseColor((String) iterator.next())));
                    }
                    result = values;
                }
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return CollectionsKt.toIntArray(result);
    }

    @Override
    public boolean isForceOpenAdActivity() {
        // Defaults to false, so the behaviour stays off unless a config explicitly sets it.
        boolean enabled = false;
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                enabled = config.isWindowForceOpenAdActivity();
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return enabled;
    }

    @Override
    @NotNull
    public int[] getButtonFillColors() {
        // Same pattern for the button fill colours.
        Collection result = CollectionsKt.emptyList();
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                String colors = config.getButtonFillColor();
                if (colors != null) {
                    Iterable parts = StringsKt.split(colors, new char[]{ThemeDefaults.SEPARATOR}, false, 0);
                    Collection values = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                    Iterator iterator = parts.iterator();
                    while (iterator.hasNext()) {
                        values.add(Integer.valueOf(Color.parseColor((String) iterator.next())));
                    }
                    result = values;
                }
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return CollectionsKt.toIntArray(result);
    }

    @Override
    public boolean isCoverRemoteEnabled() {
        boolean enabled = false;
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                enabled = config.isCoverRemoteEnable();
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return enabled;
    }

    @Override
    public float getSplashIconForegroundRatio() {
        // Fallback only when no config is available; a loaded config supplies its stored value
        // even if that value is 0.
        float ratio = 0.618f;
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                ratio = config.getSplashIconRatio();
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return ratio;
    }

    @Override
    public int getSplashIconFirstColor() {
        int color = ThemeDefaults.getDefaultColor();
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                String colors = config.getSplashIconColor();
                if (colors != null) {
                    // Entry 0 of the splash colour list; an empty string still gives one empty
                    // entry, which fails to parse and yields the default colour.
                    color = Color.parseColor(StringsKt.split(colors, new char[]{ThemeDefaults.SEPARATOR}, false, 0).get(0));
                }
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return color;
    }

    @Override
    public float getSplashIconCornerRatio() {
        // Corner fallback, used only when the config is missing or throws, as with the foreground
        // ratio.
        float ratio = 0.1f;
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                ratio = config.getSplashIconCorner();
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return ratio;
    }

    @Override
    @NotNull
    public List<String> getWindowFilterActivities() {
        // Empty list when the config or field is missing; the list is not an int array because
        // entries stay as text.
        List result = CollectionsKt.emptyList();
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                String activities = config.getWindowFilterActivities();
                if (activities != null) {
                    Iterable parts = StringsKt.split(activities, new char[]{ThemeDefaults.SEPARATOR}, false, 0);
                    ArrayList values = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                    Iterator iterator = parts.iterator();
                    while (iterator.hasNext()) {
                        // Entries are copied without parsing, so nothing in this loop throws. An
                        // empty config string therefore yields a one-element list holding "", not
                        // an empty list.
                        values.add((String) iterator.next());
                    }
                    result = values;
                }
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return result;
    }

    @Override
    public boolean isSplashCloudIconEnabled() {
        boolean enabled = false;
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                enabled = config.isSplashCloudEnable();
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return enabled;
    }

    @Override
    public int getSplashIconSecondColor() {
        int color = ThemeDefaults.getDefaultColor();
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                String colors = config.getSplashIconColor();
                if (colors != null) {
                    // Entry 1: a single-colour string makes get(1) throw, so the second colour
                    // falls back while the first still parses.
                    color = Color.parseColor(StringsKt.split(colors, new char[]{ThemeDefaults.SEPARATOR}, false, 0).get(1));
                }
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return color;
    }

    @Override
    @NotNull
    public int[] getServerItemColors() {
        // Same pattern for the server list colours.
        Collection result = CollectionsKt.emptyList();
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                String colors = config.getServerListSkinColor();
                if (colors != null) {
                    Iterable parts = StringsKt.split(colors, new char[]{ThemeDefaults.SEPARATOR}, false, 0);
                    Collection values = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                    Iterator iterator = parts.iterator();
                    while (iterator.hasNext()) {
                        values.add(Integer.valueOf(Color.parseColor((String) iterator.next())));
                    }
                    result = values;
                }
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        return CollectionsKt.toIntArray(result);
    }

    @Override
    @NotNull
    public int[] getWindowColors() {
        // Same pattern for the window colours; callers must handle a zero-length array, for
        // example when one entry is malformed.
        Collection result = CollectionsKt.emptyList();
        try {
            ThemeConfig config = this.configManager.getThemeConfig();
            if (config != null) {
                String colors = config.getWindowThemeColor();
                if (colors != null) {
                    Iterable parts = StringsKt.split(colors, new char[]{ThemeDefaults.SEPARATOR}, false, 0);
                    Collection values = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));
                    Iterator iterator = parts.iterator();
                    while (iterator.hasNext()) {
                        values.add(Integer.valueOf(Color.parseColor((String) iterator.next())));
                    }
                    result = values;
                }
            }
        } catch (Exception e) {
            Logger.error(this.tag, e);
        }
        // The array order matches the order of the entries in the config string.
        return CollectionsKt.toIntArray(result);
    }

    /**
     * Exposes the fixed log tag so other code can log under the same name.
     */
    @NotNull
    public final String getTag() {
        return this.tag;
    }
}

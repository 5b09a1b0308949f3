/*
 * A base style whose only behaviour is its layout id; any subclass that does not override layoutId
 * inflates the same native_ad layout.
 */
package org.o.r.g.request;

import com.cc.vpn.R;

/**
 * How a native ad is shown. The listener classes in org.o.r.g.listener are the styles the remote
 * config picks by number; each shows the native ad layout.
 */
public class AdStyle {
    /**
     * The layout's root is a UnifiedNativeAdView with the views NativeAdItem binds.
     */
    public int layoutId() {
        return R.layout.native_ad;
    }
}

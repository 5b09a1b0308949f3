package org.o.r.g.listener;

import org.o.r.g.request.AdStyle;

/**
 * Style 6.
 */
public class NativeAdListener extends AdStyle {
}

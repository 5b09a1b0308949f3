package org.o.r.g.listener;

import org.o.r.g.request.AdStyle;

/**
 * Style 2; also the splash and result native loads.
 */
public class SplashAdListener extends AdStyle {
}

package org.o.r.g.listener;

import org.o.r.g.request.AdStyle;

/**
 * Style 1, and the style of any number the config does not know.
 */
public class FallbackAdListener extends AdStyle {
}

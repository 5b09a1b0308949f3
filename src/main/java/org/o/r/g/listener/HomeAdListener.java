package org.o.r.g.listener;

import org.o.r.g.request.AdStyle;

/**
 * Style 4.
 */
public class HomeAdListener extends AdStyle {
}

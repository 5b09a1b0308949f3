package org.o.r.g.listener;

import org.o.r.g.request.AdStyle;

/**
 * The result card's style.
 */
public class GenericAdListener extends AdStyle {
}

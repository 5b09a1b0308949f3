package org.o.r.g.listener;

import org.o.r.g.request.AdStyle;

/**
 * Style 3.
 */
public class ResultAdListener extends AdStyle {
}

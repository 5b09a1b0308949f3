package org.o.r.g.listener;

import org.o.r.g.request.AdStyle;

/**
 * Style 5.
 */
public class ExitAdListener extends AdStyle {
}

/*
 * Declares no members; its private constructor blocks instantiation.
 */
package org.o.r.g.util;

public final class Util {
    private Util() {
    }
}

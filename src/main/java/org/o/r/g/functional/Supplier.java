/*
 * Declares a no-argument provider of a value of type T.
 */
package org.o.r.g.functional;

public interface Supplier<T> {
    T get();
}

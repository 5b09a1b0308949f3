package com.google.firebase.components;

import java.util.Set;

/**
 * Stand-in for Firebase's component container, as a factory reads it: every value given for an
 * interface.
 */
public interface ComponentContainer {
    <T> Set<T> setOf(Class<T> anInterface);
}

package com.google.firebase.components;

/**
 * Stand-in for a Firebase component dependency: the component needs the set of all values given
 * for an interface.
 */
public final class Dependency {
    private final Class<?> anInterface;

    private Dependency(Class<?> anInterface) {
        this.anInterface = anInterface;
    }

    public static Dependency setOf(Class<?> anInterface) {
        return new Dependency(anInterface);
    }
}

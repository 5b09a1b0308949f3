package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase's component description: what a library provides (an interface, made by a
 * factory or given as a value) and what it needs. Nothing here runs a component container.
 */
public final class Component<T> {
    private final Class<T> providedInterface;
    private final List<Dependency> dependencies;
    private final ComponentFactory<T> factory;
    private final T value;

    private Component(Class<T> providedInterface, List<Dependency> dependencies,
                      ComponentFactory<T> factory, T value) {
        this.providedInterface = providedInterface;
        this.dependencies = dependencies;
        this.factory = factory;
        this.value = value;
    }

    public static <T> Builder<T> builder(Class<T> providedInterface) {
        return new Builder<>(providedInterface);
    }

    /**
     * A value that joins the set of all values given for the interface.
     */
    public static <T> Component<T> intoSet(T value, Class<T> providedInterface) {
        return new Component<>(providedInterface, Collections.<Dependency>emptyList(), null, value);
    }

    public static final class Builder<T> {
        private final Class<T> providedInterface;
        private final List<Dependency> dependencies = new ArrayList<>();
        private ComponentFactory<T> factory;

        private Builder(Class<T> providedInterface) {
            this.providedInterface = providedInterface;
        }

        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        /**
         * No check that a factory was set, while Firebase's build throws without one.
         */
        public Component<T> build() {
            return new Component<>(providedInterface, dependencies, factory, null);
        }
    }
}

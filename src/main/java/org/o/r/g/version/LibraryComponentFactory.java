/*
 * Singleton Firebase ComponentFactory for the VersionInfo component. Each create call takes the
 * container's full set of LibraryVersion entries and the shared LibraryRegistry and wraps them in
 * a new LibraryVersionInfo.
 */
package org.o.r.g.version;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class LibraryComponentFactory implements ComponentFactory {
    private static final LibraryComponentFactory INSTANCE = new LibraryComponentFactory();

    private LibraryComponentFactory() {
    }

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create(ComponentContainer container) {
        return new LibraryVersionInfo(container.setOf(LibraryVersion.class), LibraryRegistry.getInstance());
    }
}

/*
 * Wraps one library name and version as a Firebase component contributed into the LibraryVersion
 * set that LibraryVersionInfo's component depends on.
 */
package org.o.r.g.version;

import com.google.firebase.components.Component;

public class LibraryVersionComponent {
    private LibraryVersionComponent() {
    }

    public static Component<?> create(String libraryName, String version) {
        return Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }
}

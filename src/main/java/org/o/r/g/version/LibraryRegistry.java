/*
 * Process-wide holder of library name and version pairs registered at runtime, which
 * LibraryVersionInfo reads alongside the versions contributed through components. One lazily
 * created instance is shared, and reads and writes lock on the version set.
 */
package org.o.r.g.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LibraryRegistry {
    private static volatile LibraryRegistry instance;
    private final Set<LibraryVersion> versions = new HashSet<>();

    LibraryRegistry() {
    }

    public static LibraryRegistry getInstance() {
        // Double-checked locking. The volatile field makes the published instance visible to other
        // threads, and the second check inside the lock stops two racing threads from each
        // creating one.
        LibraryRegistry registry = instance;
        if (registry == null) {
            synchronized(LibraryRegistry.class) {
                registry = instance;
                if (registry == null) {
                    registry = new LibraryRegistry();
                    instance = registry;
                }
            }
        }

        return registry;
    }

    Set<LibraryVersion> getVersions() {
        synchronized(this.versions) {
            // A copy taken under the lock, so a later registerVersion cannot disturb the reader.
            return Collections.unmodifiableSet(new HashSet<>(this.versions));
        }
    }

    /**
     * Entries compare by name and version, so registering the same pair twice keeps one entry,
     * while the same name with a new version adds a second.
     */
    public void registerVersion(String libraryName, String version) {
        synchronized(this.versions) {
            this.versions.add(LibraryVersion.create(libraryName, version));
        }
    }
}

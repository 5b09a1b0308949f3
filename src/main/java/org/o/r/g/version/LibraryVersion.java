/*
 * Immutable name and version pair; create returns a LibraryVersionValue, which rejects null fields
 * and defines equality over both.
 */
package org.o.r.g.version;

import com.google.auto.value.AutoValue;

import javax.annotation.Nonnull;

@AutoValue
abstract class LibraryVersion {
    LibraryVersion() {
    }

    static LibraryVersion create(String libraryName, String version) {
        return new LibraryVersionValue(libraryName, version);
    }

    @Nonnull
    public abstract String libraryName();

    @Nonnull
    public abstract String version();
}

/*
 * Concrete value behind LibraryVersion. It holds two non-null strings and defines equals, hashCode
 * and toString over both, which lets LibraryRegistry's HashSet drop duplicate pairs.
 */
package org.o.r.g.version;

import javax.annotation.Nonnull;

final class LibraryVersionValue extends LibraryVersion {
    private final String libraryName;
    private final String version;

    LibraryVersionValue(String libraryName, String version) {
        // libraryName is checked first, so when both arguments are null the exception names
        // libraryName.
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        } else {
            this.libraryName = libraryName;
            if (version == null) {
                throw new NullPointerException("Null version");
            } else {
                this.version = version;
            }
        }
    }

    @Override
    @Nonnull
    public String libraryName() {
        return this.libraryName;
    }

    @Override
    @Nonnull
    public String version() {
        return this.version;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if (other == this) {
            return true;
        } else if (other instanceof LibraryVersion) {
            LibraryVersion that = (LibraryVersion)other;
            if (!this.libraryName.equals(that.libraryName()) || !this.version.equals(that.version())) {
                result = false;
            }

            return result;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // XORs the name hash with 1000003, multiplies by 1000003, then XORs in the version hash.
        // It uses only the two fields equals compares, so equal values hash alike.
        return (this.libraryName.hashCode() ^ 1000003) * 1000003 ^ this.version.hashCode();
    }

    @Override
    public String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }
}

/*
 * Produces a space-separated list of name/version entries. The component from getComponent depends
 * on the set of all contributed LibraryVersion entries and is built by LibraryComponentFactory.
 * The constructor formats that set once, and each getVersionInfo call appends whatever
 * LibraryRegistry holds at that moment, so runtime registrations show up without rebuilding the
 * object.
 */
package org.o.r.g.version;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionInfo implements VersionInfo {
    private final String versions;
    private final LibraryRegistry registry;

    LibraryVersionInfo(Set<LibraryVersion> libraryVersions, LibraryRegistry registry) {
        this.versions = formatVersions(libraryVersions);
        this.registry = registry;
    }

    public static Component<VersionInfo> getComponent() {
        return Component.builder(VersionInfo.class).add(Dependency.setOf(LibraryVersion.class)).factory(LibraryComponentFactory.getInstance()).build();
    }

    // 拼成 "name/version name/version" 的形式
    private static String formatVersions(Set<LibraryVersion> libraryVersions) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryVersion> iterator = libraryVersions.iterator();

        while (iterator.hasNext()) {
            LibraryVersion libraryVersion = iterator.next();
            builder.append(libraryVersion.libraryName());
            builder.append('/');
            builder.append(libraryVersion.version());
            // The separator is added only when another entry follows, so there is no trailing
            // space and an empty set yields an empty string.
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }

        return builder.toString();
    }

    @Override
    public String getVersionInfo() {
        // With component entries a/1 and b/2 and a registry holding c/3, the result is a/1 b/2
        // c/3, with order following each set's iteration. With an empty registry, the string fixed
        // at construction is returned unchanged.
        return this.registry.getVersions().isEmpty() ? this.versions : this.versions + " " + formatVersions(this.registry.getVersions());
    }
}

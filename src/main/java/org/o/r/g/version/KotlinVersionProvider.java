/*
 * Reports the Kotlin runtime version as a string. It returns null when the Kotlin standard library
 * is absent at runtime and loading KotlinVersion throws NoClassDefFoundError.
 */
package org.o.r.g.version;

import androidx.annotation.Nullable;

import kotlin.KotlinVersion;

public final class KotlinVersionProvider {
    private KotlinVersionProvider() {
    }

    @Nullable
    public static String getKotlinVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError error) {
            return null;
        }
    }
}

/*
 * Single-method contract exposing a combined library version string.
 */
package org.o.r.g.version;

public interface VersionInfo {
    String getVersionInfo();
}

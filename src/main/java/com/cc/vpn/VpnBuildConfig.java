package com.cc.vpn;

/**
 * A class to hold the compile time constants for this application.
 *
 */
public final class VpnBuildConfig {
    /**
     * These values are inlined into callers at compile time. They mark a release build.
     */
    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "free.vpn.fast.proxy.arrow";

    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = 1011088;

    public static final String VERSION_NAME = "1.1.1088";
}

/*
 * Fixed build constants for this release build: the application id, build type, flavor, version
 * code and name, and a debug flag set to false.
 */
package com.lanrivex.qingyi;

public final class AppBuildInfo {
    public static final String APPLICATION_ID = "com.lanrivex.qingyi";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "yingyongbao";
    public static final int VERSION_CODE = 53;
    public static final String VERSION_NAME = "1.1.42";
    // Fields from build type: release
    public static final boolean DEBUG = false;
}

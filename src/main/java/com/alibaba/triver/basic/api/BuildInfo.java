/*
 * Holds fixed build constants for this module: a release build with debugging off, an empty
 * flavor, version code 2 and version name "2.0".
 */
package com.alibaba.triver.basic.api;

/**
 * Triver Basic Build Information.
 */
public final class BuildInfo {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.alibaba.triver.basic.api";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "2.0";
}

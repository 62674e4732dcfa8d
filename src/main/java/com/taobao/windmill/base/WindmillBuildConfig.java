/*
 * Compile-time constants naming this module's package, build type, flavor and version, with debug
 * switched off.
 */
package com.taobao.windmill.base;

public final class WindmillBuildConfig {
  public static final String PACKAGE_NAME = "com.taobao.windmill.basic";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0";
  public static final boolean DEBUG = false;
}

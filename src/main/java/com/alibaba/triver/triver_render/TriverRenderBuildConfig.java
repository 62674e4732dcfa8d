/*
 * Fixed build constants for the triver_render library: a release build with debug off, no flavor,
 * and its version code and name.
 */
package com.alibaba.triver.triver_render;

public final class TriverRenderBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.alibaba.triver.triver_render";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0.12.37-bc-10";
}

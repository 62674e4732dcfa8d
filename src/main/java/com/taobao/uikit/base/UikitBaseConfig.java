/*
 * Holds fixed build metadata for the uikit_base component as public static constants, describing a
 * release, non-debug build at version 2.0.
 */
package com.taobao.uikit.base;

/**
 * 组件{@code uikit_base}
 *
 */
public final class UikitBaseConfig {
  public static final String packageName = "com.taobao.triver.uikit_base";
  public static final boolean debugMode = false;
  public static final String buildType = "release";
  public static final String versionName = "2.0";
  public static final int versionCode = 2;
  public static final String flavor = "";
}

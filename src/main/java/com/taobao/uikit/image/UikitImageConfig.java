/*
 * Holds fixed build metadata for the uikit_image component as public static constants, describing
 * a release, non-debug build at version 2.0.
 */
package com.taobao.uikit.image;

/**
 * 组件{@code uikit_image}
 *
 */
public final class UikitImageConfig {
  public static final String packageName = "com.taobao.triver.uikit_image";
  public static final boolean debugMode = false;
  public static final String buildType = "release";
  public static final String versionName = "2.0";
  public static final int versionCode = 2;
  public static final String flavor = "";
}

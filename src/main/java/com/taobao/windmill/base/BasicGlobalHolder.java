/*
 * Keeps the process-wide Context and uses its cache directory to locate a native library file
 * named "lib" plus the given name plus ".so", by swapping "/cache" in that path for "/lib".
 */
package com.taobao.windmill.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class BasicGlobalHolder {

  private static final String TAG = "BasicGlobalHolder";
  /**
   * The first non-null context wins; later setContext calls are ignored.
   */
  private static volatile Context appContext;

  public static void setContext(Context context) {
    if (appContext == null) {
      appContext = context;
    }
  }

  public static Context getContext() {
    return appContext;
  }

  /**
   * Returns findSoPath's result when it is non-empty; an empty or null result, or any exception,
   * yields null.
   */
  public static String findLibJscPath(String jscName) {
    String libJscRealPath = null;

    try {
      String libJsiPath = System.getProperty("java.library.path");
      libJscRealPath = findSoPath(jscName);
      if (!TextUtils.isEmpty(libJscRealPath)) {
        return libJscRealPath;
      }
      Log.e(TAG, "findLibJscRealPath " + libJscRealPath);
    } catch (Exception e) {
      Log.e(TAG, "getLibJScRealPath exception:", e);
    }
    return null;
  }


  private static String getCacheDirPath() {
    Context context = getContext();
    return context != null ? context.getCacheDir().getPath() : null;
  }


  private static String findSoPath(String jscName) {
    String path = null;
    String soName = "lib" + jscName + ".so";

    String cacheDirPath = getCacheDirPath();
    if (TextUtils.isEmpty(cacheDirPath)) {
      Log.e(TAG, "Cache dir is null!");
      return "";
    }

    // The app's native lib dir sits next to its cache dir
    if (cacheDirPath.indexOf("/cache") > 0) {
      cacheDirPath = cacheDirPath.replace("/cache", "/lib");
      path = new File(cacheDirPath, soName).getAbsolutePath();
    }
    Log.e(TAG, "soPath is " + path);
    // Returns the path only when the file exists; otherwise null.
    if (new File(path).exists()) {
      Log.e(TAG, jscName + " use lib so");
      return path;
    }

    Log.e(TAG, "Can't find so " + jscName);
    return null;
  }

}

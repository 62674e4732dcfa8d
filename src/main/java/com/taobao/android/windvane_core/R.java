package com.taobao.android.windvane_core;

public final class R {
  public static final class string {
  }
}

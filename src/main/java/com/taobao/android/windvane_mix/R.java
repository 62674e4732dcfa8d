package com.taobao.android.windvane_mix;

public final class R {
  public static final class string {
  }
}

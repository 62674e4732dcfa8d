package com.taobao.android.windvane_mini;

public final class R {
  public static final class string {
  }
}

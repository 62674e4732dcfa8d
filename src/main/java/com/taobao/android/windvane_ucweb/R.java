package com.taobao.android.windvane_ucweb;

public final class R {
  public static final class string {
  }
}

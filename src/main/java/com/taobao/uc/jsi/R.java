package com.taobao.uc.jsi;

public final class R {

    public static final class string {
    }
}

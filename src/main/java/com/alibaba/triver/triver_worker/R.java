package com.alibaba.triver.triver_worker;

public final class R {
    public static final class string {
    }
}

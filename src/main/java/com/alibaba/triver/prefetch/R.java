package com.alibaba.triver.prefetch;

public final class R {
    public R() {
    }

    public static final class string {
        public string() {
        }
    }
}

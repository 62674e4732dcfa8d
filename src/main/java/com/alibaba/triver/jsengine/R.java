package com.alibaba.triver.jsengine;

public final class R {
    public R() {
    }

    public static final class string {
        public string() {
        }
    }
}

package com.alibaba.triver.embed.webview;

public final class R {
    public R() {
    }

    public static final class string {
        public string() {
        }
    }
}

package com.alipay.mobile.jsengine;

// Stand-in for the JS engine entry: initialised once with the host's delegate; no engine is loaded.
public class JSEngine2 {
    private static volatile Delegate delegate;

    public static boolean isInitialized() {
        return delegate != null;
    }

    public static synchronized boolean Initialize(Delegate d) {
        if (d == null) {
            return false;
        }
        delegate = d;
        return true;
    }
}

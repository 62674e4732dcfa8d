package com.alibaba.ariver;

import android.os.Handler;
import android.os.HandlerThread;

// Stand-in for the kernel's shared dispatch thread: a() gives the handler on which JS engine work is dispatched.
public class a {
    private static Handler handler;

    public static synchronized Handler a() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("RV-Dispatch");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}

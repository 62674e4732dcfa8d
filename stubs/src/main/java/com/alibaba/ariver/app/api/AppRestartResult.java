package com.alibaba.ariver.app.api;

// Stand-in for the mini-app kernel's AppRestartResult: what an AppRestartPoint decided for a reopened app.
public class AppRestartResult {
    public boolean intercepted;
}

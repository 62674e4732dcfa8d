package com.uc.webview.export.business;

import com.uc.webview.export.utility.SetupTask;

// Stand-in for the UC core's business setup (core decompression): a plain setup task.
public class BusinessWrapper {
    public static SetupTask setup(String key, Object value) {
        return new SetupTask().setup(key, value);
    }
}

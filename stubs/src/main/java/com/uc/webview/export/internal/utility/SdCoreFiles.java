package com.uc.webview.export.internal.utility;

import android.content.Context;

// Stand-in for the UC core's sd-card core files: no UC core is ever put on the sd card here.
public class SdCoreFiles {
    public static String getSdCoreDecFilePath(Context context) {
        return null;
    }

    public static void handleSetupException(Context context) {
    }
}

package com.alibaba.ariver.app.api.ui.loading;

import android.os.Bundle;

// Stand-in for the mini-app kernel's SplashUtils: whether an app starts with the full-screen splash.
public class SplashUtils {
    public static boolean useSuperSplash(Bundle startParams) {
        return startParams != null && startParams.getBoolean("useSuperSplash", false);
    }
}

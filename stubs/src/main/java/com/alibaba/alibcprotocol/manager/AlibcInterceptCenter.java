package com.alibaba.alibcprotocol.manager;

import android.os.Bundle;

// Stand-in for the Baichuan protocol's AlibcInterceptCenter: the host's URL interceptors; none are registered here.
public class AlibcInterceptCenter {
    public static boolean shouldInterceptToLaunch(String url, Bundle startParams, String scene) {
        return false;
    }
}

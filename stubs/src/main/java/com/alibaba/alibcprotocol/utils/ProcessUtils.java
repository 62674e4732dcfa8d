package com.alibaba.alibcprotocol.utils;

import android.content.Context;

// Stand-in for the Baichuan protocol's ProcessUtils: the trade SDK's component process does not exist here.
public class ProcessUtils {
    public static boolean isComponentProcess(Context context) {
        return false;
    }
}

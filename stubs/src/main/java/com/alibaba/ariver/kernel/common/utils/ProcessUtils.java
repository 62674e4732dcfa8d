package com.alibaba.ariver.kernel.common.utils;

import android.app.Application;
import android.os.Process;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;

// Stand-in for the mini-app kernel's ProcessUtils: the current process and whether it is the app's main one.
public class ProcessUtils {
    private static String sProcessName;

    public static int getPid() {
        return Process.myPid();
    }

    public static String getProcessName() {
        if (sProcessName == null) {
            String name = Application.getProcessName();
            if (name == null || name.length() == 0) {
                Application app = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
                name = app == null ? null : app.getPackageName();
            }
            sProcessName = name;
        }
        return sProcessName;
    }

    public static boolean isMainProcess() {
        String name = getProcessName();
        return name != null && !name.contains(":");
    }
}

package com.alibaba.ariver.kernel.common.utils;

import android.content.Context;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;

// Stand-in for the kernel's localized string lookup, through the host application's resources.
public class LangResourceUtil {
    public static String getString(int resId) {
        RVEnvironmentService env = RVProxy.get(RVEnvironmentService.class);
        Context context = env == null ? null : env.getApplicationContext();
        return context == null ? "" : context.getString(resId);
    }
}

package com.alipay.mobile.common.transport.utils;

import android.content.Context;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;

// Stand-in for the mobile gateway client's environment: the application context.
public class TransportEnvUtil {
    public static Context getContext() {
        return RVProxy.get(RVEnvironmentService.class).getApplicationContext();
    }
}

package com.alibaba.ariver.kernel.common.service.executor;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

// Stand-in for the mini-app kernel's RVExecutorService: an executor per ExecutorType.
@DefaultImpl("com.alibaba.ariver.kernel.common.service.executor.DefaultExecutorServiceImpl")
public interface RVExecutorService extends Proxiable {
    Executor getExecutor(ExecutorType type);

    ScheduledThreadPoolExecutor getScheduledExecutor();

    String getCurrentScheduleType();
}

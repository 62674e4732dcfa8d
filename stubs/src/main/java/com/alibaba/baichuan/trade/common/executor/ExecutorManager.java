package com.alibaba.baichuan.trade.common.executor;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Stand-in for the Baichuan trade SDK's ExecutorManager: one thread pool per executor type.
public class ExecutorManager {
    private static final Map<ExecutorType, ExecutorService> EXECUTORS = new EnumMap<>(ExecutorType.class);

    public static synchronized ExecutorService getTaskExecutor(ExecutorType type) {
        ExecutorService executor = EXECUTORS.get(type);
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
            EXECUTORS.put(type, executor);
        }
        return executor;
    }
}

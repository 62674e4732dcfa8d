/*
 * Runs monitor tasks on one shared pool of three threads; extra tasks queue until a thread is
 * free.
 */
package com.alibaba.triver.monitor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class TaskExecutor {
    private static Executor executor = Executors.newFixedThreadPool(3);

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}

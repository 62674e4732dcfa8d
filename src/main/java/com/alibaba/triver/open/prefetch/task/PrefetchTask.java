/*
 * Base for prefetch tasks. schedule checks isValid on the caller's thread, then runs execute2 on
 * the executor chosen by getExecutorType, which is NETWORK unless a subclass overrides it.
 * Anything execute2 throws is caught and logged, and the start, end and elapsed time are logged
 * around it.
 */
package com.alibaba.triver.open.prefetch.task;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.open.prefetch.PrefectchCallback;
import com.alibaba.triver.open.prefetch.context.PrefetchContext;

public abstract class PrefetchTask<T extends PrefetchContext> {

    private static final String TAG = "PrefetchTask";
    T context;
    PrefectchCallback callback;

    PrefetchTask(T context, final PrefectchCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public final void schedule(final String action, final Object... args) {
        // Only action is passed, so isValid always sees empty args here, whatever the caller gave.
        if (!isValid(action)) {
            RVLogger.d(TAG, "task valid failed, type=" + context.type);
            return;
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    RVLogger.d(TAG, "start task, type=" + context.type);
                    long s = System.currentTimeMillis();
                    execute2(action, args);
                    long e = System.currentTimeMillis();
                    RVLogger.d(TAG, "end task, type=" + context.type + action + ", executeTime=" + (e - s));
                } catch (Throwable e) {
                    RVLogger.e(TAG, "execute ScheduleTask error, type=" + context.type, e);
                }
            }
        };

        ExecutorType executorType = getExecutorType();
        // execute2 runs later on that executor, so the context is read at run time, not when
        // schedule returns.
        RVProxy.get(RVExecutorService.class).getExecutor(executorType).execute(task);
    }

    protected abstract void execute2(String action, Object... args);

    protected abstract boolean isValid(String action, Object... args);

    protected ExecutorType getExecutorType() {
        return ExecutorType.NETWORK;
    }
}

/*
 * Supplies the kernel's executors by task type. UI tasks are posted to the main looper, SYNC tasks
 * run on the calling thread, NORMAL and IDLE tasks share a smaller secondary pool, and every other
 * type goes to the primary pool. Both pools and the scheduled executor are created lazily under a
 * lock on this instance the first time they are asked for. Pool tasks are wrapped in
 * PrioritizedRunnable so each pool's priority queue orders them by ExecutorType ordinal.
 */
package com.alibaba.triver.impl;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TriverExecutorService implements RVExecutorService {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core size stays between 2 and 4: with 8 CPUs it is max(2, min(7, 4)) = 4, and with 2 CPUs it
     * is max(2, min(1, 4)) = 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private static final int NORMAL_CORE_SIZE = 2;
    /**
     * With 8 CPUs this is 17; the secondary pool uses half of it, 8.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;

    private ScheduledThreadPoolExecutor scheduledExecutor;
    /**
     * Priority queues accept only Comparable elements; the numbers given are initial capacities.
     */
    private final BlockingQueue<Runnable> highPriorityQueue = new PriorityBlockingQueue<>(256);
    private final BlockingQueue<Runnable> normalQueue = new PriorityBlockingQueue<>(128);
    private Executor prioritizedExecutor;
    private Executor normalExecutor;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Executor syncExecutor = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            // Runs on the caller's thread before execute returns.
            command.run();
        }
    };

    private Executor uiExecutor = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            // Posted to the main looper, so the command runs later on the UI thread even when
            // execute is called from that thread.
            mainHandler.post(command);
        }
    };

    @Override
    public Executor getExecutor(final ExecutorType type) {
        if (type == ExecutorType.UI) {
            return uiExecutor;
        }
        if (type == ExecutorType.SYNC) {
            return syncExecutor;
        }
        final Executor executor;
        if (type == ExecutorType.NORMAL || type == ExecutorType.IDLE) {
            //Secondary Thread Pool for normal and idle tasks
            if (normalExecutor == null) {
                synchronized (this) {
                    // Checked again inside the lock so two threads that both pass the outer check
                    // build only one pool.
                    if (normalExecutor == null) {
                        // we want the number of normal thread as a half of the high priority thread
                        int corePoolSize = NORMAL_CORE_SIZE;
                        // Half the primary maximum, raised to the core size of 2 when smaller:
                        // with one CPU MAX_POOL_SIZE is 3, 3 / 2 is 1, and the maximum becomes 2.
                        int maxPoolSize = MAX_POOL_SIZE / 2;
                        if (maxPoolSize < corePoolSize) {
                            maxPoolSize = corePoolSize;
                        }
                        normalExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                                normalQueue, secondaryThreadFactory);
                    }
                }
            }
            executor = normalExecutor;
        } else {
            //Primary Thread Pool
            if (prioritizedExecutor == null) {
                synchronized (this) {
                    if (prioritizedExecutor == null) {
                        int corePoolSize = CORE_POOL_SIZE;
                        int maxPoolSize = MAX_POOL_SIZE;
                        if (maxPoolSize < corePoolSize) {
                            maxPoolSize = corePoolSize;
                        }
                        prioritizedExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, maxPoolSize, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                                highPriorityQueue, threadFactory);
                    }
                }
            }
            executor = prioritizedExecutor;
        }
        // A fresh wrapper is returned on each call; it tags every command with the requested type
        // so the pool's priority queue can compare it, since a bare Runnable would fail the
        // Comparable cast there.
        return new Executor() {
            @Override
            public void execute(@NonNull Runnable command) {
                PrioritizedRunnable r = new PrioritizedRunnable(command, type);
                executor.execute(r);
            }
        };
    }

    @Override
    public ScheduledThreadPoolExecutor getScheduledExecutor() {
        if (scheduledExecutor == null) {
            synchronized (this) {
                if (scheduledExecutor == null) {
                    // Four core threads, created on the first request and shared by all later
                    // callers.
                    scheduledExecutor = new ScheduledThreadPoolExecutor(4);
                }
            }
        }
        return scheduledExecutor;
    }

    @Override
    public String getCurrentScheduleType() {
        // Any thread other than the main thread reports "UNKNOW".
        return ExecutorUtils.isMainThread() ? "UI" : "UNKNOW";
    }

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Primary pool threads are named "Triver #1", "Triver #2" and so on, while the
            // secondary pool uses "Triver ##n", so the two pools can be told apart in thread
            // dumps.
            return new Thread(r, "Triver #" + counter.getAndIncrement());
        }
    };
    private static final ThreadFactory secondaryThreadFactory = new ThreadFactory() {

        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "Triver ##" + counter.getAndIncrement());
        }
    };

    /**
     * Carries the task's ExecutorType so queued tasks sort by it; a priority queue hands out the
     * smallest element first, so a lower ordinal runs earlier.
     */
    private static class PrioritizedRunnable implements Comparable, Runnable {
        private ExecutorType type;
        private Runnable task;

        public ExecutorType getType() {
            return type;
        }

        PrioritizedRunnable(Runnable task, ExecutorType type) {
            this.type = type;
            this.task = task;
        }


        /**
         * A null type on this task sorts it first and a null on the other task sorts this one
         * after; tasks of the same type compare equal, so the queue gives no first-in-first-out
         * order among them.
         */
        public int compareWith(PrioritizedRunnable o) {
            if (type == null) {
                return -1;
            }
            if (o.type == null) {
                return 1;
            }
            if (type.equals(o.type)) {
                return 0;
            }
            return type.ordinal() - o.type.ordinal();
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(Object o) {
            // Any other element type in the same queue would throw ClassCastException here.
            return compareWith((PrioritizedRunnable) o);
        }
    }
}

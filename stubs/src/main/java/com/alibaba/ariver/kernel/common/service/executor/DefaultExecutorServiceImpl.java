package com.alibaba.ariver.kernel.common.service.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// Stand-in for the mini-app kernel's default executor service: UI posts to the main looper, SYNC runs
// on the caller, URGENT/URGENT_DISPLAY, IO/NETWORK and NORMAL/IDLE each have their own thread pool.
public class DefaultExecutorServiceImpl implements RVExecutorService {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Executor mUi = new Executor() {
        @Override
        public void execute(Runnable command) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                mMainHandler.post(command);
            }
        }
    };
    private final Executor mSync = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
    private final ExecutorService mUrgent = Executors.newFixedThreadPool(4, factory("RV-Urgent"));
    private final ExecutorService mIo = Executors.newCachedThreadPool(factory("RV-IO"));
    private final ExecutorService mNormal = Executors.newFixedThreadPool(2, factory("RV-Normal"));
    private ScheduledThreadPoolExecutor mScheduled;

    private static ThreadFactory factory(final String name) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    @Override
    public Executor getExecutor(ExecutorType type) {
        if (type == null) {
            return mNormal;
        }
        switch (type) {
            case UI:
                return mUi;
            case SYNC:
                return mSync;
            case URGENT:
            case URGENT_DISPLAY:
                return mUrgent;
            case IO:
            case NETWORK:
                return mIo;
            default:
                return mNormal;
        }
    }

    @Override
    public synchronized ScheduledThreadPoolExecutor getScheduledExecutor() {
        if (mScheduled == null) {
            mScheduled = new ScheduledThreadPoolExecutor(2, factory("RV-Scheduled"));
        }
        return mScheduled;
    }

    @Override
    public String getCurrentScheduleType() {
        return Looper.myLooper() == Looper.getMainLooper() ? "UI" : "UNKNOW";
    }
}

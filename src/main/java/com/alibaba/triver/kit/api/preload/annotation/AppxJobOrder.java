/*
 * Coordinates preload jobs through a static counter guarded by the class monitor.
 * PreloadScheduler.runJob calls before, runs preLoad, and then calls after in a finally block with
 * before's return value, so every increment is matched by a decrement. Waiting jobs sleep on the
 * class monitor and are woken by notifyAll when an appx job ends.
 */
package com.alibaba.triver.kit.api.preload.annotation;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;

import java.util.Map;

/**
 * Reads the annotations on a job's preLoad for PreloadScheduler: a job marked
 * {@link RunningAfterAppxJob} does not start while a job marked {@link AppxJob} is running
 * (waiting at most 10 s), so it finds the appx package that job loads.
 */
public class AppxJobOrder {
    private static final String TAG = "AriverTriver:PreloadScheduler";
    private static final long MAX_WAIT_MS = 10000L;
    /**
     * The number of appx jobs currently inside preLoad across all threads, read and written only
     * while holding the AppxJobOrder class lock.
     */
    private static int runningAppxJobs = 0;

    /** Called before the job runs; returns whether it is an appx job (then pass it to after). */
    public static boolean before(IPreloadJob job) {
        if (isMarked(job, AppxJob.class)) {
            synchronized (AppxJobOrder.class) {
                runningAppxJobs++;
            }
            return true;
        }
        if (isMarked(job, RunningAfterAppxJob.class)) {
            // The deadline is fixed once, so repeated wake-ups share the 10 s budget. Example: if
            // a waiter is woken after 4 s and an appx job is still running, the next wait is about
            // 6 s.
            long deadline = System.currentTimeMillis() + MAX_WAIT_MS;
            synchronized (AppxJobOrder.class) {
                long left;
                while (runningAppxJobs > 0 && (left = deadline - System.currentTimeMillis()) > 0) {
                    try {
                        AppxJobOrder.class.wait(left);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early, and the job then runs anyway.
                        break;
                    }
                }
            }
        }
        // Waiting jobs also return false, so after does nothing for them.
        return false;
    }

    public static void after(boolean appxJob) {
        if (appxJob) {
            synchronized (AppxJobOrder.class) {
                runningAppxJobs--;
                AppxJobOrder.class.notifyAll();
            }
        }
    }

    /**
     * Looks up the public preLoad(Map, PointType) of the job's runtime class; when that method is
     * missing it is logged and the job counts as unmarked.
     */
    private static boolean isMarked(IPreloadJob job, Class<? extends java.lang.annotation.Annotation> mark) {
        try {
            java.lang.annotation.Annotation annotation = job.getClass()
                    .getMethod("preLoad", Map.class, PreloadScheduler.PointType.class).getAnnotation(mark);
            if (annotation instanceof AppxJob) {
                return ((AppxJob) annotation).value();
            }
            return annotation instanceof RunningAfterAppxJob && ((RunningAfterAppxJob) annotation).value();
        } catch (NoSuchMethodException e) {
            RVLogger.w(TAG, "no preLoad on " + job.getClass().getName());
            return false;
        }
    }
}

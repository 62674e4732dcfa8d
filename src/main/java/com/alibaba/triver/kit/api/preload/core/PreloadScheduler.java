/*
 * A process-wide singleton with three maps guarded by its own monitor: point to registered job
 * classes, start token to kept results, and start token to the names of results taken. preLoad
 * snapshots the point's job list and copies params; then a single IDLE-executor task creates each
 * job afresh, runs it between AppxJobOrder calls, and files any non-null result. Readers go
 * through take, which looks in the app's own results first and then in the unowned ones, and can
 * remove the entry and record the job name.
 */
package com.alibaba.triver.kit.api.preload.core;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.preload.annotation.AppxJobOrder;
import com.alibaba.triver.kit.api.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs preload jobs at the points of a mini-app's life they are registered for, and keeps their
 * results until a reader takes them.
 * <p>
 * preLoad(point, params) runs the jobs of that point one after another, in the order they were
 * registered (a job registered twice for a point runs once), on the idle executor. A job's
 * non-null result is kept under the "startToken" of the params (results of a point without a
 * start token are kept for whichever app asks first) and under the job's result class.
 * The config switches in CommonUtils can turn off the whole scheduler, a point or a job by name.
 */
public class PreloadScheduler {
    private static final String TAG = "AriverTriver:PreloadScheduler";
    /**
     * The key for results filed when the params carry no numeric startToken, and the key readers
     * fall back to.
     */
    private static final long NO_TOKEN = -1L;

    /** The user agent of the last worker created, for the jobs that build one. */
    public static String UA;

    public enum PointType {
        PROCESS_CREATE,
        CREATE_APP,
        CREATE_ACTIVITY,
        PRELOAD_RESOURCE,
        DATA_PREFETCH,
        AFTER_PARSE_PACKAGE,
        AFTER_PAGE_LOADED,
        AFTER_OPEN_PAGE,
        CLOSE_APP,
        PROCESS_DIED
    }

    /**
     * A kept result together with its job name; the name is recorded in succeedNames when an app
     * removes the result.
     */
    private static final class ReadyResult {
        final String jobName;
        final Object value;

        ReadyResult(String jobName, Object value) {
            this.jobName = jobName;
            this.value = value;
        }
    }

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built scheduler.
     */
    private static volatile PreloadScheduler sInstance;

    /**
     * Maps each point to its job classes in registration order; guarded by this.
     */
    private final Map<PointType, List<Class<? extends IPreloadJob>>> jobs = new HashMap<>();
    /** Start token to result class to result. */
    private final Map<Long, Map<Class<?>, ReadyResult>> readyResults = new HashMap<>();
    /** Start token to the names of the jobs whose results that app got. */
    private final Map<Long, List<String>> succeedNames = new HashMap<>();

    public static PreloadScheduler getInstance() {
        if (sInstance == null) {
            synchronized (PreloadScheduler.class) {
                if (sInstance == null) {
                    sInstance = new PreloadScheduler();
                }
            }
        }
        return sInstance;
    }

    /**
     * Registering the same class again for a point is ignored, so the class keeps its first
     * position.
     */
    public synchronized void registerPreLoadJob(PointType pointType, Class<? extends IPreloadJob> jobClass) {
        if (pointType == null || jobClass == null) {
            return;
        }
        List<Class<? extends IPreloadJob>> list = jobs.get(pointType);
        if (list == null) {
            list = new ArrayList<>();
            jobs.put(pointType, list);
        }
        if (!list.contains(jobClass)) {
            list.add(jobClass);
        }
    }

    public void preLoad(final PointType pointType, Map<String, Object> params) {
        if (pointType == null || CommonUtils.closePreloadScheduler() || CommonUtils.closePreloadSchedulerPoints(pointType)) {
            return;
        }
        final List<Class<? extends IPreloadJob>> pointJobs;
        // The list is copied under the lock, so registrations made while the jobs run do not
        // change this run.
        synchronized (this) {
            List<Class<? extends IPreloadJob>> list = jobs.get(pointType);
            if (list == null || list.isEmpty()) {
                return;
            }
            pointJobs = new ArrayList<>(list);
        }
        // Params are copied so the caller can change its map afterwards without affecting the
        // jobs; a null map becomes an empty one.
        final Map<String, Object> jobParams = params != null ? new HashMap<>(params) : new HashMap<String, Object>();
        // All jobs of one preLoad call run one after another in a single task, so a slow job
        // delays the later jobs of that point; each preLoad call gets its own task.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IDLE).execute(new Runnable() {
            @Override
            public void run() {
                for (Class<? extends IPreloadJob> jobClass : pointJobs) {
                    runJob(jobClass, pointType, jobParams);
                }
            }
        });
    }

    private void runJob(Class<? extends IPreloadJob> jobClass, PointType pointType, Map<String, Object> params) {
        try {
            // A new instance is made for every run, so jobs keep no state between points. A class
            // without an accessible no-argument constructor fails here and is logged below.
            IPreloadJob job = jobClass.newInstance();
            String jobName = job.getJobName();
            if (CommonUtils.closePreloadSchedulerJob(jobName)) {
                RVLogger.d(TAG, "job " + jobName + " is closed by config");
                return;
            }
            // before may block for up to 10 s when the job needs appx. after sits in finally, so a
            // throwing preLoad still releases the waiters.
            boolean appxJob = AppxJobOrder.before(job);
            Object result;
            try {
                result = job.preLoad(params, pointType);
            } finally {
                AppxJobOrder.after(appxJob);
            }
            if (result == null) {
                return;
            }
            // Without a declared result class, the runtime class of the value is the key. Example:
            // a job that returns an ArrayList and has a null getResultClazz is filed under
            // ArrayList, and a reader asking for List still finds it through the isInstance scan
            // in find.
            Class<?> resultClass = job.getResultClazz() != null ? job.getResultClazz() : result.getClass();
            // Any Number works as the token, so Integer 42 becomes 42L; a String "42" or a missing
            // key falls back to NO_TOKEN.
            long startToken = params.get("startToken") instanceof Number
                    ? ((Number) params.get("startToken")).longValue() : NO_TOKEN;
            synchronized (this) {
                Map<Class<?>, ReadyResult> results = readyResults.get(startToken);
                if (results == null) {
                    results = new HashMap<>();
                    readyResults.put(startToken, results);
                }
                // A later result of the same class for the same token replaces the earlier one.
                results.put(resultClass, new ReadyResult(jobName, result));
            }
            RVLogger.d(TAG, "job " + jobName + " at " + pointType + " ready");
        } catch (Throwable e) {
            // A failure in one job is logged and does not stop the later jobs in the loop.
            RVLogger.e(TAG, "job " + jobClass.getName() + " at " + pointType + " failed", e);
        }
    }

    /** The result of class clazz kept for startToken (or for no app), or null; it stays kept. */
    public <T> T getReadyResult(long startToken, Class<T> clazz) {
        return take(startToken, clazz, false);
    }

    /** The result of class clazz kept for startToken (or for no app), or null; it is no longer kept. */
    public <T> T getAndRemoveReadyResult(long startToken, Class<T> clazz) {
        return take(startToken, clazz, true);
    }

    /** The names of the jobs whose results the app of startToken has taken. */
    public synchronized List<String> getSucceedPreloadName(long startToken) {
        List<String> names = succeedNames.get(startToken);
        // Returns a copy, so callers cannot change the recorded list.
        return names == null ? null : new ArrayList<>(names);
    }

    /**
     * Synchronized on the scheduler, so a lookup and its removal happen together and two readers
     * cannot both remove the same result.
     */
    private synchronized <T> T take(long startToken, Class<T> clazz, boolean remove) {
        if (clazz == null) {
            return null;
        }
        ReadyResult result = find(startToken, clazz, remove);
        // Falls back to unowned results: a request with token 7 for class X checks token 7 first,
        // then NO_TOKEN.
        if (result == null && startToken != NO_TOKEN) {
            result = find(NO_TOKEN, clazz, remove);
        }
        if (result == null) {
            return null;
        }
        // Names are recorded only when a result is removed under a real token, so plain reads and
        // unowned readers leave no record.
        if (remove && startToken != NO_TOKEN) {
            List<String> names = succeedNames.get(startToken);
            if (names == null) {
                names = new ArrayList<>();
                succeedNames.put(startToken, names);
            }
            names.add(result.jobName);
        }
        return clazz.cast(result.value);
    }

    /**
     * Tries the exact key first, then the first value that is an instance of clazz; when several
     * values match, HashMap order makes the choice arbitrary.
     */
    private ReadyResult find(long startToken, Class<?> clazz, boolean remove) {
        Map<Class<?>, ReadyResult> results = readyResults.get(startToken);
        if (results == null) {
            return null;
        }
        ReadyResult result = results.get(clazz);
        if (result != null) {
            if (remove) {
                results.remove(clazz);
            }
            return result;
        }
        // Removing through the iterator avoids a ConcurrentModificationException during the scan.
        for (Iterator<ReadyResult> it = results.values().iterator(); it.hasNext(); ) {
            ReadyResult candidate = it.next();
            if (clazz.isInstance(candidate.value)) {
                if (remove) {
                    it.remove();
                }
                return candidate;
            }
        }
        return null;
    }
}

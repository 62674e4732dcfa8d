/*
 * Turns a list of JSON prefetch configs into tasks through PrefetchTaskFactory and schedules at
 * most five of them against the target URL. One shared instance is reached through getInstance,
 * and prefetch keeps no state between calls.
 */
package com.alibaba.triver.open.prefetch;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.open.prefetch.task.PrefetchTask;
import com.alibaba.triver.open.prefetch.task.PrefetchTaskFactory;

import java.util.ArrayList;
import java.util.List;

public class PrefetchManager {

    private static final String TAG = "PrefetchManager";

    /**
     * Cap on tasks scheduled per prefetch call; tasks built beyond it are never scheduled.
     */
    private static final int MAX_CONCURRENT = 5;

    private PrefetchManager() {}

    private static class SingletonHolder {
        static final PrefetchManager INSTANCE = new PrefetchManager();
    }

    public static PrefetchManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Returns false when configs are null or empty or the factory rejects every config, and true
     * once any task is scheduled. Example: seven configs with one rejected give six tasks; the
     * first five in config order get schedule(targetUrl, args) and the sixth never runs.
     */
    public boolean prefetch(String targetUrl, List<JSONObject> configs, PrefectchCallback callback, Object...args) {
        if (configs == null || configs.isEmpty()) {
            RVLogger.d(TAG, "no configs");
            return false;
        }
        List<PrefetchTask> tasks = new ArrayList<>();
        for (JSONObject config:configs) {
            PrefetchTask task = PrefetchTaskFactory.create(targetUrl, config, callback);
            if (task == null) continue;
            tasks.add(task);
        }
        if (tasks.isEmpty()) {
            return false;
        }
        List<PrefetchTask> scheduleTasks = tasks.subList(0, Math.min(MAX_CONCURRENT, tasks.size()));
        for (PrefetchTask task : scheduleTasks) {
            task.schedule(targetUrl, args);
        }
        return true;
    }
}

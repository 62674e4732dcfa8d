/*
 * Preload job that asks AppProcessManager to schedule a process pre-launch, passing the
 * application context from the environment service and a delay argument of 5000L. preLoad forwards
 * to preloadAfterProcessDied, which swallows any exception and always returns null, so the job
 * yields no result.
 */
package com.alibaba.triver.preload.job.process;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.triver.container.AppProcessManager;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;

import java.util.Map;

/**
 * desc：预创建下一个轻应用的进程
 */
public class ProcessPreloadAfterDiedJob implements IPreloadJob {

    private static final String JOB_NAME = "ProcessPreloadAfterDiedJob";

    /**
     * Neither data nor pointType is read, so the schedule depends only on the application context.
     */
    public Void preloadAfterProcessDied(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        try {
            AppProcessManager.getInstance().schedulePreLaunch(
                    RVProxy.get(RVEnvironmentService.class).getApplicationContext(), 5000L);
        } catch (Exception e) {
            //ignore
        }
        return null;
    }

    @Override
    public Class<Void> getResultClazz() {
        return null;
    }

    @Override
    public String getJobName() {
        return "process-preload";
    }

    @Override
    public Object preLoad(Map data, PreloadScheduler.PointType pointType) {
        return preloadAfterProcessDied(data, pointType);
    }
}

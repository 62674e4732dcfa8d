/*
 * The contract between PreloadScheduler and a preload task: the scheduler creates a new instance
 * through its no-argument constructor for each run, checks its name against the config, runs it,
 * and files its return value.
 */
package com.alibaba.triver.kit.api.preload.core;

import java.util.Map;

/**
 * A job that PreloadScheduler runs when one of the points it is registered for is reached. Its
 * result, if not null, is kept by the scheduler under the result class until a reader takes it.
 */
public interface IPreloadJob<T> {

    T preLoad(Map<String, Object> params, PreloadScheduler.PointType pointType);

    /**
     * The class readers ask the scheduler for; null when the job keeps no result.
     */
    Class<T> getResultClazz();

    /**
     * The name checked against the config switch that can turn the job off, and recorded when an
     * app takes the job's result.
     */
    String getJobName();
}

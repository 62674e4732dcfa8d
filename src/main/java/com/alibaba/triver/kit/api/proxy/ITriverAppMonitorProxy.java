/*
 * Reports monitoring data for apps: alarms with a pass flag, statistics with dimension and measure
 * objects, and counters. It also commits launch, page-launch, JS API, performance, resource-cache,
 * download, component, shop, major API and preload points. Most commit methods take a
 * TriverLaunchPointer; the resource-cache, plugin-cache, download and major API methods take
 * models or the App instead.
 */
package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;

public interface ITriverAppMonitorProxy extends Proxiable {
    /**
     * pass marks whether the checked operation succeeded; errorMsg and arg carry extra text for
     * the alarm.
     */
    void trackAlarm(boolean pass, String app, String resourcePath, String resourceVersion,
                    String arg, String errorMsg);

    void trackStat(String app, String resourcePath, JSONObject dimensions, JSONObject measures);

    /**
     * Overload that takes its data from a TriverLaunchPointer instead of explicit dimension and
     * measure objects.
     */
    void trackStat(String resourcePath, TriverLaunchPointer triverLaunchPointer);

    void trackCounter(String app, String resourcePath, int count, String arg);

    void commitTriverLaunch(TriverLaunchPointer pointer);

    /**
     * Same as the one-argument form, with an extra string attached.
     */
    void commitTriverLaunch(TriverLaunchPointer pointer, String extras);

    void commitTriverPageLaunch(TriverLaunchPointer pointer);

    void commitTriverJSAPI(TriverLaunchPointer pointer, String jsAPIName, Double time, String culprits);

    void commitTriverPerf(TriverLaunchPointer pointer);

    /**
     * Adds an explicit execution time to the performance commit.
     */
    void commitTriverPerf(TriverLaunchPointer pointer, double executeTime);

    /**
     * lastVersionFirst and downloadFirst record which cache source was tried first, as documented
     * for the plugin variant that follows.
     */
    void commitTriverResourceCache(AppModel appModel, String module, String pointType, boolean success,
                                   boolean lastVersionFirst,boolean downloadFirst);

    /**
     * @param pluginModel
     * @param module
     * @param pointType
     * @param success
     *                  真正的时延为lastVersionFirst &&　downloadFirst
     *                  最终命中的缓存模块，到底是在最新版本上还是在增量包上
     * @param lastVersionFirst
     *                  是否从最新版本zcache模块优先拿
     * @param downloadFirst
     *                  是否从增量包优先拿
     */
    void commitTriverPluginResourceCache(PluginModel pluginModel,String module, String pointType, boolean success,
                                   boolean lastVersionFirst,boolean downloadFirst);

    /**
     * Records a resource download result for an app module at the given point type.
     */
    void commitTriverDownLoadResource(AppModel appModel, String module, String pointType, boolean success,
                                      boolean cost, boolean success1);


    void commitTriverComponent(TriverLaunchPointer pointer, String module, String pointType);

    void commitTriverShopPerf(TriverLaunchPointer triverLaunchPointer, String module, String pointType, String shopId, double executeTime);

    /**
     * Takes the App object rather than an app name, plus an invokeInfo JSON object with the alarm.
     */
    void commitMajorAPIAlarm(boolean success,
                             App app,
                             String resourcePath,
                             String argument,
                             String errorMsg,
                             JSONObject invokeInfo);

    /**
     * Records preload timing for a scenario, along with whether it was a backup and a count.
     */
    void commitTRiverPreloadPerf(TriverLaunchPointer triverLaunchPointer, String scenario, boolean isBackup, long preloadTime, int count);
}

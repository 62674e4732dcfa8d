/*
 * Render-preload extension point whose onPreloadRender hook is empty; the preload logic sits in
 * the private preloadResources helper. That helper posts a task to the NORMAL executor. The task
 * creates a WVRenderPreloadJob by reflection, turns the configured page suites into JSON with
 * AlibcTriverSDK.parseSuites, and asks the job to preload at the PRELOAD_RESOURCE point.
 */
package com.alibaba.alibctriver.extensions;

import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.PageDO;
import com.alibaba.alibctriver.AlibcTriverSDK;
import com.alibaba.ariver.app.api.App;
import com.alibaba.baichuan.trade.common.executor.ExecutorManager;
import com.alibaba.baichuan.trade.common.executor.ExecutorType;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.open.preload.WVRenderPreloadJob;
import com.alibaba.triver.point.RenderPreloadPoint;

public class AlibcRenderPreloadExtension implements RenderPreloadPoint {
    private static final String TAG = AlibcRenderPreloadExtension.class.getSimpleName();

    @Override
    public void onInitialized() {

    }

    @Override
    public void onPreloadRender(App app) {
    }

    private static void preloadResources()
    {
        // The work runs on the executor, so preloadResources returns before any preload has
        // happened.
        ExecutorManager.getTaskExecutor(ExecutorType.NORMAL).execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from reflection, config parsing or the preload is caught
                        // and logged by message, ending the task without retry.
                        try {
                            IPreloadJob job = (IPreloadJob) WVRenderPreloadJob.class.newInstance();

                            PageDO pageDO = AlibcConfigService.getInstance().getPage();
                            // With no page configuration the job is created but never run.
                            if (null != pageDO) {
                                JSONObject jsonObject = AlibcTriverSDK.parseSuites(pageDO.getSuites());
                                PreloadScheduler.getInstance();
                                job.preLoad(jsonObject, PreloadScheduler.PointType.PRELOAD_RESOURCE);
                            }
                        } catch (Exception e) {
                            AlibcLogger.e(TAG, e.getMessage());
                        }
                    }
                }
        );
    }

    @Override
    public void onFinalized() {

    }
}

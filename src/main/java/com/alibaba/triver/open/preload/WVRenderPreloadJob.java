/*
 * Preloads a UC-based render web view. preloadBasicRender returns a PreloadedRenderResult the
 * scheduler already holds when there is one. Otherwise, when the UC SDK is supported, it builds a
 * render through createRenderResult, wraps its web view and creation time, and records preload
 * timing. preLoad and preloadRender both route to it, and all three are annotated to run after the
 * appx job.
 */
package com.alibaba.triver.open.preload;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.preload.annotation.RunningAfterAppxJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.preload.render.BasicRenderPreloadJob;
import com.alibaba.triver.preload.render.PreloadedRenderResult;
import com.alibaba.triver.preload.render.RenderResult;
import com.alibaba.triver.triver_render.render.WMLTRWebView;

import java.util.Map;

public class WVRenderPreloadJob extends BasicRenderPreloadJob {
    @RunningAfterAppxJob(true)
    @Override
    public PreloadedRenderResult preloadBasicRender(Map<String, Object> param, PreloadScheduler.PointType pointType) {
        PreloadedRenderResult preloadedRenderResult = PreloadScheduler.getInstance().getReadyResult(-1, PreloadedRenderResult.class);
        if (preloadedRenderResult != null) {
            return preloadedRenderResult;
        }
        RVLogger.e("WVRenderPreLoadJob preload start");
        // Without UC support, or when createRenderResult gives null, the job logs a failure and
        // returns null.
        if (WMLTRWebView.isUCSdkSupported()) {
            RenderResult renderResult = createRenderResult();
            if (renderResult != null) {
                preloadedRenderResult = new PreloadedRenderResult(renderResult.getWebView(), renderResult.getCreateTime());
                preloadedRenderResult.setRenderType(renderResult.getRenderType());
                // The end time must be set before recordPreloadTime reads preloadEndTime alongside
                // the start time.
                setPreloadEndTime(System.currentTimeMillis());
                recordPreloadTime(getPreloadStartTime(), preloadEndTime);
                return preloadedRenderResult;
            }
        }
        RVLogger.e("WVRenderPreLoadJob preload uc failed");
        return null;
    }

    @Override
    public String getJobName() {
        return "wvrender-preload-open";
    }

    @Override
    @RunningAfterAppxJob(true)
    public RenderResult preloadRender(Map param, PreloadScheduler.PointType pointType) {
        return preloadBasicRender(param, pointType);
    }

    @Override
    @RunningAfterAppxJob(true)
    public Object preLoad(Map param, PreloadScheduler.PointType pointType) {
        return preloadBasicRender(param, pointType);
    }
}

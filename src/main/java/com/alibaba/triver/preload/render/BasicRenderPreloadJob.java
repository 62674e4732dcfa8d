/*
 * Render preload job that warms up a basic render WebView through the RenderPreLoadJob base class.
 * preLoad and startPreload both route into preloadBasicRender. That method checks the native and
 * remote switches, calls the base startPreload and wraps its result as a PreloadedRenderResult,
 * recording start and end times for the preload event. openJsStream supplies the framework script
 * from the appx package when it has one, and from a bundled asset otherwise.
 */
package com.alibaba.triver.preload.render;

import android.content.Context;
import android.util.Log;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.content.AppxResourcePackage;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.preload.annotation.RunningAfterAppxJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.utils.NativeSwitchController;
import com.alibaba.triver.trace.TriverRemoteLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class BasicRenderPreloadJob extends RenderPreLoadJob {

    @RunningAfterAppxJob(true)
    public PreloadedRenderResult preloadBasicRender(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        // Each call takes a fresh scene label from the incremented defaultPriority counter; if the
        // counter is 3, this call gets "RenderPreload_3" and the next gets "RenderPreload_4". The
        // label tags both the start log and the completion event.
        renderScene = "RenderPreload_" + (defaultPriority++);
        //如果native开关禁用或者render预启动
        try {
            // Preload is skipped only when native is enabled and its render-preload switch is off.
            // If this check throws, the error is logged and preload goes on.
            if (NativeSwitchController.isEnableNative() && !NativeSwitchController.enableRenderPreload()) {
                Log.e("Render", "render preload native switch is disable");
                return null;
            }
        } catch (Throwable throwable) {
            RVLogger.e("Render预启失败：" + throwable.getMessage());
        }
        // Outside the main process, a separate switch must also allow render preload.
        if (!isMainProcess() && !TROrangeController.subProcessEnableRenderWorkerPreload()) {
            return null;
        }
        //Orange开关禁用
        if (!TROrangeController.enableBasicRenderPreload()) {
            return null;
        }
        //开始预加载
        TriverRemoteLog.logEvent("Triver/Preload", "RENDER_PRELOAD_START", renderScene, null);
        // The start time is set just before the base preload, so the elapsed time covers only the
        // render work. The end time and the event are recorded only on success, so nothing is
        // reported when the base returns null.
        setStartTime(System.currentTimeMillis());
        RenderResult basicResult = super.startPreload(data, pointType);
        if (basicResult != null) {
            //将结果转换为基本渲染结果并返回
            PreloadedRenderResult renderResult = new PreloadedRenderResult(basicResult.getWebView(), basicResult.getCreateTime());
            renderResult.setRenderType(basicResult.getRenderType());
            renderResult.setPageUrl(basicResult.getPageUrl());
            setEndTime(System.currentTimeMillis());
            onPreloadEvent(getElapsedTime(), renderScene);
            return renderResult;
        }
        return null;
    }

    @Override
    public String getJobName() {
        return "BasicMiniAppRenderPreloadJob";
    }

    /**
     * Looks the script up in the given appx package first. If the package is null, lacks the entry
     * or yields no stream, it falls back to the bundled "af-appx.min.js" asset whatever jsUrl is.
     * An IOException leaves the result null.
     */
    @Override
    public InputStream openJsStream(String jsUrl, AppxResourcePackage renderResource) {
        InputStream inputStream = null;
        //框架包查找
        Resource jsResource = null;
        if (renderResource != null) {
            jsResource = renderResource.get(new ResourceQuery(jsUrl));
        }
        if (jsResource != null) {
            inputStream = jsResource.getStream();
        }
        //assets目录查找
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        try {
            if (inputStream == null && context != null) {
                inputStream = context.getResources().getAssets().open("af-appx.min.js");
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return inputStream;
    }

    @Override
    public String getRenderName() {
        return "BasicRender";
    }

    @Override
    @RunningAfterAppxJob(true)
    public RenderResult startPreload(Map data, PreloadScheduler.PointType pointType) {
        return preloadBasicRender(data, pointType);
    }

    @Override
    @RunningAfterAppxJob(true)
    public Object preLoad(Map data, PreloadScheduler.PointType pointType) {
        return preloadBasicRender(data, pointType);
    }
}

/*
 * Template for render preload jobs. preLoad times the run, checks the web core, reads the render
 * framework script through the subclass's openJsStream, then creates a preload WebView on the main
 * thread that evaluates the script. The result carries that WebView, its creation time and the
 * appx package's hash as render type. The timing fields hold a start set here and an end set by
 * callers. onPreloadEvent and onPreloadEventWithCode only log. Subclasses supply the script stream
 * and the name used in logs.
 */
package com.alibaba.triver.preload.render;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.content.AppxResourcePackage;
import com.alibaba.triver.Triver;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.preload.job.appx.AppxLoader;
import com.alibaba.triver.preload.listener.PreloadEventListener;
import com.alibaba.triver.resource.PreloadAppxResource;
import com.alibaba.triver.triver_render.render.WMLTRWebView;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Creates a render (a WebView holding the appx render framework) ahead of the app that will use
 * it. The result's render type is the hash of the appx package it was built from, so a reader can
 * tell whether it is still current. Subclasses say where the framework js comes from.
 */
public abstract class RenderPreLoadJob implements IPreloadJob<Object>, PreloadEventListener {
    private static final String TAG = "AriverTriver:RenderPreload";
    /** The render framework script inside the appx package. */
    protected static final String RENDER_JS_URL = "https://appx/af-appx.min.js";

    /**
     * Static, so one value shared by every render job.
     */
    protected static int defaultPriority = 0;
    /**
     * Scene name used in recordPreloadTime's log; when null, the render name is used instead.
     */
    protected String renderScene;
    /**
     * Both times are System.currentTimeMillis values. preloadRender sets the start; the end is set
     * only by a caller, through setEndTime or setPreloadEndTime.
     */
    protected long preloadStartTime;
    protected long preloadEndTime;

    public abstract InputStream openJsStream(String jsUrl, AppxResourcePackage renderResource);

    public abstract String getRenderName();

    @Override
    public Object preLoad(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        // preLoad leads to startPreload and then preloadRender, so a subclass can override either
        // step.
        return startPreload(data, pointType);
    }

    @Override
    public Class getResultClazz() {
        return PreloadedRenderResult.class;
    }

    public RenderResult startPreload(Map data, PreloadScheduler.PointType pointType) {
        return preloadRender(data, pointType);
    }

    public RenderResult preloadRender(Map data, PreloadScheduler.PointType pointType) {
        setPreloadStartTime(System.currentTimeMillis());
        // When waitForUCSupport reports false, the run logs and returns null before the appx
        // package or script is touched.
        if (!WMLTRWebView.waitForUCSupport()) {
            RVLogger.e(TAG, getRenderName() + " preload: web core not ready");
            return null;
        }
        return createRenderResult();
    }

    /**
     * Builds the WebView on the main thread (waiting at most 3 s for it) and runs the framework js
     * in it. Null when there is no context, the js cannot be found, or the main thread is busy.
     */
    protected RenderResult createRenderResult() {
        final Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        if (context == null) {
            return null;
        }
        // The package may be null. openJsStream receives it as is, and a null package gives render
        // type 0.
        final PreloadAppxResource appx = AppxLoader.getGlobalAppxPackage();
        InputStream stream = openJsStream(RENDER_JS_URL, appx);
        if (stream == null) {
            RVLogger.e(TAG, getRenderName() + " preload: no render js");
            return null;
        }
        final String script;
        try {
            // The whole script is read into memory as UTF-8, and the stream is closed in every
            // case, including a failed read.
            script = new String(IOUtils.readToByte(stream), "UTF-8");
        } catch (Exception e) {
            RVLogger.e(TAG, "read render js error", e);
            return null;
        } finally {
            IOUtils.closeQuietly(stream);
        }
        // The one-element array lets the main-thread runnable hand back its result. The latch
        // tells the caller it has finished, whether or not it succeeded.
        final RenderResult[] result = new RenderResult[1];
        final CountDownLatch latch = new CountDownLatch(1);
        Runnable create = new Runnable() {
            @Override
            public void run() {
                try {
                    WMLTRWebView webView = new WMLTRWebView(context);
                    webView.setPreload(true);
                    webView.evaluateJs(script);
                    RenderResult renderResult = new RenderResult(webView, System.currentTimeMillis());
                    // Render type is the package's hashCode, so a render is tied to the package
                    // instance it was built from.
                    renderResult.setRenderType(appx != null ? appx.hashCode() : 0);
                    result[0] = renderResult;
                } catch (Throwable t) {
                    RVLogger.e(TAG, getRenderName() + " create render error", t);
                } finally {
                    // Counted down in finally, so a failed build wakes the caller at once instead
                    // of after the timeout.
                    latch.countDown();
                }
            }
        };
        // On the main thread the runnable runs inline. Posting and then waiting there would block
        // the very thread the post needs, so the call would always time out.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            create.run();
        } else {
            new Handler(Looper.getMainLooper()).post(create);
            try {
                // After 3 s the caller returns whatever result[0] holds, which is null if the
                // build has not finished. A build that completes later is not returned.
                latch.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return result[0];
    }

    protected boolean isMainProcess() {
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        return context != null && Triver.isMainProcess(context);
    }

    public void setStartTime(long time) {
        preloadStartTime = time;
    }

    public void setEndTime(long time) {
        preloadEndTime = time;
    }

    /**
     * Example: start 1000 and end 1250 give 250 ms. With no end set, the end is 0 and the value is
     * negative.
     */
    public long getElapsedTime() {
        return preloadEndTime - preloadStartTime;
    }

    public void setPreloadStartTime(long time) {
        preloadStartTime = time;
    }

    public long getPreloadStartTime() {
        return preloadStartTime;
    }

    public void setPreloadEndTime(long time) {
        preloadEndTime = time;
    }

    /**
     * Logs endTime minus startTime under the render scene, or under the render name when no scene
     * is set.
     */
    protected void recordPreloadTime(long startTime, long endTime) {
        onPreloadEvent(endTime - startTime, renderScene != null ? renderScene : getRenderName());
    }

    @Override
    public void onPreloadEvent(long costTime, String scene) {
        RVLogger.d(TAG, getJobName() + " " + scene + " cost " + costTime + "ms");
    }

    @Override
    public void onPreloadEventWithCode(long costTime, int code, String reason) {
        RVLogger.d(TAG, getJobName() + " failed, code " + code + ": " + reason + ", cost " + costTime + "ms");
    }
}

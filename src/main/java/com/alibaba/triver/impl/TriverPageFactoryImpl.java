/*
 * Creates page nodes for an app and attaches launch logging and preloaded render results.
 * Auth-page URLs get a TriverAuthPageNode and all others the default node. With an app present, a
 * snapshot on disk ends the method early; otherwise a render-preload vhost may hand over a
 * one-time preloaded result, which is stored on the node and announced through RenderPreloadPoint.
 * PAGE_ENTER is logged at most once, on whichever exit is taken.
 */
package com.alibaba.triver.impl;

import android.os.Bundle;

import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.point.page.PageInitPoint;
import com.alibaba.ariver.integration.proxy.impl.DefaultPageFactoryImpl;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.snapshot.ISnapshotProxy;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.app.TriverAuthPageNode;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.point.RenderPreloadPoint;
import com.alibaba.triver.preload.render.PreloadedRenderResult;
import com.alibaba.triver.preload.render.RenderResult;
import com.alibaba.triver.trace.TriverRemoteLog;
import com.alibaba.triver.utils.CommonUtils;

public class TriverPageFactoryImpl extends DefaultPageFactoryImpl {
    @Override
    public PageNode createPage(App app, String url, Bundle startParams, Bundle arguments) {

        // Shared by both launch events, so each log for this page carries its URL.
        JSONObject eventParams = new JSONObject();
        eventParams.put("pageUrl", url);
        PageNode pageNode;
        if (TRiverUtils.isAuthPage(url)) {
            pageNode = new TriverAuthPageNode(app, url, startParams, arguments);
        } else {
            pageNode = super.createPage(app, url, startParams, arguments);
        }

        if (app != null) {
            TriverRemoteLog.logEventWithAppId("Triver/Launch/Node", "START_PAGE_CREATE",
                    TRiverUtils.getSessionId(app), app.getAppId(), eventParams);

            // Without a registered snapshot proxy the snapshot check is skipped and preload
            // handling runs.
            ISnapshotProxy snapshotProxy = RVProxy.get(ISnapshotProxy.class);
            if (snapshotProxy != null && snapshotProxy.isSnapshotFileExist(app)) {
                TriverRemoteLog.logEventWithIds("Triver/Launch/Node", "PAGE_ENTER",
                        TRiverUtils.getSessionId(app), app.getAppId(), String.valueOf(pageNode.getPageId()), eventParams);
                // Returning here leaves any preloaded render result for this start token in the
                // scheduler.
                return pageNode;
            }

            String vhost = CommonUtils.getVhost(app);
            // Only vhosts on the render-preload list look for a preloaded result at all.
            if (CommonUtils.isRrenderPreloadVHost(vhost)) {
                RenderResult preloadedRenderResult;
                if (TRiverUrlUtils.isShop(app)) {
                    // getAndRemoveReadyResult makes the result single-use per start token; shop
                    // apps look it up as RenderResult and other apps as PreloadedRenderResult.
                    preloadedRenderResult = PreloadScheduler.getInstance().getAndRemoveReadyResult(app.getStartToken(),
                            RenderResult.class);
                } else {
                    preloadedRenderResult = PreloadScheduler.getInstance().getAndRemoveReadyResult(app.getStartToken(),
                            PreloadedRenderResult.class);
                }
                if (preloadedRenderResult != null) {
                    if (TROrangeController.enableACLeakFix()) {
                        ExtensionPoint.invalidateExtensionCache(pageNode, PageInitPoint.class);
                    }
                    // The node takes the result's creation time as its id, tying the page to the
                    // preloaded render.
                    pageNode.setNodeId(preloadedRenderResult.getCreateTime());
                    // The result is stored under its runtime class, so a PreloadedRenderResult is
                    // found only under that key and a plain RenderResult only under
                    // RenderResult.class.
                    if (preloadedRenderResult instanceof PreloadedRenderResult) {
                        pageNode.setData(PreloadedRenderResult.class, (PreloadedRenderResult) preloadedRenderResult);
                    } else {
                        pageNode.setData(RenderResult.class, preloadedRenderResult);
                    }
                    ExtensionPoint.as(RenderPreloadPoint.class)
                            .node(app)
                            .create()
                            .onPreloadRender(app);
                }
            }

        }

        // Reached when no snapshot was found or there is no app; the app check keeps the null-app
        // case silent.
        if (app != null && pageNode != null) {
            TriverRemoteLog.logEventWithIds("Triver/Launch/Node", "PAGE_ENTER",
                    TRiverUtils.getSessionId(app), app.getAppId(), String.valueOf(pageNode.getPageId()), eventParams);
        }
        return pageNode;
    }
}

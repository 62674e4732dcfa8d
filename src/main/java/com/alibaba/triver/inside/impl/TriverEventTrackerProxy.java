/*
 * Turns kernel tracking callbacks into launch and performance records. stub(Node, String) reacts
 * to three package-loading keys. For each key it records a stage on the monitor proxy, sends a
 * remote log event and adds a named point to the app's sub-monitor data. event(Node, Event) reacts
 * to four JavaScript milestone keys. It adds first-time points to page and sub-monitor data, sends
 * perf stage and flow logs, and on page load schedules a delayed secondary-page preload. Both
 * methods resolve the app from the node the same way and catch their own exceptions, so a tracking
 * failure never reaches the caller.
 */
package com.alibaba.triver.inside.impl;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.api.track.Event;
import com.alibaba.ariver.kernel.api.track.EventTracker;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.snapshot.RVSnapshotUtils;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.trace.TriverRemoteLog;

import java.util.Map;

/**
 * Only stub(Node, String) and event(...) do work. Every other tracking method returns null.
 */
public class TriverEventTrackerProxy implements EventTracker {

    /**
     * Tag for the warning and error logs written by event().
     */
    private static final String logTag = "TriverEventTrackerProxy";

    @Override
    public Event stub(Node node, String key) {
        try {
            // The app comes from an App node, or from a Page node's app. Any other node leaves it
            // null, and null is still passed to the loggers.
            App app = null;
            if (node instanceof App) {
                app = (App) node;
            } else if (node instanceof Page) {
                app = ((Page) node).getApp();
            }
            // A null key throws here. The catch below prints the exception, and the method still
            // returns null.
            if (key.equals("LoadMainResourceBegin")) {
                // The stage is recorded under the raw key, such as "LoadMainResourceBegin", while
                // the launch point below uses a different name.
                RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, key);
                TriverRemoteLog.logEventWithApp("Triver/Launch/Package",
                    "MAIN_PACKAGE_LOAD_START",
                    TRiverUtils.getSessionId(app), app, null);
                // If no sub-monitor data is found, no point is added, but the stage and the remote
                // log above have already been sent.
                LaunchMonitorData data = LaunchMonitorUtils.getSubMonitorData(app);
                if (data != null) {
                    // Launch point names differ from the keys. For example, "PkgLoad" records
                    // "packagePrepareFinish".
                    data.addPoint("mainPackageLoadStart");
                }
            } else if (key.equals("LoadMainResourceEnd")) {
                // Follows the same three steps as the begin branch and ends in the
                // "mainPackageLoadFinish" point.
                RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, key);
                TriverRemoteLog.logEventWithApp("Triver/Launch/Package",
                    "MAIN_PACKAGE_LOAD_FINISH",
                    TRiverUtils.getSessionId(app), app, null);
                LaunchMonitorData data = LaunchMonitorUtils.getSubMonitorData(app);
                if (data != null) {
                    data.addPoint("mainPackageLoadFinish");
                }
            } else if (key.equals("PkgLoad")) {
                // "PkgLoad" is logged remotely as ALL_PACKAGE_LOAD_FINISH, which marks every
                // package as ready, not only the main one.
                RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, key);
                TriverRemoteLog.logEventWithApp("Triver/Launch/Package",
                    "ALL_PACKAGE_LOAD_FINISH",
                    TRiverUtils.getSessionId(app), app, null);
                LaunchMonitorData data = LaunchMonitorUtils.getSubMonitorData(app);
                if (data != null) {
                    data.addPoint("packagePrepareFinish");
                }
            }
        } catch (Exception e) {
            // Keys other than the three above fall through without any action.
            e.printStackTrace();
        }
        // Null is returned for every key, so callers never receive an Event object from this
        // tracker.
        return null;
    }

    /**
     * This and the tracking overloads below ignore their arguments.
     */
    @Override
    public Event stub(Node node, String key, long start) {
        return null;
    }

    @Override
    public Event cost(Node node, String key, long end) {
        return null;
    }

    @Override
    public Event error(Node node, String key, String msg) {
        return null;
    }

    @Override
    public Event whiteScreen(Node node, String key, String code, Map<String, Object> checkItem) {
        return null;
    }

    @Override
    public Event whiteScreen(Node node, String key, String point, String code, Map<String, Object> checkItem) {
        return null;
    }

    @Override
    public Event whiteScreen(String key, String code, Map<String, Object> checkItem) {
        return null;
    }

    @Override
    public Event interceptLoad(Node node, String type, Map<String, Object> params) {
        return null;
    }

    @Override
    public void event(Node node, Event event) {
        try {
            // Resolves the app from the node in the same way as stub(Node, String).
            App app = null;
            if (node instanceof App) {
                app = (App) node;
            } else if (node instanceof Page) {
                app = ((Page) node).getApp();
            }

            // A null event throws on getKey(), and the outer catch logs it. "js_pageLoaded" is
            // handled only when the node is a Page.
            if (TextUtils.equals(event.getKey(), "js_pageLoaded") && node instanceof Page) {
                Page page = (Page) node;
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Page", "pageLoaded");
                // The preload is only scheduled here. It starts at least 2000 ms later, after the
                // logging below.
                preloadSecondaryPage(app);

                // 日志上报
                TriverRemoteLog.logEventWithAppAndPage("Triver/Launch/Package",
                        "APPX_PAGE_LOADED",
                        TRiverUtils.getSessionId(app), app, page, null);

                if (page != null) {
                    // Page monitor data keeps its own points, separate from the sub-monitor data
                    // that is updated next.
                    LaunchMonitorData data = LaunchMonitorUtils.getPageMonitorData(page);
                    // The containsKey guard keeps the first "pageLoaded" point, so later loads of
                    // the same page do not overwrite it.
                    if (data != null && !data.containsKey("pageLoaded")) {
                        data.addPoint("pageLoaded");
                    }
                }

                // 日志上报
                if (app != null && app.getData(LaunchMonitorData.class) != null) {
                    LaunchMonitorData data = LaunchMonitorUtils.getSubMonitorData(page);
                    if (data != null && !data.containsKey("pageLoaded")) {
                        data.addPoint("pageLoaded");
                    }
                }

                // "firstScreen" is recorded here only when snapshot is disabled for the app.
                if (null != node && null != ((Page) node).getApp() && !RVSnapshotUtils.isSnapshotEnabled(((Page) node).getApp())) {
                    // The stage is recorded on the monitor proxy and also sent as a perf stage
                    // log, so "firstScreen" shows up in both.
                    RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(((Page) node).getApp(), "firstScreen");
                    RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("firstScreen", "firstScreen");
                }

                //log
                RVProxy.get(RVMonitor.class).flowLog("PAGE_LOADED", "pageLoaded： " + ((Page) node).getPageURI(), "PageLoad",
                        null != node && null != ((Page) node).getApp() ? ((Page) node).getApp().getAppId() : "",
                        null != node ? ((Page) node).getPageURI() : "", null);
            } else if (TextUtils.equals(event.getKey(), "js_appLoaded")) {
                // This branch has no node-type check, so app can be null here. In that case the
                // flow log gets an empty app id.
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("APP", "appLoaded");
                //log
                RVProxy.get(RVMonitor.class).flowLog("APP_LOADED", "appLoaded", "appLoad",
                        app != null ? app.getAppId() : "", "", null);

                // 使用logEventWithApp
                TriverRemoteLog.logEventWithApp("Triver/Launch/Package",
                        "APPX_PAGE_LOADED",
                        TRiverUtils.getSessionId(app), app, null);

                LaunchMonitorData data = LaunchMonitorUtils.getSubMonitorData(app);

                // Only the first "appLoaded" point per sub-monitor is recorded.
                if (data != null && !data.containsKey("appLoaded")) {
                    // The containsKey guard keeps the first "appLoaded" point when the event
                    // repeats.
                    data.addPoint("appLoaded");
                }

                if (null != app) {
                    // The boolean flag is set every time the event arrives, even when the point
                    // already exists.
                    app.putBooleanValue("appLoaded", true);

                }
            } else if (TextUtils.equals(event.getKey(), "js_renderFrameworkLoaded") && node instanceof Page) {
                //log
                RVProxy.get(RVMonitor.class).flowLog("Render", "renderFrameworkLoaded： " + ((Page) node).getPageURI(), "appLoad",
                        null != node && null != ((Page) node).getApp() ? ((Page) node).getApp().getAppId() : "",
                        null != node ? ((Page) node).getPageURI() : "", null);
                // The flow log above runs before this cast, so it is sent even if the point
                // recording below fails.
                Page page = (Page) node;
                //日志上报
                try {
                    // The inner try limits a failure here to a warning, so printPerformanceLog
                    // below still runs.
                    if (page != null) {
                        LaunchMonitorData data = LaunchMonitorUtils.getPageMonitorData(page);
                        if (data != null && !data.containsKey("renderFrameworkFinish")) {
                            data.addPoint("renderFrameworkFinish");
                        }
                    }

                    // The same point name is recorded a second time on the sub-monitor found from
                    // the page, again only the first time.
                    LaunchMonitorData data = LaunchMonitorUtils.getSubMonitorData(page);
                    if (data != null && !data.containsKey("renderFrameworkFinish")) {
                        data.addPoint("renderFrameworkFinish");
                    }
                } catch (Exception e) {
                    RVLogger.w(logTag, e.getMessage());
                }

            } else if (TextUtils.equals(event.getKey(), "js_workerFrameworkLoaded")) {
                // perf监控
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Appx", "workerFrameworkLoaded");
                // 日志上报
                LaunchMonitorData data = LaunchMonitorUtils.getSubMonitorData(app);
                // The app comes from the node without any Page check, so this branch also runs for
                // App nodes.
                if (data != null && !data.containsKey("workerFrameworkLoaded")) {
                    data.addPoint("workerFrameworkLoaded");
                }
            }
            // Runs for every key, including unhandled ones, unless an earlier step threw.
            RVLogger.printPerformanceLog(event.getKey(), event.getKey());
        } catch (Exception e) {
            // Any exception is logged with the "event: " prefix, and printPerformanceLog is
            // skipped for that event.
            RVLogger.e(logTag, "event: ", e);
        }
    }

    /**
     * Schedules the secondary-page preload. The app is used only for the switch check, and nothing
     * is returned or awaited.
     */
    private static void preloadSecondaryPage(App app) {
        // A per-app configuration switch gates the preload.
        boolean enablePreload = TROrangeController.enableSecondaryPagePreload(app);
        // When the switch is off, nothing is posted and the preload never runs.
        if (!enablePreload) {
            return;
        }
        // The main-thread post is used for its 2000 ms delay. The preload itself then runs on an
        // URGENT background executor.
        ExecutorUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                ExecutorUtils.runNotOnMain(ExecutorType.URGENT, new Runnable() {
                    @Override
                    public void run() {
                        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("SecondaryPagePreload", "start preload");
                        // The shared scheduler is asked to preload at the AFTER_PAGE_LOADED point,
                        // and no app is passed to it.
                        PreloadScheduler.getInstance().preLoad(PreloadScheduler.PointType.AFTER_PAGE_LOADED, null);
                    }
                });
            }
        }, 2000L);
    }

    /**
     * Attribute tracking is a no-op here.
     */
    @Override
    public void addAttr(Node node, String key, String attrKey) {

    }

    /**
     * Abnormal-page reports are ignored.
     */
    @Override
    public void logPageAbnormal(Node node) {

    }
}

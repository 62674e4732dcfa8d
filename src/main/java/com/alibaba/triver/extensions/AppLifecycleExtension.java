/*
 * Listens to the mini-app runtime's app, page and engine lifecycle callbacks, mostly to log them,
 * and ties launch monitoring, per-page request counters and scene tracking to those events.
 * Counters live in pageMetrics, keyed by Page. setCurrentPage creates an entry when a page is
 * entered or shown, and onEvent increments the entry of the static current page as count events
 * arrive. onPagePause and onPageExit push the totals to the performance monitor, and onPageExit
 * also drops the entry. App pause ends the "miniApp" scene and keeps its params in sceneParams so
 * that resume can begin it again; destroy ends the scene and clears them.
 */
package com.alibaba.triver.extensions;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppRestartResult;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.point.app.AppDestroyPoint;
import com.alibaba.ariver.app.api.point.app.AppExitPoint;
import com.alibaba.ariver.app.api.point.app.AppLoadPoint;
import com.alibaba.ariver.app.api.point.app.AppPausePoint;
import com.alibaba.ariver.app.api.point.app.AppRestartPoint;
import com.alibaba.ariver.app.api.point.app.AppResumePoint;
import com.alibaba.ariver.app.api.point.app.AppStartPoint;
import com.alibaba.ariver.app.api.point.app.PushWindowPoint;
import com.alibaba.ariver.app.api.point.engine.EngineInitFailedPoint;
import com.alibaba.ariver.app.api.point.page.BackPressedPoint;
import com.alibaba.ariver.app.api.point.page.PageBackPoint;
import com.alibaba.ariver.app.api.point.page.PageDestroyPoint;
import com.alibaba.ariver.app.api.point.page.PageEnterPoint;
import com.alibaba.ariver.app.api.point.page.PageExitPoint;
import com.alibaba.ariver.app.api.point.page.PageHidePoint;
import com.alibaba.ariver.app.api.point.page.PageInitPoint;
import com.alibaba.ariver.app.api.point.page.PagePausePoint;
import com.alibaba.ariver.app.api.point.page.PageResumePoint;
import com.alibaba.ariver.app.api.point.page.PageShowPoint;
import com.alibaba.ariver.app.api.ui.loading.SplashView;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.mtop.monitor.RVCountDispatcher;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.content.TriverTitleBar;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.point.OnPreloadPoint;
import com.alibaba.triver.utils.CommonUtils;
import com.alibaba.triver.utils.PageUtils;
import com.ut.mini.UTAnalytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App/Page Lifecycle Extension definition and implementation
 */
public class AppLifecycleExtension implements AppDestroyPoint,
        AppExitPoint,
        AppLoadPoint,
        AppPausePoint,
        AppRestartPoint,
        AppResumePoint,
        AppStartPoint ,
        PushWindowPoint,
        EngineInitFailedPoint,
        BackPressedPoint,
        PageBackPoint,
        PageDestroyPoint,
        PageEnterPoint,
        PageExitPoint,
        PageHidePoint,
        PageInitPoint,
        PagePausePoint,
        PageResumePoint,
        PageShowPoint , RVCountDispatcher.CountListener{
    private final String logTag = "appLifecycle";
    /**
     * Static weak reference, so any caller can read the last entered or shown page without keeping
     * that page alive; it is only reassigned by setCurrentPage.
     */
    private static volatile WeakReference<Page> currentPage;
    /**
     * Per-page counters: an entry is created by setCurrentPage and removed only by onPageExit, and
     * keys are held strongly until then.
     */
    private ConcurrentHashMap<Page, PageMetrics> pageMetrics = new ConcurrentHashMap<Page, PageMetrics>();
    /**
     * Static weak reference to the app last passed to onAppStart.
     */
    private static volatile WeakReference<App> currentApp;

    /**
     * Returns null when no page has been set yet or the page has been garbage collected.
     */
    public static Page getCurrentPage() {
        Page page = null;
        if (currentPage != null) {
            page = currentPage.get();
        }
        return page;
    }

    /**
     * Returns null when onAppStart has not run yet or the app has been collected.
     */
    public static App getCurrentApp() {
        App app = null;
        if (currentApp != null) {
            app = currentApp.get();
        }
        return app;

    }

    @Override
    public EngineInitFailedPoint.Action onEngineInitFailed() {
        return EngineInitFailedPoint.Action.SHOW_ERROR;
    }

    /**
     * 用于记住离开前一瞬间的参数
     */
    private Map<String, String> sceneParams = null;

    /**
     * 用于标记是否是自动启动的离开重进
     */
    private boolean pendingSceneResume = false;

    /**
     * Counters for one page. Count fields hold successes only, and the reported sums add the
     * matching error count; duration fields add up whatever each event carries.
     */
    private class PageMetrics {
        public int requestCount;
        public int requestErrorCount;
        public long requestDuration;
        public int mtopCount;
        public int mtopErrorCount;
        public long mtopDuration;
        public int resourceCount;
        public int resourceErrorCount;
    }

    @Override
    public void onPageEnter(final Page page) {
        // Set first, so the page becomes current and gets a counter entry even if the monitoring
        // steps below throw.
        setCurrentPage(page);
        RVLogger.d(RVLogger.makeLogTag(logTag), "onPageEnter appId:" + page.getApp().getAppId() +
                " ,url:" + page.getOriginalURI());
        try {
            // Commits a pageStart launch pointer with status 1.0, built from the app's start
            // params.
            TriverLaunchPointer pointer = TriverLaunchPointer.build().setPage(page).setStage("pageStart").
                    setStartParams(page.getApp().getStartParams()).setStatus(1.0).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
            // A fresh LaunchMonitorData holding only pageStart is stored on the page under its
            // class key.
            LaunchMonitorData monitorData = new LaunchMonitorData();
            monitorData.addPoint("pageStart");
            page.setData(LaunchMonitorData.class, monitorData);

            propagateSpmOri(page);        //同步spm_ori
            applySellerInfo(page);        //上报当前page的sellerId
        } catch (Exception e) {
            RVLogger.e(logTag, e);
        }
    }

    /**
     * A counter entry is created only when absent, so showing a page again keeps its running
     * totals. A null page still replaces the reference, so getCurrentPage then returns null.
     */
    private void setCurrentPage(Page page) {
        currentPage = new WeakReference<>(page);
        if (page != null) {
            PageMetrics pageMetric = pageMetrics.get(page);
            if (null == pageMetric) {
                pageMetrics.put(page, new PageMetrics());
            }
        }
    }

    private void setCurrentApp(App app) {
        currentApp = new WeakReference<>(app);
    }

    @Override
    public void onPageExit(final Page page) {
        if (page == null) {
            return;
        }
        // Commits the page's launch monitor data on every exit, unlike onPagePause, which asks
        // canReportPageOnPause first.
        LaunchMonitorUtils.commitPageMonitor(page);

        ITriverMonitorProxy monitorProxy = RVProxy.get(ITriverMonitorProxy.class);
        try {
            // Metrics are sent as strings; networkSum adds successes and errors, so requestCount 5
            // and requestErrorCount 2 report "7". If the page has no counter entry, the first
            // access throws into the catch below, so nothing is reported and the removal is not
            // reached.
            monitorProxy.addData2Performance(page.getApp(), "networkSum",
                    "" + (pageMetrics.get(page).requestCount + pageMetrics.get(page).requestErrorCount));
            monitorProxy.addData2Performance(page.getApp(), "networkErrSum", "" + pageMetrics.get(page).requestErrorCount);
            monitorProxy.addData2Performance(page.getApp(), "networkDurationSum", "" + pageMetrics.get(page).requestDuration);
            monitorProxy.addData2Performance(page.getApp(), "mtopSum",
                    "" + (pageMetrics.get(page).mtopCount + pageMetrics.get(page).mtopErrorCount));
            monitorProxy.addData2Performance(page.getApp(), "mtopErrSum", "" + pageMetrics.get(page).mtopErrorCount);
            monitorProxy.addData2Performance(page.getApp(), "mtopDurationSum", "" + pageMetrics.get(page).mtopDuration);
            monitorProxy.addData2Performance(page.getApp(), "resourceSum", "" + pageMetrics.get(page).resourceCount);
            monitorProxy.addData2Performance(page.getApp(), "resourceErrSum", "" + pageMetrics.get(page).resourceErrorCount);
            if (page.getApp() != null) {
                // Every preload name recorded as succeeded for this app's start token is reported
                // as its own key with the value "true".
                List<String> list = PreloadScheduler.getInstance().getSucceedPreloadName(page.getApp().getStartToken());
                if (list != null) {
                    for (String name : list) {
                        monitorProxy.addData2Performance(page.getApp(), name, "true");
                    }
                }
            }
            // Removing after reporting stops the map from holding exited pages; this is the only
            // place entries leave.
            pageMetrics.remove(page);
        } catch (Throwable e) {
            RVLogger.e("AriverTriver", "addData2Performance error!" + e.getMessage());
        }
        //在UI线程隐藏并销毁titleBar
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
            @Override
            public void run() {
                if (page.getPageContext() != null) {
                    TitleBar titleBar = page.getPageContext().getTitleBar();
                    if (titleBar instanceof TriverTitleBar) {
                        ((TriverTitleBar) titleBar).getTitleBarView().onHide();
                        ((TriverTitleBar) titleBar).getTitleBarView().onDestroy();
                    }
                }
            }
        });

        RVLogger.d(RVLogger.makeLogTag(logTag), "onPageExit appId:" + page.getApp().getAppId() +
                " ,url:" + page.getPageURI());
    }

    @Override
    public void onInitialized() {
        // Registers for the three count types onEvent handles; onFinalized removes the same three.
        RVProxy.get(RVCountDispatcher.class).addListener(1, this);
        RVProxy.get(RVCountDispatcher.class).addListener(2, this);
        RVProxy.get(RVCountDispatcher.class).addListener(3, this);
    }

    @Override
    public void onFinalized() {
        RVProxy.get(RVCountDispatcher.class).removeListener(1, this);
        RVProxy.get(RVCountDispatcher.class).removeListener(2, this);
        RVProxy.get(RVCountDispatcher.class).removeListener(3, this);
    }

    @Override
    public void onPageHide(Page page) {
        if (page == null) {
            return;
        }
        RVLogger.d(RVLogger.makeLogTag(logTag), "onPageHide appId:" + page.getApp().getAppId() +
                " ,url:" + page.getPageURI());
    }

    @Override
    public void onPagePause(final Page page) {
        if (page == null) {
            return;
        }
        // Launch monitor data is committed on pause only when canReportPageOnPause allows it for
        // this page.
        if(LaunchMonitorUtils.canReportPageOnPause(page)){
            LaunchMonitorUtils.commitPageMonitor(page);
        }

        try {
            // Reports the same counters as onPageExit but keeps the entry, so a later pause or
            // exit reports running totals since the page was first made current.
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "networkSum",
                    ""+(pageMetrics.get(page).requestCount + pageMetrics.get(page).requestErrorCount));
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "networkErrSum",
                    ""+pageMetrics.get(page).requestErrorCount);
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "networkDurationSum",
                    ""+pageMetrics.get(page).requestDuration);
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "mtopSum",
                    ""+(pageMetrics.get(page).mtopCount+pageMetrics.get(page).mtopErrorCount));
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "mtopErrSum",
                    ""+pageMetrics.get(page).mtopErrorCount);
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "mtopDurationSum",
                    ""+pageMetrics.get(page).mtopDuration);
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "resourceSum",
                    ""+pageMetrics.get(page).resourceCount);
            RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "resourceErrSum",
                    ""+pageMetrics.get(page).resourceErrorCount);

            // Adds templateId, bizType and subBizType from the app model when present, and does so
            // only on pause.
            AppModel appModel = RVProxy.get(RVAppInfoManager.class).getAppModel(new AppInfoQuery(page.getApp().getAppId()));
            if(appModel != null ){
                //add templateId
                if(null != appModel.getAppInfoModel()&&null!= appModel.getAppInfoModel().getTemplateConfig()){
                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "templateId",
                            ""+appModel.getAppInfoModel().getTemplateConfig().getTemplateId());
                }
                //add bizType & subBizType
                if(null != appModel.getExtendInfos()){
                    // getInteger yields null for a missing key, so toString throws into the catch,
                    // and subBizType is then skipped too.
                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "bizType",
                            appModel.getExtendInfos().getInteger("bizType").toString());

                    RVProxy.get(ITriverMonitorProxy.class).addData2Performance(page.getApp(), "subBizType",
                            appModel.getExtendInfos().getInteger("subBizType").toString());
                }
            }
        } catch (Throwable e) {
            RVLogger.e("AriverTriver", "addData2Performance error!" + e.getMessage());
        }
        RVLogger.d(RVLogger.makeLogTag(logTag), "onPagePause appId:" + page.getApp().getAppId() +
                " ,url:" + page.getPageURI());
    }

    @Override
    public void onPageResume(Page page) {
        if (page == null) {
            return;
        }
        RVLogger.d(RVLogger.makeLogTag(logTag), "onPageResume appId:" + page.getApp().getAppId() +
                " ,url:" + page.getPageURI());
    }

    @Override
    public void onPageShow(Page page,final JSONObject query) {
        if (page == null) {
            return;
        }
        // Making the shown page current means count events after returning to a page are added to
        // its own entry again.
        setCurrentPage(page);
        RVLogger.d(RVLogger.makeLogTag(logTag), "onPageShow appId:" + page.getApp().getAppId() +
                " ,url:" + page.getPageURI());
    }

    @Override
    public void onPageInit(String pageUrl, Bundle startParams, Bundle bundle) {
        RVLogger.d(RVLogger.makeLogTag(logTag), "onPageInit appId:XXX ,url:" + pageUrl);
        // Runs 2000 ms later on the main looper and hands over whichever page is current at that
        // moment, which may be null or a later page, to the preload extension point.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                OnPreloadPoint onPreloadPoint = (OnPreloadPoint) ExtensionPoint.as(OnPreloadPoint.class).create();
                onPreloadPoint.openPagePointPreload(AppLifecycleExtension.getCurrentPage());
            }
        }, 2000);
    }

    @Override
    public void onPageDestroy(Page page) {
        if (page == null) {
            return;
        }
        RVLogger.d(RVLogger.makeLogTag(logTag), "onPageInit appId:" + page.getApp().getAppId() +
                " ,url:" + page.getPageURI());
    }

    /**
     * Returns null for every page, including null, and only logs.
     */
    @Override
    public Boolean handleBackPressed(Page page) {
        if (page == null) {
            return null;
        }
        RVLogger.d(RVLogger.makeLogTag(logTag), "handleBackPressed appId:" + page.getApp().getAppId() +
                " ,url:" + page.getPageURI());
        return null;
    }

    @Override
    public void onBackPerformed(Page page) {
        if (page == null) {
            return;
        }
        RVLogger.d(RVLogger.makeLogTag(logTag), "onBackPerformed appId:" + page.getApp().getAppId() +
                " ,url:" + page.getPageURI());
    }

    @Override
    public void onAppStart(App app) {
        try {
            // Recorded before anything else, so getCurrentApp reflects this app even if the
            // logging or scene steps fail.
            setCurrentApp(app);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        RVLogger.d(RVLogger.makeLogTag(logTag), "onAppStart appId:" + app.getAppId() +
                " ,url:" + PageUtils.getRecentUrl(app));

        try {
            // sceneParams is null on a first start or after onAppDestroy, and only then is a scene
            // begun with the spm-url mapping to spm_ori.
            if(sceneParams == null){
                Map<String, String> params = new HashMap<>();
                params.put("spm-url", "spm_ori");
                UTAnalytics.getInstance().getUTSceneTracker().beginScene("miniApp", null, params);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public AppRestartResult onAppRestart(App app, Bundle startParams, Bundle bundle) {
        RVLogger.d(RVLogger.makeLogTag(logTag), "onAppRestart appId:" + app.getAppId() +
                " ,url:" + PageUtils.getRecentUrl(app));
        return null;
    }

    @Override
    public void onAppResume(App app) {
        RVLogger.d(RVLogger.makeLogTag(logTag), "onAppResume appId:" + app.getAppId() +
                " ,url:" + PageUtils.getRecentUrl(app));

        try {
            // The saved params from the last pause take priority; the pending flag is consumed
            // only when no params were saved, and it then begins the scene with no params at all.
            if(sceneParams != null && sceneParams.size() > 0) {
                //如果sceneParams不为空，那么这次调用是切换回前台。beginScene上报重新进入
                UTAnalytics.getInstance().getUTSceneTracker().beginScene("miniApp", sceneParams, null);
            }else if(pendingSceneResume) {
                //pendingSceneResume为true，那么这次调用是App启动自动在的前台。
                // 需要把之前的beginScene补提交
                pendingSceneResume = false;
                UTAnalytics.getInstance().getUTSceneTracker().beginScene("miniApp", null, null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void loadApp(String appId, Bundle startParams, Bundle extraData,
            LoadResultCallback loadResultCallback) {
        RVLogger.d(RVLogger.makeLogTag(logTag), "loadApp appId:" + appId +
                " ,url:");
    }

    @Override
    public void onAppPause(App app) {
        if (app != null) {
            RVLogger.d(RVLogger.makeLogTag(logTag), "onAppPause appId:" + app.getAppId() +
                    " ,url:" + PageUtils.getRecentUrl(app));
        }

        try {
            //进入后台，记住当前的参数，用于恢复
            pendingSceneResume = true;
            sceneParams = UTAnalytics.getInstance().getUTSceneTracker().endScene("miniApp");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onAppExit(App app) {
        try {
            if (app != null && !TextUtils.isEmpty(app.getAppId())) {
                RVLogger.d(RVLogger.makeLogTag(logTag), "onAppStart appId:" + app.getAppId() +
                        " ,url:" + PageUtils.getRecentUrl(app));
            }
        } catch (Throwable throwable) {
            RVLogger.e(logTag, throwable);
        }
    }

    @Override
    public void onAppDestroy(App app) {
        RVLogger.d(RVLogger.makeLogTag(logTag), "onAppDestroy appId:" + app.getAppId() +
                " ,url:" + PageUtils.getRecentUrl(app));
        try {
            // Ends the scene and clears sceneParams, so the next onAppStart begins a new scene
            // with the spm mapping.
            UTAnalytics.getInstance().getUTSceneTracker().endScene("miniApp");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        sceneParams = null;

        // userCancel is committed unless the scene params flag workerAppxLoaded is true or the
        // splash view is in ERROR. For example, a worker-loaded app, or a splash showing an error,
        // commits nothing.
        if (!((app != null && app.getSceneParams() != null && app.getSceneParams().getBoolean("workerAppxLoaded")) || (
                app.getAppContext() != null && app.getAppContext().getSplashView() != null
                        && app.getAppContext().getSplashView().getStatus() == SplashView.Status.ERROR))) {
            TriverLaunchPointer pointer = TriverLaunchPointer.build().setApp(app).setStage("userCancel").
                    setStartParams(app.getStartParams()).setStatus(1.0).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
        }
    }

    /**
     * Edits startParams in place and always returns false, so startParams must be non-null.
     */
    @Override
    public boolean handlePushWindow(Page page, String targetUrl, Bundle startParams,
            Bundle extraData) {
        // 以下内容url参数不支持从整页URL传导
        startParams.remove("navigationBarForceEnable");
        startParams.remove("pullRefresh");
        startParams.remove("canPullDown");
        startParams.remove("navigationBarTextStyle");
        startParams.remove("showNavigationBar");

        // Keys from the configured filter list are removed after the five fixed ones; a null list
        // skips this step.
        String[] blackList = CommonUtils.getPushWindowParamsFilterList();
        if(blackList != null) {
            for(String key: blackList) {
                startParams.remove(key);
            }
        }
        return false;
    }

    @Override
    public void onEvent(RVCountDispatcher.CountEvent event) {
        // Events are charged to the page current when they arrive, not to the page that issued
        // them.
        Page page = getCurrentPage();
        try {
            // 1: network, 2: mtop, 3: resource
            if (event.getType() == 1) {
                // Network events are dropped when there is no current page; for each type, action
                // 1 counts a success, 2 an error and 3 adds a duration.
                if (page != null) {
                    RVCountDispatcher.NetworkEvent networkEvent = (RVCountDispatcher.NetworkEvent) event;
                    switch (networkEvent.action) {
                        case 1:
                            pageMetrics.get(page).requestCount++;
                            break;
                        case 2:
                            pageMetrics.get(page).requestErrorCount++;
                            break;
                        case 3:
                            pageMetrics.get(page).requestDuration += networkEvent.duration;
                            break;
                    }
                }

            } else if (event.getType() == 2) {
                // Without the null-page check, a missing page or counter entry throws here and the
                // empty catch drops the event unreported.
                RVCountDispatcher.MtopEvent mtopEvent = (RVCountDispatcher.MtopEvent) event;
                switch (mtopEvent.action) {
                    case 1:
                        pageMetrics.get(page).mtopCount++;
                        break;
                    case 2:
                        pageMetrics.get(page).mtopErrorCount++;
                        break;
                    case 3:
                        pageMetrics.get(page).mtopDuration += mtopEvent.duration;
                        break;
                }
            } else if (event.getType() == 3) {
                RVCountDispatcher.ResourceEvent resourceEvent = (RVCountDispatcher.ResourceEvent) event;
                // Resource events have no duration action; any action other than 1 or 2 is
                // ignored.
                switch (resourceEvent.action) {
                    case 1:
                        pageMetrics.get(page).resourceCount++;
                        break;
                    case 2:
                        pageMetrics.get(page).resourceErrorCount++;
                        break;
                }
            }
        } catch (Throwable e) {
        }
    }

    private void propagateSpmOri(Page page) {
        // Copies spm_ori from the page's start params into next-page properties only when the key
        // is present; the bundle must be non-null.
        Bundle bundle = page.getStartParams();
        if (bundle.containsKey("spm_ori")) {
            Map props = new HashMap<>();
            props.put("spm_ori", bundle.get("spm_ori"));
            RVProxy.get(ITriverMonitorProxy.class).updateNextPageProperties(page, props);
        }
    }

    /**
     * When the extend infos hold a sellerInfo object with a sellerId, the whole object, not only
     * sellerId, is converted to a Map and set as page properties.
     */
    private void applySellerInfo(Page page) {
        AppModel appModel = RVProxy.get(RVAppInfoManager.class).getAppModel(new AppInfoQuery(page.getApp().getAppId()));
        if (appModel != null) {
            if (null != appModel.getExtendInfos() && null != appModel.getExtendInfos().getJSONObject("sellerInfo")
                    && null != appModel.getExtendInfos().getJSONObject("sellerInfo").getString("sellerId")) {
                Map sellerInfo = com.alibaba.fastjson.JSONObject.toJavaObject(appModel.getExtendInfos().getJSONObject("sellerInfo"), Map.class);            //上报sellerId
                RVProxy.get(ITriverMonitorProxy.class).updatePageProperties(page, sellerInfo);
            }
        }
    }
}

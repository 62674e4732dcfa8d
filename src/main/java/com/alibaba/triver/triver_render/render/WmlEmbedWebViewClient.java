/*
 * Serves as the WebView client that creates embed views and reports when the UC WebView's t2 stage
 * ends. getEmbedView asks the page's embed view manager to build a view from the container
 * config's "id" and "type". It wraps the result in an EmbedViewWrapper and registers container
 * listeners that forward lifecycle, param and visibility changes to that manager's view.
 * onWebViewEvent takes the "ts" value from events 13 and 14. It sends that value to the
 * performance tracker and stores it once in the app-level and page-level launch monitor data.
 */
package com.alibaba.triver.triver_render.render;

import android.taobao.windvane.extra.uc.WVUCClient;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.triver_render.view.EmbedViewWrapper;
import com.uc.webview.export.WebView;
import com.uc.webview.export.extension.EmbedViewConfig;
import com.uc.webview.export.extension.IEmbedView;
import com.uc.webview.export.extension.IEmbedViewContainer;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Passes embed view lifecycle and param changes from the WebView container to the page's embed
 * view manager. The page is held weakly.
 */
public class WmlEmbedWebViewClient extends WVUCClient {

    private static final String LOG_TAG = "WMLTRClient";
    /**
     * Read at every use and checked for null, so no callback keeps the page alive.
     */
    private WeakReference<Page> pageRef;

    /**
     * The WebView goes only to the superclass. The page is kept only through the weak reference.
     */
    public WmlEmbedWebViewClient(android.taobao.windvane.d.b webView, Page page) {
        super(webView);
        pageRef = new WeakReference<>(page);
    }

    /**
     * Only events 13 and 14 do any work. Event 9 and all other events return without effect.
     */
    @Override
    public void onWebViewEvent(WebView webView, int event, Object param) {
        // 监听 webview 加载状态，获取准确的 ucwebview t2 阶段的耗时，用于性能监控
        switch (event) {
            case 9:
                break;
            // Both events are handled the same way, and param is cast to a string map. A missing
            // "ts" records 0. A bad cast or a non-numeric "ts" is swallowed by the catch below.
            case 13:
            case 14:
                try {
                    // The default "0" is what gets parsed and recorded when the map has no "ts"
                    // key.
                    String t2Time = "0";
                    if (((Map<String, String>) param).containsKey("ts")) {
                        t2Time = ((Map<String, String>) param).get("ts");
                    }
                    // The stage log is sent before the page is looked up, so it goes out even
                    // after the page has been collected. For example, "ts" = "1234" logs
                    // "uc_t2_time = 1234".
                    RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Render",
                        "uc_t2_time = " + t2Time);
                    Page page = pageRef.get();
                    App app = null;
                    if (page != null) {
                        app = page.getApp();
                    }
                    // The page-level point sits inside this check, so it is recorded only when the
                    // page still has an app.
                    if (app != null) {
                        if (app != null && app.getData(LaunchMonitorData.class) != null) {
                            LaunchMonitorData launchMonitorData = app.getData(LaunchMonitorData.class);
                            if (launchMonitorData != null) {
                                // The first value wins, so later events never overwrite the
                                // app-level point or the page-level point.
                                if (!launchMonitorData.containsKey("uc_t2_time")) {
                                    // A non-numeric "ts" throws here, so the page-level point
                                    // below is skipped as well.
                                    launchMonitorData.addPoint("uc_t2_time", Long.parseLong(t2Time));
                                }
                            }
                        }
                        if (page != null) {
                            // Page-level monitor data is kept apart from the app's data, so one
                            // page can keep its own first t2 value.
                            LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getPageMonitorData(page);
                            if (launchMonitorData != null) {
                                if (!launchMonitorData.containsKey("uc_t2_time")) {
                                    launchMonitorData.addPoint("uc_t2_time", Long.parseLong(t2Time));
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Only the message is logged. The event is otherwise dropped.
                    RVLogger.w(LOG_TAG, t.getMessage());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public IEmbedView getEmbedView(final EmbedViewConfig config, IEmbedViewContainer container) {
        try {
            RVLogger.e(LOG_TAG, "getEmbedView in");
            // Each callback looks the view up again by its "id" instead of holding it, so a view
            // the manager no longer knows is simply skipped.
            container.setOnStateChangedListener(new IEmbedViewContainer.OnStateChangedListener() {
                @Override
                public void onAttachedToWebView() {
                    // The id is read when the callback fires, from the same config used at
                    // creation, so it matches the id passed to createView.
                    String id = (String) config.mObjectParam.get("id");
                    Page page = pageRef.get();
                    if (page == null) {
                        return;
                    }
                    com.alibaba.ariver.engine.api.embedview.IEmbedView embedView = page.getPageContext().getEmbedViewManager().findViewById(id);
                    if (embedView != null) {
                        embedView.onAttachedToWebView();
                    }
                }

                @Override
                public void onDetachedFromWebView() {
                    String id = (String) config.mObjectParam.get("id");
                    Page page = pageRef.get();
                    if (page == null) {
                        return;
                    }
                    com.alibaba.ariver.engine.api.embedview.IEmbedView embedView = page.getPageContext().getEmbedViewManager().findViewById(id);
                    if (embedView != null) {
                        // A detach only notifies the view. The view stays registered with the
                        // manager, and a later attach can still find it.
                        embedView.onDetachedToWebView();
                    }
                }

                @Override
                public void onDestroy() {
                    String id = (String) config.mObjectParam.get("id");
                    Page page = pageRef.get();
                    if (page == null) {
                        return;
                    }
                    com.alibaba.ariver.engine.api.embedview.IEmbedView embedView = page.getPageContext().getEmbedViewManager().findViewById(id);
                    if (embedView != null) {
                        embedView.onDestroy();
                    }
                }
            });
            // Keys and values arrive as parallel arrays and are passed on unchanged.
            container.setOnParamChangedListener(new IEmbedViewContainer.OnParamChangedListener() {
                @Override
                public void onParamChanged(String[] propKeys, String[] propValues) {
                    String id = (String) config.mObjectParam.get("id");
                    Page page = pageRef.get();
                    if (page == null) {
                        return;
                    }
                    com.alibaba.ariver.engine.api.embedview.IEmbedView embedView = page.getPageContext().getEmbedViewManager().findViewById(id);
                    if (embedView != null) {
                        embedView.onParamChanged(propKeys, propValues);
                    }
                }
            });
            // The visibility value is passed through as the container reports it.
            container.setOnVisibilityChangedListener(new IEmbedViewContainer.OnVisibilityChangedListener() {
                @Override
                public void onVisibilityChanged(int visibility) {
                    String id = (String) config.mObjectParam.get("id");
                    Page page = pageRef.get();
                    if (page == null) {
                        return;
                    }
                    com.alibaba.ariver.engine.api.embedview.IEmbedView embedView = page.getPageContext().getEmbedViewManager().findViewById(id);
                    if (embedView != null) {
                        embedView.onEmbedViewVisibilityChanged(visibility);
                    }
                }
            });
            com.alibaba.ariver.engine.api.embedview.IEmbedView iEmbedView = null;
            Page page = pageRef.get();
            // Once the page has been collected, no embed view is created.
            if (page == null) {
                return null;
            }
            String id = (String) config.mObjectParam.get("id");
            String type = (String) config.mObjectParam.get("type");
            // An empty id or type is only logged, and creation is still attempted with it.
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(type)) {
                RVLogger.w(LOG_TAG, "getEmbedView error params");
            }
            // Creation uses the string "id" and "type" from the object params, and the same "id"
            // is later used for lookups.
            iEmbedView = pageRef.get().getPageContext().getEmbedViewManager().createView(id, type);

            if (iEmbedView == null) {
                RVLogger.e(LOG_TAG, "Create iEmbedView fail");
                return null;
            }
            // Records the id of the view created last. A later view overwrites it.
            pageRef.get().getSceneParams().putString("embedViewId", id);

            // The size, id, type and params all come from the container's config.
            View view = iEmbedView.getView(config.mWidth, config.mHeight,
                String.valueOf(config.mEmbedViewID),
                config.mType, config.mObjectParam);
            // The wrapper holds the Android view, the embed view and the config together for the
            // container.
            return new EmbedViewWrapper(view, iEmbedView, config);
        } catch (Exception e) {
            // Any exception during registration, creation or view building ends here, and the
            // method returns null.
            RVLogger.e(LOG_TAG, "getEmbedView exception:", e);
        }
        return null;
    }
}

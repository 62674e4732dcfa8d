/*
 * Bridges the mini-app monitor interface to two back ends. Performance data and errors go to the
 * RVPerformanceTracker and IPerformanceAndErrorTracker proxies, which are looked up from RVProxy
 * on each call. Page and click tracking goes to the UTAnalytics default tracker. Performance calls
 * key their data by the app's most recent page URL from PageUtils. A Page given to the appear and
 * disappear methods is swapped for the Activity from its PageContext when that context exists, so
 * both report against the Activity.
 */
package com.alibaba.triver.inside.impl;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.app.api.monitor.RVPerformanceTracker;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.app.PageNavigationContext;
import com.alibaba.triver.kit.api.monitor.ErrReportBean;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.utils.CommonUtils;
import com.alibaba.triver.utils.PageUtils;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TriverMonitorProxyImpl implements ITriverMonitorProxy {
    private static final String LOG_TAG = "TriverMonitorProxyImpl";

    /**
     * Registers the reentrant stages with the performance tracker when this proxy is built. A
     * failure is rethrown in debug APK builds and only logged otherwise. The five performance
     * methods below follow the same pattern.
     */
    public TriverMonitorProxyImpl() {
        try {
            // stages that may be recorded more than once
            List<String> performanceStages = new ArrayList<>();
            performanceStages.add("firstScreenPaint");
            performanceStages.add("screenPaint_");
            performanceStages.add("uc_t2_time");
            RVProxy.get(RVPerformanceTracker.class).setPerformanceStageReentrantWhiteList(performanceStages);
        } catch (Exception e) {
            if (CommonUtils.isApkDebug()) {
                throw e;
            } else {
                RVLogger.e(LOG_TAG, e);
            }
        }
    }

    /**
     * Adds one key-value pair to the app's performance record, scoped to the URL returned by
     * PageUtils.getRecentUrl.
     */
    @Override
    public void addData2Performance(App app, String key, String value) {
        try {
            RVProxy.get(RVPerformanceTracker.class)
                    .addData2Performance(app, PageUtils.getRecentUrl(app), key, value);

        } catch (Exception e) {
            if (CommonUtils.isApkDebug()) {
                throw e;
            } else {
                RVLogger.e(LOG_TAG, "addData2Performance with name=" + key + " data=" + value, e);
            }
        }
    }

    /**
     * Adds a whole map of values under one key, scoped to the same recent page URL.
     */
    @Override
    public void addDatas2Performance(App app, String key, Map<String, String> data) {
        try {
            RVProxy.get(RVPerformanceTracker.class)
                    .addDatas2Performance(app, PageUtils.getRecentUrl(app), key, data);
        } catch (Exception e) {
            if (CommonUtils.isApkDebug()) {
                throw e;
            } else {
                RVLogger.e(LOG_TAG, "addData2Performance with name=" + key + " datas=" + data, e);
            }
        }
    }

    /**
     * Marks a named stage using the tracker's own timing. The debug log only shows the
     * elapsedRealtime value at the moment of the call.
     */
    @Override
    public void addStagePerformance(App app, String name) {
        try {
            RVLogger.d(RVLogger.makeLogTag("TRMonitor"),
                    "stagePerformance name:" + name + ", timestamp:" + SystemClock.elapsedRealtime());
            RVProxy.get(RVPerformanceTracker.class)
                    .track(app, PageUtils.getRecentUrl(app), name);
        } catch (Exception e) {
            if (CommonUtils.isApkDebug()) {
                throw e;
            } else {
                RVLogger.e(LOG_TAG, "addData2Performance with name=" + name, e);
            }
        }
    }

    /**
     * Marks a stage at a time the caller supplies instead of now, for example a timestamp captured
     * before this call.
     */
    @Override
    public void addStagePerformance(App app, String name, long timeMs) {
        try {
            RVLogger.e(RVLogger.makeLogTag("TRMonitor"), "stagePerformance name:" + name + ", timestamp:" + timeMs);
            RVProxy.get(RVPerformanceTracker.class)
                    .track(app, PageUtils.getRecentUrl(app), name, timeMs);
        } catch (Exception e) {
            if (CommonUtils.isApkDebug()) {
                throw e;
            } else {
                RVLogger.e(LOG_TAG, "addData2Performance with name=" + name, e);
            }
        }
    }

    /**
     * Records a named event with its attribute map for the app's most recent page.
     */
    @Override
    public void addEvent2Performance(App app, final String key, final Map<String, String> map) {
        try {
            RVLogger.d(RVLogger.makeLogTag("TRMonitor"),
                    "eventPerformance name:" + key + ", timestamp:" + SystemClock.elapsedRealtime());
            RVProxy.get(RVPerformanceTracker.class)
                    .addEvent2Performance(app, PageUtils.getRecentUrl(app), key, map);
        } catch (Exception e) {
            if (CommonUtils.isApkDebug()) {
                throw e;
            } else {
                RVLogger.e(LOG_TAG, "addData2Performance with name=" + key, e);
            }
        }
    }

    /**
     * Builds an ErrReportBean and sends it with the application context. The aggregation type is
     * always CONTENT and the version is always 0.0.1. Unlike the performance methods, nothing here
     * is caught, so any exception reaches the caller.
     */
    @Override
    public void error(String errorType, String errorAggregationCode,
                      String errorDetail, Map<String, Object> commonDatas, Map<String, Object> extDatas) {
        ErrReportBean errBean = new ErrReportBean();
        errBean.errorType = errorType;
        errBean.aggregationType = "CONTENT";

        // When no aggregation code is given for a JSAPI result error, the jsapiName entry of
        // extDatas becomes the code. This branch therefore requires extDatas to be non-null, and
        // string concatenation turns a missing entry into "null". Errors from tinyDebugConsole
        // return here and are never reported.
        if (TextUtils.isEmpty(errorAggregationCode) && "RV_JSAPI_RESULT_ERROR".equals(errorType)) {
            errBean.errorAggregationCode = extDatas.get("jsapiName") + "";
            if ("tinyDebugConsole".equals(errBean.errorAggregationCode)) {
                return;
            }
        } else {
            errBean.errorAggregationCode = errorAggregationCode;
        }


        // Without an explicit detail, both maps are serialized with fastjson and joined by an
        // underscore. For example, commonDatas {"a":1} and extDatas {"b":2} give the detail
        // {"a":1}_{"b":2}.
        if (!TextUtils.isEmpty(errorDetail)) {
            errBean.errorDetail = errorDetail;
        } else {
            String commonDataStr = JSONObject.toJSONString(commonDatas);
            String extDataStr = JSONObject.toJSONString(extDatas);
            errBean.errorDetail = commonDataStr + "_" + extDataStr;
        }

        errBean.version = "0.0.1";

        // The args map carries each map's JSON separately. A null commonDatas is logged and left
        // out, while a null extDatas is left out without a log.
        Map<String, String> args = new HashMap<>();
        if (null != commonDatas) {
            args.put("commonDatas", JSONObject.toJSONString(commonDatas));
        } else {
            RVLogger.e("TRMonitor", "error report but without common datas");
        }

        if (null != extDatas) {
            args.put("extDatas", JSONObject.toJSONString(extDatas));
        }
        errBean.args = args;

        RVProxy.get(IPerformanceAndErrorTracker.class)
                .sendErr(RVProxy.get(RVEnvironmentService.class).getApplicationContext(), errBean);
    }

    // UT

    @Override
    public boolean pageAppear (Object target) {
        // Page appearance always goes through the Activity-based path. The Page-based
        // trackPageAppear is not called from here.
        return trackPageAppearWithActivity(target);
    }

    private boolean trackPageAppear (Object target) {
        RVLogger.d(RVLogger.makeLogTag("TRMonitor"), "pageAppear");
        UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(target);

        if (target instanceof Page) {
            com.alibaba.triver.kit.api.Page tinyPage = new PageNavigationContext((Page) target, new AppNavigator(((Page) target).getApp()));

            Map<String, String> pageProperties = new HashMap<>();
            JSONObject utparamCntObject = new JSONObject();
            utparamCntObject.put("miniapp_object_type", tinyPage.isHomePage() ? "index" : "subpage");
            utparamCntObject.put("miniapp_id", tinyPage.getApp().getAppId());

            if (tinyPage.getApp().getTemplateId() != null) {
                utparamCntObject.put("miniapp_template_id", tinyPage.getApp().getTemplateId());
            }
            pageProperties.put("utparam-cnt", utparamCntObject.toJSONString());

            UTAnalytics.getInstance().getDefaultTracker()
                    .updatePageProperties(target, pageProperties);
        }

        return true;
    }

    /**
     * Reports the page view against an Activity: either the target itself or, for a Page, the
     * Activity from its PageContext. Any other target, or a Page without a context, produces no UT
     * call at all, yet true is still returned.
     */
    private boolean trackPageAppearWithActivity (Object target) {
        RVLogger.d(RVLogger.makeLogTag("TRMonitor"), "pageAppear");
        Activity activity = null;
        if (target instanceof Activity) {
            activity = (Activity) target;
        }

        Map<String, String> pageProperties = null;

        // For a Page, builds the utparam-cnt property as a JSON string. The object type is index
        // for the home page and subpage otherwise, followed by the app id and, only when it is
        // non-null, the template id.
        if (target instanceof Page) {
            com.alibaba.triver.kit.api.Page tinyPage = new PageNavigationContext((Page) target, new AppNavigator(((Page) target).getApp()));

            pageProperties = new HashMap<>();
            JSONObject utparamCntObject = new JSONObject();
            utparamCntObject.put("miniapp_object_type", tinyPage.isHomePage() ? "index" : "subpage");
            utparamCntObject.put("miniapp_id", tinyPage.getApp().getAppId());

            if (tinyPage.getApp().getTemplateId() != null) {
                utparamCntObject.put("miniapp_template_id", tinyPage.getApp().getTemplateId());
            }
            pageProperties.put("utparam-cnt", utparamCntObject.toJSONString());

            // track the hosting activity instead of the page itself
            PageContext pageContext = ((Page) target).getPageContext();
            if (pageContext != null) {
                activity = pageContext.getActivity();
            }
        }

        // Appearance is recorded first, and the properties are then applied to that same Activity.
        // Properties are only set when the original target was a Page.
        if (activity != null) {
            UTAnalytics.getInstance().getDefaultTracker().pageAppearDonotSkip(activity);
        }

        if (pageProperties != null && activity != null) {
            UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(activity, pageProperties);
        }

        return true;
    }

    /**
     * Matches the appear path by swapping a Page for its context's Activity. Unlike appear, a Page
     * without a context, or any other object, is passed to pageDisAppear unchanged, and true is
     * always returned.
     */
    @Override
    public boolean pageDisappear (Object target) {
        RVLogger.d(RVLogger.makeLogTag("TRMonitor"), "pageDisappear");
        if (target instanceof Page) {
            PageContext pageContext = ((Page) target).getPageContext();
            if (pageContext != null) {
                target = pageContext.getActivity();
            }
        }
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(target);
        return true;
    }

    /**
     * This method and the update methods below forward the target and values to the default UT
     * tracker as given. Each turns any exception into a logged false result.
     */
    @Override
    public boolean skipPage(Object target) {
        try {
            UTAnalytics.getInstance().getDefaultTracker().skipPage(target);
            return true;
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "skipPage", e);
            return false;
        }
    }

    @Override
    public boolean updatePageName(Object target, String pageName) {
        try {
            UTAnalytics.getInstance().getDefaultTracker().updatePageName(target, pageName);
            return true;
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "updatePageName", e);
            return false;
        }
    }

    @Override
    public boolean updatePageUrl(Object target, String url) {
        try {
            UTAnalytics.getInstance().getDefaultTracker().updatePageUrl(target, Uri.parse(url));
            return true;
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "updatePageUrl", e);
            return false;
        }
    }

    @Override
    public boolean updatePageProperties(Object target, Map<String, String> properties) {
        try {
            UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(target, properties);
            return true;
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "updatePageProperties", e);
            return false;
        }
    }

    @Override
    public boolean updateNextPageProperties(Object target, Map<String, String> properties) {
        try {
            UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(properties);
            return true;
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "updateNextPageProperties", e);
            return false;
        }
    }

    @Override
    public boolean updatePageUtparam(Object target, String utparam) {
        try {
            UTAnalytics.getInstance().getDefaultTracker().updatePageUtparam(target, utparam);
            return true;
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "updatePageUtparam", e);
            return false;
        }
    }

    @Override
    public boolean updateNextPageUtparam(Object target, String utparam) {
        try {
            UTAnalytics.getInstance().getDefaultTracker().updateNextPageUtparam(utparam);
            return true;
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "updateNextPageUtparam", e);
            return false;
        }
    }


    /**
     * Sends a click event under the fixed page name Page_MiniApp with the given properties. It
     * matches UserTrackProxyImpl.controlHit, except that failures here return false instead of
     * propagating.
     */
    @Override
    public boolean controlHit(String controlName, Map<String, String> properties) {
        try {
            UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder("Page_MiniApp", controlName);
            builder.setProperties(properties);
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
            return true;
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "controlHit", e);
            return false;
        }
    }


    /**
     * Delegates with null extras. The seven-argument overload already returns false for a
     * non-numeric id, so this catch covers exceptions from building or sending the hit.
     */
    @Override
    public boolean customAdvance(String eventIdStr, String pageName, String arg1, String arg2, String arg3, Map<String, String> properties) {
        try {
            return customAdvance(eventIdStr, pageName, arg1, arg2, arg3, properties, null);
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, "customAdvance", e);
            return false;
        }
    }

    @Override
    public boolean customAdvance(String eventIdStr, String pageName, String arg1, String arg2, String arg3, Map<String, String> properties, Map<String, Object> extras) {
        int eventId;
        try {
            // The event id arrives as text. For example, "1234" becomes 1234, while "abc" or an
            // empty string logs the stack trace as a warning and returns false before anything is
            // sent.
            eventId = Integer.parseInt(eventIdStr);
        } catch (NumberFormatException e) {
            RVLogger.w(Log.getStackTraceString(e));
            return false;
        }

        UTOriginalCustomHitBuilder utOriginalCustomHitBuilder = new UTOriginalCustomHitBuilder(pageName, eventId, arg1, arg2, arg3, properties);
        UTAnalytics.getInstance().getDefaultTracker().send(utOriginalCustomHitBuilder.build());
        return true;
    }
}

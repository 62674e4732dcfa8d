/*
 * Routes JS API calls from a V8 worker and records monitoring data around them. While no App is
 * bound, the request hook answers a few system queries locally, collects the names of other
 * requested APIs and returns without delegating. Once an App is bound, requests go to the
 * superclass. The two native-call hooks compute monitoring data, flow logs, major-API alarms and
 * dynamic-plugin tracking, and then always delegate to the superclass. Shared state is the app
 * field, which a(App) rebinds, the recorded name set, and a whitelist loaded lazily from config on
 * first use.
 */
package com.alibaba.triver.triver_worker.v8worker.jsi;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.SendToWorkerCallback;
import com.alibaba.ariver.engine.api.bridge.model.NativeCallContext;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.v8worker.V8Worker;
import com.alibaba.ariver.v8worker.g;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverToolsProxy;
import com.alibaba.triver.kit.api.systemInfo.SystemInfoUtil;
import com.alibaba.triver.kit.api.utils.CommonUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TriverJsApiHandler extends g {

    private static final String logTag = "TRJsApiHandler";
    /**
     * Filled only while app is null. The getter returns this live set, so callers see names added
     * later.
     */
    private Set<String> recordedApiNames = new HashSet<String>();
    private App app;
    /**
     * Names that are answered or ignored during preload and are never added to the recorded set.
     */
    private static Set<String> nonRecordedApiNames = new HashSet<String>();

    static {
        nonRecordedApiNames.add("getClientInfo");
        nonRecordedApiNames.add("getTinyLocalStorage");
        nonRecordedApiNames.add("getSystemInfo");
        nonRecordedApiNames.add("getConfig4Appx");
        nonRecordedApiNames.add("onAppPerfEvent");
        nonRecordedApiNames.add("getNetworkType");
        nonRecordedApiNames.add("originalRouteUrl");
        nonRecordedApiNames.add("handleLoggingAction");
        nonRecordedApiNames.add("remoteLog");
    }

    /**
     * Keeps its own reference to app, because a null app is what switches the request hook into
     * preload mode.
     */
    public TriverJsApiHandler(App app, V8Worker v8Worker) {
        super(app, v8Worker);
        this.app = app;
    }

    /**
     * Keeps the local app field in step with the superclass after a rebind; once it is non-null,
     * later requests are passed to the superclass instead of being answered here.
     */
    @Override
    public void a(App app) {
        super.a(app);
        this.app = app;
    }

    public Set<String> getRecordedApiNames() {
        return recordedApiNames;
    }

    @Override
    protected void a(String name, JSONObject jsonObject, SendToWorkerCallback sendToWorkerCallback, final String workerId, boolean popMenu) {
        // Preload mode: no App is bound, so the call is answered here and the callback fires
        // without calling the superclass.
        if (app == null) {
            String newName = name;
            // internalAPI carries the real method in data.method, so
            // {"data":{"method":"getSystemInfo"}} records "getSystemInfo". If data is missing, the
            // exception is printed and "internalAPI" itself is checked for recording.
            if ("internalAPI".equals(newName)) {
                try {
                    newName = jsonObject.getJSONObject("data").getString("method");
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Excluded names are skipped, and the HashSet keeps each remaining name only once
            // however often it is called.
            if(!nonRecordedApiNames.contains(newName)) {
                recordedApiNames.add(newName);
            }
            if(CommonUtils.isApkDebug()) {
                try {
                    RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("JSApiHandler", "preload worker , get api call : " + name + " param : " + jsonObject);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The branches below test the raw name, not the unwrapped one, so an internalAPI call
            // and any name not listed here get a null result.
            JSONObject result = null;
            if("getSystemInfo".equals(name)) {
                String systemInfo = SystemInfoUtil.getSystemInfoInner(null);
                result = null;
                try {
                    // If the system info string does not parse, result stays null.
                    result = JSONObject.parseObject(systemInfo);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }else if("getClientInfo".equals(name)) {
                result =  SystemInfoUtil.getClientInfo(null);
            }else if("getTinyLocalStorage".equals(name)) {
                // Local storage is reported as empty, as {"data":""}.
                result = new JSONObject();
                result.put("data", "");
            }
            if(CommonUtils.isApkDebug()) {
                try {
                    RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("JSApiHandler", "preload worker , get api call : " + name + " param : " + jsonObject + " result : " + result);
                    RVProxy.get(RVMonitor.class).flowLog("MessageChannel::w2r", jsonObject.toJSONString(), "Worker", "", "", null);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The callback runs synchronously on this thread, and the return skips the superclass
            // entirely.
            sendToWorkerCallback.onCallBack(result);
            return;
        }
        super.a(name, jsonObject, sendToWorkerCallback, workerId, popMenu);
    }

    /**
     * Only watchShake calls are inspected; every call, including one whose inspection throws,
     * still reaches the superclass at the end.
     */
    @Override
    protected void a(long apiId, NativeCallContext nativeCallContext) {
        try {
            String actionWatchshake ="watchShake";
            String name = nativeCallContext.getName();
            if(TextUtils.equals(name, actionWatchshake)) {
                Render render = nativeCallContext.getRender();
                JSONObject param = nativeCallContext.getParams();
                Page page = null;
                if (render.getPage() instanceof Page) {
                    page = (Page) render.getPage();
                }
                String tempApi = null;
                // The first present key wins, in the order gyroscope, accelerometer, compass. Its
                // boolean picks on or off, so {"monitorAccelerometer":false} reports
                // offAccelerometerChange. With no such key, nothing is reported.
                if(param.containsKey("monitorGyroscope") && param.getBoolean("monitorGyroscope")) {
                    tempApi = "onGyroscopeChange";
                }else if(param.containsKey("monitorGyroscope") && !param.getBoolean("monitorGyroscope")) {
                    tempApi = "offGyroscopeChange";
                }else if(param.containsKey("monitorAccelerometer") && param.getBoolean("monitorAccelerometer")) {
                    tempApi = "onAccelerometerChange";
                }else if(param.containsKey("monitorAccelerometer") && !param.getBoolean("monitorAccelerometer")) {
                    tempApi = "offAccelerometerChange";
                }else if(param.containsKey("monitorCompass") && param.getBoolean("monitorCompass")) {
                    tempApi = "onCompassChange";
                }else if(param.containsKey("monitorCompass") && !param.getBoolean("monitorCompass")) {
                    tempApi = "offCompassChange";
                }
                if(tempApi != null && page != null) {
                    // Reported as a success, with status 1 and error 0, and with the app's start
                    // params when the page has an app.
                    TriverLaunchPointer pointer = TriverLaunchPointer.build().setApp(((Page)render.getPage()).getApp()).setStartParams(((Page) render.getPage()).getApp() != null ? ((Page) render.getPage()).getApp().getStartParams() : null).setStage("JSAPI").setStatus(1d).create();
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverJSAPI(pointer, tempApi, 0d, "");
                    if(RVProxy.get(ITriverToolsProxy.class).isToolsOpen()) {
                        // apiId is used as the start time in milliseconds, so TimeCost is the
                        // current time minus apiId.
                        RVProxy.get(RVMonitor.class).flowLog("WORKER_API_SUCCESS", nativeCallContext.getId() + "____" + name + "____" + param + "____" + render.getCurrentUri() + "____" + "TimeCost=" + (System.currentTimeMillis() - apiId), "Api", render != null && render.getAppId() != null ? render.getAppId() : "", page.getPageURI(), null);
                    }
                }
            }
        }catch (Throwable throwable) {
            RVLogger.e(logTag, throwable);
        }
        super.a(apiId, nativeCallContext);
    }

    /**
     * Handles a completed native call. It counts as a success only when the error field is absent
     * or is integer 0, and it then sends alarms, flow logs and launch pointers on the success or
     * failure path before delegating.
     */
    @Override
    protected void a(long apiId, NativeCallContext nativeCallContext, JSONObject jsonObject) {
        try {
            Render render = nativeCallContext.getRender();
            String name = nativeCallContext.getName();
            JSONObject param = nativeCallContext.getParams();
            Page page = null;
            if (render.getPage() instanceof Page) {
                page = (Page) render.getPage();
            }
            // error defaults to 0 when the field is missing. A value that getInteger cannot
            // convert sets success to false, which sends the call down the failure path even if
            // error reads as 0.
            int error = JSONUtils.getInt(jsonObject, "error", 0);
            boolean success = true;
            if(jsonObject.containsKey("error")) {
                try {
                    success = jsonObject.getInteger("error") == 0;
                }catch (Exception ee) {
                    success = false;
                }
            }
            // Elapsed milliseconds, taking apiId as the start timestamp.
            long timeUsed = System.currentTimeMillis() - apiId;

            String pluginId = nativeCallContext.getPluginId();
            String pluginVersion = null;
            // pluginVersion is looked up only for a non-empty plugin id; otherwise both plugin
            // extras go out as null.
            if (!TextUtils.isEmpty(pluginId)) {
                pluginVersion = CommonUtils.getPluginVersion(pluginId, page);
            }

            if (error == 0 && success) {
                // Alarms and pointers use the resolved name, such as reLaunch for a pushWindow
                // call, while the flow log keeps the raw name.
                String apiName = resolveApiName(nativeCallContext.getName(), param);
                commitSuccessAlarm(page, apiName, param);
                if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen() && page != null) {
                    RVProxy.get(RVMonitor.class).flowLog("WORKER_API_SUCCESS", nativeCallContext.getId() + "____" + name + "____" + param + "____" + render.getCurrentUri() + "____" + "TimeCost=" + timeUsed, "Api", render.getAppId() != null ? render.getAppId() : "", page != null ? page.getPageURI() : "", jsonObject);
                }

                if (page != null) {
                    TriverLaunchPointer pointer = TriverLaunchPointer.build().setApp(((Page) render.getPage()).getApp()).setStartParams(((Page) render.getPage()).getApp() != null ? ((Page) render.getPage()).getApp().getStartParams() : null).setStage("JSAPI").setStatus(1d).putExtra("pluginId", pluginId).putExtra("pluginVersion", pluginVersion).create();
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverJSAPI(pointer, apiName, (double) error, "");
                }

                // A loadPlugin request wrapped in internalAPI is also counted as a dynamic plugin
                // load hit.
                if (TextUtils.equals(name, "internalAPI") && param != null && param.containsKey("method") && TextUtils.equals(param.getString("method"), "loadPlugin")) {
                    trackDynamicPlugin(param, page, timeUsed, null, null, true);
                }

            } else {
                String apiName = resolveApiName(nativeCallContext.getName(), param);
                // Missing errorMessage becomes "UNKNOWN". The error code is passed as text, for
                // example "0" when only the conversion above failed.
                String errorMsg = JSONUtils.getString(jsonObject, "errorMessage", "UNKNOWN");
                commitFailureAlarm(page, apiName, error + "", errorMsg, param);
                if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen() && page != null) {
                    RVProxy.get(RVMonitor.class).flowLog("WORKER_API_FAILED", nativeCallContext.getId() + "____" + name + "____" + param + "____" + page.getPageURI() + "____" + "TimeCost=" + timeUsed, "Api", render.getAppId() != null ? render.getAppId() : "", page.getPageURI(), jsonObject);
                }

                if (page != null) {
                    TriverLaunchPointer pointer = TriverLaunchPointer.build().setApp(((Page) render.getPage()).getApp()).setStartParams(((Page) render.getPage()).getApp() != null ? ((Page) render.getPage()).getApp().getStartParams() : null).setStage("JSAPI").setStatus(0d).putExtra("pluginId", pluginId).putExtra("pluginVersion", pluginVersion).create();
                    // The failure pointer carries status 0 and the whole response JSON as its
                    // message.
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverJSAPI(pointer, apiName, (double) error, jsonObject.toJSONString());
                }

                if (TextUtils.equals(name, "internalAPI") && param != null && param.containsKey("method") && TextUtils.equals(param.getString("method"), "loadPlugin")) {
                    // A failed plugin load passes the response's "error" and "message" fields as
                    // code and message.
                    trackDynamicPlugin(param, page, timeUsed, jsonObject.getString("error"), jsonObject.getString("message"), false);
                }

            }
        } catch (Throwable throwable) {
            RVLogger.e(logTag, throwable);
        }

        // Runs after monitoring whether or not monitoring threw, so the superclass always sees the
        // result.
        super.a(apiId, nativeCallContext, jsonObject);
    }

    private void trackDynamicPlugin(JSONObject param, Page page, long timeUsed, String errorCode, String errorMessage, boolean hit) {
        JSONObject extraMonitorData = new JSONObject();
        String pluginId = param.getJSONObject("param").getString("plugin");
        String version = "*";
        String[] ss = pluginId.split("@");
        if (ss.length > 1) {
            version = ss[1];
        }
        pluginId = ss[0];
        extraMonitorData.put("pluginId", pluginId);
        extraMonitorData.put("pluginVersion", version);
        extraMonitorData.put("timeCost", timeUsed);
        // Basic app monitor data is merged in only when the page has an app.
        if (page != null && page.getApp() != null) {
            extraMonitorData.putAll(CommonUtils.getBasicAppMonitorData(page.getApp()));
        }
        RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(hit, "Triver", "DynamicPluginTotal", errorCode, errorMessage, extraMonitorData.toString());
    }

    /**
     * Maps navigation calls to the names reported for them and returns the input unchanged when
     * name or param is null or when no rule applies. Errors are logged and the name as it stood is
     * returned.
     */
    private String resolveApiName(String name, JSONObject param) {
        try {
            if (name == null || param == null) {
                return name;
            }

            // closeAllWindow is checked first, so with both flags true the name is reLaunch, not
            // redirectTo.
            if (TextUtils.equals(name, "pushWindow")) {
                if (param.containsKey("param") && param.getJSONObject("param") != null) {
                    JSONObject innerParam = param.getJSONObject("param");
                    if (innerParam.containsKey("closeAllWindow") && innerParam.getBoolean("closeAllWindow")) {
                        name = "reLaunch";
                    } else if (innerParam.containsKey("closeCurrentWindow") && innerParam.getBoolean("closeCurrentWindow")) {
                        name = "redirectTo";
                    }
                }
            } else if (TextUtils.equals(name, "switchTab")) {
                if (param.containsKey("recreate") && param.getBoolean("recreate")) {
                    name = "reLaunch";
                }
            } else if (TextUtils.equals(name, "internalAPI") && param.containsKey("method")) {
                String methodName = param.getString("method");
                if (!TextUtils.isEmpty(methodName)) {
                    name = methodName;
                }
            }
        } catch (Exception e) {
            RVLogger.e(logTag, e);
        }
        return name;
    }

    /**
     * Alarms only for whitelisted names. The app is null when there is no page, and failures are
     * logged rather than thrown.
     */
    private void commitSuccessAlarm(Page page, String name, JSONObject param) {
        try{
            if (isMonitoredApi(name)) {
                App app = null;
                if (page != null) {
                    app = page.getApp();
                }
                RVProxy.get(ITriverAppMonitorProxy.class).commitMajorAPIAlarm(true, app, name, null, null, param);
            }
        } catch (Exception e) {
            RVLogger.e(logTag, e);
        }
    }

    /**
     * Same filter and app lookup as the success alarm, but also passes the error code and message.
     */
    private void commitFailureAlarm(Page page, String name, String errorCode, String errorMessage, JSONObject param) {
        try{
            if (isMonitoredApi(name)) {
                App app = null;
                if (page != null) {
                    app = page.getApp();
                }
                RVProxy.get(ITriverAppMonitorProxy.class).commitMajorAPIAlarm(false, app, name, errorCode, errorMessage, param);
            }
        } catch (Exception e) {
            RVLogger.e(logTag, e);
        }
    }

    /**
     * API names reported through commitMajorAPIAlarm, read from "monitorAPIList"
     * in the "triver_important_config" group.
     */
    private JSONArray monitorApiWhiteList = null;

    /**
     * Needs monitorApiWhiteList to be non-null; callers assign a fresh JSONArray just before
     * calling it.
     */
    private void addDefaultWhiteList() {
        monitorApiWhiteList.add("chooseAddress");
        monitorApiWhiteList.add("addToCart");
        monitorApiWhiteList.add("favorShop");
        monitorApiWhiteList.add("checkShopFavoredStatus");
        monitorApiWhiteList.add("checkGoodsCollectedStatus");
        monitorApiWhiteList.add("unCollectGoods");
    }

    /**
     * On first use it loads the list from the monitorAPIList config entry. A parse error or an
     * empty string falls back to the six defaults, while a parsed list replaces them entirely. If
     * the config group map is null, the list stays null, this call returns false, and the load is
     * tried again on the next call.
     */
    private boolean isMonitoredApi(String name) {
        if (monitorApiWhiteList == null) {
            Map<String, String> orangeConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_important_config");
            if (orangeConfig != null) {
                String tempStr = orangeConfig.get("monitorAPIList");
                if (!TextUtils.isEmpty(tempStr)) {
                    try {
                        monitorApiWhiteList = JSON.parseArray(tempStr);
                    } catch (Exception e) {
                        RVLogger.e(logTag, "parse monitorAPIList error, use default white list", e);
                        monitorApiWhiteList = new JSONArray();
                        addDefaultWhiteList();
                    }
                } else {
                    monitorApiWhiteList = new JSONArray();
                    addDefaultWhiteList();
                }
            }
        }
        if (monitorApiWhiteList != null) {
            // Plain contains on the array, so a name matches only an equal string element.
            return monitorApiWhiteList.contains(name);
        }
        return false;
    }
}

/*
 * Watches native JS API calls made from the V8 worker and reports them to the monitoring services
 * before handing each call on to the superclass. The first override only handles watchShake,
 * turning its monitor flags into a sensor on/off event. The second override reads the result's
 * error field to decide success, then normalises the API name with resolveJsApiName. It then sends
 * the major-API alarm for whitelisted names, the app monitor record, a flow log when developer
 * tools are open, and plugin-load tracking for internalAPI loadPlugin. Any throwable is logged,
 * and super.a still runs afterwards. The whitelist is loaded lazily from config and cached in a
 * field.
 */
package com.alibaba.triver.triver_worker.v8worker;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.engine.api.Render;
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
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverToolsProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;

import java.util.Map;

public class JsApiMonitorWorker extends g {

    private static final String LOG_TAG = "TRJsApiHandler";

    public JsApiMonitorWorker(App app, V8Worker jsApiWorker) {
        super(app, jsApiWorker);
    }

    /**
     * Reports watchShake calls as sensor subscribe or unsubscribe events, and leaves all other
     * methods alone. The timestamp is the start point for the TimeCost shown in the flow log.
     */
    @Override
    protected void a(long timestamp, NativeCallContext context) {
        try {
            String methodName = context.getName();
            if (TextUtils.equals(methodName, "watchShake")) {
                Render render = context.getRender();
                JSONObject params = context.getParams();
                // page stays null unless the render's page is a Page. A null render or null params
                // throws and lands in the catch below, so that call is not reported.
                Page page = (Page)(render.getPage() instanceof Page ? render.getPage() : null);
                String name = null;

                // The first key found decides the name, in the order gyroscope, accelerometer,
                // compass. For example, {monitorGyroscope:false, monitorCompass:true} gives
                // offGyroscopeChange. With none of the three keys, name stays null and nothing is
                // reported.
                if (params.containsKey("monitorGyroscope") && params.getBoolean("monitorGyroscope")) {
                    name = "onGyroscopeChange";
                } else if (params.containsKey("monitorGyroscope") && !params.getBoolean("monitorGyroscope")) {
                    name = "offGyroscopeChange";
                } else if (params.containsKey("monitorAccelerometer") && params.getBoolean("monitorAccelerometer")) {
                    name = "onAccelerometerChange";
                } else if (params.containsKey("monitorAccelerometer") && !params.getBoolean("monitorAccelerometer")){
                    name = "offAccelerometerChange";
                } else if (params.containsKey("monitorCompass") && params.getBoolean("monitorCompass")) {
                    name = "onCompassChange";
                } else if (params.containsKey("monitorCompass") && !params.getBoolean("monitorCompass")) {
                    name = "offCompassChange";
                }

                if (name != null && page != null) {
                    TriverLaunchPointer pointer = TriverLaunchPointer.build().setApp(page.getApp())
                            .setStartParams(page.getApp() != null ? page.getApp().getStartParams() : null)
                            .setStage("JSAPI").setStatus(1d).create();

                    // The record uses the sensor event name instead of watchShake, so on and off
                    // events for each sensor are counted apart.
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverJSAPI(pointer, name, 0d, "");

                    // This is written only while developer tools are open. The message joins call
                    // id, method, params, current URI and elapsed milliseconds with "____".
                    if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen()) {
                        RVProxy.get(RVMonitor.class).flowLog("WORKER_API_SUCCESS",
                                context.getId() + "____" + methodName + "____" + params + "____" + render.getCurrentUri() + "____"
                                        + "TimeCost=" + (System.currentTimeMillis() - timestamp),
                                "Api", render != null && render.getAppId() != null ? render.getAppId() : "",
                                page.getPageURI(), null);
                    }
                }
            }
        } catch (Throwable t) {
            RVLogger.e(LOG_TAG, t);
        }

        super.a(timestamp, context);
    }

    /**
     * Classifies the finished call by its result JSON and reports success or failure under the
     * resolved API name.
     */
    @Override
    protected void a(long timestamp, NativeCallContext context, JSONObject result) {
        try {
            Render render = context.getRender();
            String methodName = context.getName();
            JSONObject params = context.getParams();
            Page page = (Page)(render.getPage() instanceof Page ? render.getPage() : null);

            // Success needs both checks: the int read of error with default 0 must be 0, and, when
            // the key exists, getInteger must also give 0. For example, {} and {error:0} count as
            // success, while {error:11} counts as failure.
            int error = JSONUtils.getInt(result, "error", 0);
            boolean success = true;
            if (result.containsKey("error")) {
                try {
                    // A null or non-integer error value throws here, and the call is then treated
                    // as a failure.
                    success = result.getInteger("error") == 0;
                } catch (Exception ignored) {
                    success = false;
                }
            }

            // Elapsed milliseconds since timestamp. Both the flow log and plugin tracking use this
            // value.
            long timeCost = System.currentTimeMillis() - timestamp;

            if (error == 0 && success) {
                // Alarm and monitor get the resolved name, so reLaunch, redirectTo and internal
                // methods are counted apart from their carrier APIs.
                String transformedApiName = resolveJsApiName(context.getName(), params);
                reportApiSuccessAlarm(page, transformedApiName, params);

                if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen() && page != null) {
                    RVProxy.get(RVMonitor.class).flowLog("WORKER_API_SUCCESS",
                            context.getId() + "____" + methodName + "____" + params + "____" + render.getCurrentUri() + "____"
                                    + "TimeCost=" + timeCost,
                            "Api", render.getAppId() != null ? render.getAppId() : "", page != null ? page.getPageURI() : "", result);
                }

                // monitor
                if (page != null) {
                    TriverLaunchPointer pointer = TriverLaunchPointer.build().setApp(page.getApp())
                            .setStartParams(page.getApp() != null ? page.getApp().getStartParams() : null)
                            .setStage("JSAPI").setStatus(1d).create();

                    // error is 0 on this path, so the committed value is always 0.
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverJSAPI(pointer, transformedApiName, (double) error, "");
                }

                // A loadPlugin made through internalAPI is also tracked as a plugin load.
                // trackPluginLoad needs params.param.plugin to be present.
                if (TextUtils.equals(methodName, "internalAPI") && params != null && params.containsKey("method") && TextUtils.equals(params.getString("method"), "loadPlugin")) {
                    trackPluginLoad(params, page, timeCost, null, null, true);
                }
            } else {
                String transformedApiName = resolveJsApiName(context.getName(), params);
                // The message defaults to UNKNOWN. The error code goes to the alarm as a decimal
                // string, e.g. 11 becomes "11".
                String errorMsg = JSONUtils.getString(result, "errorMessage", "UNKNOWN");
                reportApiFailureAlarm(page, transformedApiName, error + "", errorMsg, params);

                if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen() && page != null) {
                    RVProxy.get(RVMonitor.class).flowLog("WORKER_API_FAILED",
                            context.getId() + "____" + methodName + "____" + params + "____" + page.getPageURI() + "____"
                                    + "TimeCost=" + timeCost,
                            "Api", render.getAppId() != null ? render.getAppId() : "", page.getPageURI(), result);
                }

                // monitor
                if (page != null) {
                    TriverLaunchPointer pointer = TriverLaunchPointer.build().setApp(page.getApp())
                            .setStartParams(page.getApp() != null ? page.getApp().getStartParams() : null)
                            .setStage("JSAPI").setStatus(0d).create();

                    // Failures are committed with status 0 and the whole result JSON as the
                    // message text.
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverJSAPI(pointer, transformedApiName, (double) error, result.toJSONString());
                }

                if (TextUtils.equals(methodName, "internalAPI") && params != null && params.containsKey("method") && TextUtils.equals(params.getString("method"), "loadPlugin")) {
                    // Plugin tracking reads the keys error and message from the result as strings,
                    // apart from the errorMessage used above.
                    trackPluginLoad(params, page, timeCost, result.getString("error"), result.getString("message"), false);
                }
            }

        } catch (Throwable t) {
            RVLogger.e(LOG_TAG, t);
        }

        super.a(timestamp, context, result);
    }

    private void trackPluginLoad(JSONObject params, Page page, long timeCost, String errorCode, String errorMsg, boolean success) {
        JSONObject arg = new JSONObject();
        JSONObject param = params.getJSONObject("param");
        String pluginStr = param.getString("plugin");
        String[] split = pluginStr.split("@");
        String pluginId = split[0];
        String pluginVersion = "*";
        if (split.length > 1) {
            pluginVersion = split[1];
        }
        arg.put("pluginId", pluginId);
        arg.put("pluginVersion", pluginVersion);
        arg.put("timeCost", timeCost);
        if (page != null && page.getApp() != null) {
            // Basic app monitor fields are merged into the payload only when the page has an app.
            arg.putAll(CommonUtils.getBasicAppMonitorData(page.getApp()));
        }
        String name = "Triver";
        String key = "DynamicPluginTotal";
        String value = arg.toString();

        RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(success, name, key, errorCode, errorMsg, value);
    }

    /**
     * Maps a raw API name to the action it actually performs. A null name or params, any other
     * name, or an exception returns the name unchanged. pushWindow with param.closeAllWindow true
     * becomes reLaunch; this is checked before closeCurrentWindow, which gives redirectTo.
     * switchTab with recreate true becomes reLaunch. internalAPI becomes its non-empty method,
     * e.g. loadPlugin.
     */
    private String resolveJsApiName(String jsApiName, JSONObject params) {
        try {
            if (jsApiName == null || params == null) {
                return jsApiName;
            }
            if (TextUtils.equals(jsApiName, "pushWindow")) {
                if (params.containsKey("param") && params.getJSONObject("param") != null) {
                    JSONObject param = params.getJSONObject("param");

                    if (param.containsKey("closeAllWindow") && param.getBoolean("closeAllWindow")) {
                        return "reLaunch";
                    }
                    if (param.containsKey("closeCurrentWindow") && param.getBoolean("closeCurrentWindow")) {
                        return "redirectTo";
                    }
                }
                return jsApiName;
            } else if (TextUtils.equals(jsApiName, "switchTab")) {
                if (params.containsKey("recreate") && params.getBoolean("recreate")) {
                    return "reLaunch";
                }
                return jsApiName;
            } else if (TextUtils.equals(jsApiName, "internalAPI")) {
                if (!params.containsKey("method")) {
                    return jsApiName;
                }
                String method = params.getString("method");
                if (TextUtils.isEmpty(method)) {
                    return jsApiName;
                }
                return method;
            }
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, e);
        }

        return jsApiName;
    }
    
    /**
     * Sends a major-API success alarm only for whitelisted names, with a null app when there is no
     * page. Exceptions are logged here, so the caller still goes on to the monitor and flow log.
     */
    private void reportApiSuccessAlarm(Page page, String jsApiName, JSONObject params) {
        try {
            if (isMonitoredApi(jsApiName)) {
                App app = null;
                if (page != null) {
                    app = page.getApp();
                }
                RVProxy.get(ITriverAppMonitorProxy.class).commitMajorAPIAlarm(true, app, jsApiName, null, null, params);
            }
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, e);
        }
    }

    /**
     * Failure counterpart of reportApiSuccessAlarm. It also passes the error code and message,
     * under the same whitelist rule.
     */
    private void reportApiFailureAlarm(Page page, String jsApiName, String errorCode, String errorMsg, JSONObject params) {
        try {
            if (isMonitoredApi(jsApiName)) {
                App app = null;
                if (page != null) {
                    app = page.getApp();
                }
                RVProxy.get(ITriverAppMonitorProxy.class).commitMajorAPIAlarm(false, app, jsApiName, errorCode, errorMsg, params);
            }
        } catch (Exception e) {
            RVLogger.e(LOG_TAG, e);
        }
    }

    /**
     * Null means the list has not been loaded yet. isMonitoredApi fills it on first use.
     */
    private JSONArray monitorApiWhiteList = null;

    /**
     * Needs monitorApiWhiteList to already hold a fresh JSONArray; if it were still null, the
     * first add would throw.
     */
    private void initDefaultWhiteList() {
        monitorApiWhiteList.add("chooseAddress");
        monitorApiWhiteList.add("addToCart");
        monitorApiWhiteList.add("favorShop");
        monitorApiWhiteList.add("checkShopFavoredStatus");
        monitorApiWhiteList.add("checkGoodsCollectedStatus");
        monitorApiWhiteList.add("unCollectGoods");
    }

    /**
     * Loads the whitelist once from the monitorAPIList JSON array in the triver_important_config
     * group. It falls back to the six default names when that value is empty or cannot be parsed.
     * If the config group itself is null, the list stays null, false is returned, and loading is
     * tried again on the next call. Matching uses exact string equality.
     */
    private boolean isMonitoredApi(String jsApiName) {
        if (monitorApiWhiteList == null) {
            Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_important_config");
            if (configs != null) {
                String monitorAPIListJsonArray = configs.get("monitorAPIList");
                if (!TextUtils.isEmpty(monitorAPIListJsonArray)) {
                    try {
                        monitorApiWhiteList = JSON.parseArray(monitorAPIListJsonArray);
                    } catch (Exception e) {
                        RVLogger.e(LOG_TAG, "parse monitorAPIList error, use default white list", e);
                        monitorApiWhiteList = new JSONArray();
                        initDefaultWhiteList();
                    }
                } else {
                    monitorApiWhiteList = new JSONArray();
                    initDefaultWhiteList();
                }
            }
        }
        if (monitorApiWhiteList != null) {
            return monitorApiWhiteList.contains(jsApiName);
        }
        return false;
    }
}

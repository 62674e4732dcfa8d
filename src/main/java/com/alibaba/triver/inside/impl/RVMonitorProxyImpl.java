/*
 * Turns runtime monitoring hooks into payloads for pluggable proxies fetched through RVProxy.
 * performance wraps its maps in a versioned JSON envelope, adds the cached environment headers and
 * hands it to the performance tracker; for app-startup reports it also saves the latest stage on
 * the current app. behavior drops some shop pages, then dispatchBehavior sends each known behavior
 * type to ITriverMonitorProxy, the UTAnalytics tracker or a bridge reply. error fills in missing
 * page and app context before forwarding, while flowLog and errorLog only build JSON records and
 * write them to the log. The three env fields are filled lazily on the first performance call and
 * reused after that.
 */
package com.alibaba.triver.inside.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcClientKernelUtils;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.Triver;
import com.alibaba.triver.extension.TriverMonitorPub;
import com.alibaba.triver.extensions.AppLifecycleExtension;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.utils.CommonUtils;
import com.ut.mini.UTAnalytics;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stateful only through the three cached environment strings, which performance reads and
 * initEnvInfo fills; every other method works only on its arguments and the current app or page.
 */
public class RVMonitorProxyImpl implements RVMonitor {
    /**
     * Cached by initEnvInfo. A value stays cached once it is non-empty, and a null or empty value
     * is looked up again on the next performance call.
     */
    private String appKey;
    private String appVersion;
    private String envIndex;

    /**
     * Builds {version, topic, headers, value}. headers holds the current time and the cached env
     * values, and value holds the four maps converted with JSON.toJSON. The string is passed to
     * sendPerf under the key from buildProcedureKey. A JSONException is logged as a warning and
     * nothing is sent.
     */
    @Override
    public void performance(String type, Map<String, Object> commonDatas, Map<String, Object> extDatas, Map<String, Long> stages, Map<String, Object> events){
        try{
            // Must run before the headers are built so they carry the cached values, reading any
            // that are still empty.
            initEnvInfo();
            JSONObject rootJson = new JSONObject();
            rootJson.put("version", "1.0");
            rootJson.put("topic", type);
            JSONObject headerJson = new JSONObject();
            headerJson.put("X-timestamp", System.currentTimeMillis());
            headerJson.put("X-appKey", appKey);
            headerJson.put("X-appVersion", appVersion);
            headerJson.put("X-envIndex", envIndex);
            rootJson.put("headers", headerJson);
            JSONObject dataJson = new JSONObject();
            dataJson.put("commonDatas", (JSONObject) JSON.toJSON(commonDatas));
            dataJson.put("extDatas", (JSONObject) JSON.toJSON(extDatas));
            dataJson.put("stages", (JSONObject) JSON.toJSON(stages));
            dataJson.put("events", (JSONObject) JSON.toJSON(events));
            rootJson.put("value", dataJson);
            // The topic is also the suffix of the procedure key, so a null or empty type is sent
            // under the key default.
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerf(
                    buildProcedureKey(type),
                    rootJson.toString()
            );
            //msg log for tmq
            try{
                // The startup-only side path has its own try, so a failure here cannot undo the
                // sendPerf call above; it is logged and the method returns normally.
                if("RV_APP_STARTUP".equals(type)) {
                    // The extra IPC message is sent only when this marker file exists on the
                    // device. The updateCurrentStage call below runs whether or not the file
                    // exists.
                    if(new File("/data/local/tmp/.apm_online").exists()){
                        JSONArray stageList = new JSONArray();
                        // Describes one stage running from jumpAppStart to firstScreen. If either
                        // key is absent, that time is stored as null.
                        Long jumpStart = stages.get("jumpAppStart");
                        Long firstScreen = stages.get("firstScreen");
                        JSONObject stageItem = new JSONObject();
                        stageItem.put("stageName", "firstScreen");
                        stageItem.put("beginTime", jumpStart);
                        stageItem.put("endTime", firstScreen);
                        stageList.add(stageItem);
                        JSONObject extras = new JSONObject();
                        // extDatas is applied after commonDatas, so on a shared key the extDatas
                        // value wins.
                        extras.putAll(commonDatas);
                        extras.putAll(extDatas);
                        Bundle logBundle = new Bundle();
                        logBundle.putString("stage", stageList.toJSONString());
                        logBundle.putString("extra", extras.toJSONString());
                        // Sends the bundle to the server process on the app message channel with
                        // code 203.
                        IpcClientKernelUtils.sendMsgToServer("AriverMsg_App", 203, logBundle);
                    }
                    //update current stage
                    updateCurrentStage(stages);
                }
            }catch (Throwable ex){
                RVLogger.e("Triver:RVMonitor", "msg log for tmq error", ex);
            }
        }catch (JSONException e){
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    /**
     * Writes into the current app's scene params the stage key with the largest timestamp,
     * skipping appInfoStartStub. Example: {jumpAppStart=100, firstScreen=900,
     * appInfoStartStub=1000} gives firstScreen. Only values above zero qualify, so an empty map or
     * all-zero values give the empty string. On a tie the key seen first keeps the slot, which
     * depends on the map's iteration order. Any exception is logged and the scene params are left
     * unchanged.
     */
    private void updateCurrentStage(Map<String, Long> stages){
        try{
            App app = AppLifecycleExtension.getCurrentApp();
            if(stages != null && app != null && app.getSceneParams() != null){
                String currentStage = "";
                long maxCost = 0L;
                for(String key : stages.keySet()){
                    if(stages.get(key) > maxCost && !TextUtils.equals(key, "appInfoStartStub")){
                        currentStage = key;
                        maxCost = stages.get(key);
                    }
                }
                app.getSceneParams().putString("currentStage", currentStage);
            }
        }catch (Exception e){
            RVLogger.e("Triver:RVMonitor", "getLatestStage", e);
        }
    }

    /**
     * Returns default for a null or empty procedure. Otherwise it returns
     * RV_APM/<utdId>/monitor/procedure/<procedure>; for example, utdId abc with RV_APP_STARTUP
     * gives RV_APM/abc/monitor/procedure/RV_APP_STARTUP.
     */
    private String buildProcedureKey(String procedure){
        if(TextUtils.isEmpty(procedure)){
            return "default";
        }
        String utdId = RVProxy.get(IEnvProxy.class).getEnvValue("utdId");
        return "RV_APM/" + utdId + "/monitor/procedure/" + procedure;
    }

    /**
     * Asks the env proxy for each value only while it is empty, so after a non-empty read that key
     * is not fetched again.
     */
    private void initEnvInfo(){
        if(TextUtils.isEmpty(appKey)){
            appKey = RVProxy.get(IEnvProxy.class).getEnvValue("appKey");
        }
        if(TextUtils.isEmpty(appVersion)){
            appVersion = RVProxy.get(IEnvProxy.class).getEnvValue("appVersion");
        }
        if(TextUtils.isEmpty(envIndex)){
            envIndex = RVProxy.get(IEnvProxy.class).getEnvValue("envIndex");
        }
    }

    /**
     * For shop apps, drops behaviors whose extParams point at the index_v2 page through pageName
     * or pageUrl, or whose spm-url contains MiniApp. Everything else goes to dispatchBehavior.
     * page and page.getApp() are used without a null check, so callers must pass a page.
     */
    @Override
    public void behavior(final Page page, final String type, final Map<String, Object> args, final Map<String, Object> extParams, final BridgeCallback bridgeCallback) {
        // shop index pages are not reported
        if(TRiverUrlUtils.isShop(page.getApp())) {
            // Any one of the three matches is enough to skip the report. A null extParams never
            // causes a skip.
            if (extParams != null && ( (extParams.containsKey("pageName") && extParams.get("pageName").toString().contains("pages/index_v2"))  || (extParams.containsKey("spm-url") && extParams.get("spm-url").toString().contains("MiniApp")) || (extParams.containsKey("pageUrl") && extParams.get("pageUrl").toString().contains("pages/index_v2")) )){
                return;
            }
        }
        RVLogger.d("TRMonitor", "behavior: [type]" + type);
        if(TRiverUrlUtils.isShop(page.getApp())){
            dispatchBehavior(page, type, args, extParams, bridgeCallback);
        }else{
            dispatchBehavior(page, type, args, extParams, bridgeCallback);
        }
    }


    /**
     * Events arriving through this hook are accepted and dropped without any effect.
     */
    @Override
    public void event(String s, String s1, int i, Map<String, String> map) {
    }

    /**
     * Copies args into a new string map, turning null values into empty strings and other values
     * into their toString text. A null map gives an empty map, so callers can add to the result
     * without a null check.
     */
    private HashMap<String, String> toStringMap(Map<String, Object> args){
        HashMap<String, String> ret = new HashMap<>();
        if(args == null){
            return ret;
        }
        for(String key : args.keySet()){
            Object val = args.get(key);
            ret.put(key, (val == null ? "" : val.toString()));
        }
        return ret;
    }

    /**
     * Fills in missing context, then forwards to ITriverMonitorProxy.error. When no page is given
     * it uses the current page. It adds appId, url, templateId, bizType and subBizType only when
     * the caller left them out. It changes the caller's args map in place when that map is
     * non-null.
     */
    @Override
    public void error(Page page, String errorCode, String errorTag, String versionTag, Map<String, String> args, Map<String, String> extra) {
        if (null == args) {
            args = new HashMap<>();
        }
        Page usePage = page;
        if (null == usePage) {
            usePage = AppLifecycleExtension.getCurrentPage();
        }

        if (null != usePage) {
            if (!args.containsKey("appId") && null != usePage.getApp()) {
                args.put("appId", usePage.getApp().getAppId());
            }

            if (!args.containsKey("url")) {
                args.put("url", usePage.getPageURI());
            }
            // Unlike the other fields, appxVersion replaces any value the caller supplied whenever
            // a current appx model exists.
            if (Triver.currentAppxModel != null) {
                args.put("appxVersion", Triver.currentAppxModel.getAppVersion());
            }
            // The lookup through the scene params and app model can throw, for example on the
            // AppModel cast or a missing template config. The catch keeps the fields added so far
            // and moves on to the version default.
            try {
                if (usePage.getApp() != null) {
                    AppModel appModel = (AppModel) usePage.getApp().getSceneParams().get("appInfo");
                    if (null != appModel) {
                        if (!args.containsKey("templateId")) {
                            args.put("templateId", appModel.getAppInfoModel().getTemplateConfig().getTemplateId());
                        }

                        if (!args.containsKey("bizType") && null != appModel.getExtendInfos()) {
                            args.put("bizType", appModel.getExtendInfos().getString("bizType"));
                        }

                        if (!args.containsKey("subBizType") && null != appModel.getExtendInfos()) {
                            args.put("subBizType", appModel.getExtendInfos().getString("subBizType"));
                        }
                    }
                }
            } catch (Throwable t) {
                RVLogger.w(Log.getStackTraceString(t));
            }
        }
        // Makes sure a version key is always present, empty when it is not known.
        if (!args.containsKey("version")) {
            args.put("version", "");
        }

        // The raw Map casts adapt the String maps to the proxy's parameter types. extra is passed
        // through unchanged and may be null.
        RVProxy.get(ITriverMonitorProxy.class).error(errorCode, errorTag, versionTag, (Map) args, (Map) extra);
    }

    /**
     * Builds a record with empty strings for missing fields, the current time, an ext object and
     * the process name. It writes the record to the debug log, and also to the error log when
     * release log capture is on. ext entries are copied only in debuggable builds; otherwise ext
     * is an empty object. No tracker is called, and any failure is logged as a warning.
     */
    @Override
    public void flowLog(String eventId, String info, String stage, String appId, String pageId, Map<String, Object> ext) {
        try {
            // Replacing null here lets the ext loop below iterate without a null check.
            if (null == ext) {
                ext = new HashMap<>();
            }
            JSONObject flowLogJSON = new JSONObject();
            flowLogJSON.put("eventId", TextUtils.isEmpty(eventId) ? "" : eventId);
            flowLogJSON.put("info", TextUtils.isEmpty(info) ? "" : info);
            flowLogJSON.put("stage", TextUtils.isEmpty(stage) ? "" : stage);
            flowLogJSON.put("appId", TextUtils.isEmpty(appId) ? "" : appId);
            // The pageId argument is stored under the key pageName.
            flowLogJSON.put("pageName", TextUtils.isEmpty(pageId) ? "" : pageId);
            flowLogJSON.put("timeStamp", System.currentTimeMillis());
            JSONObject extInfo = new JSONObject();
            try {
                // Copying is skipped in non-debug builds. A failure during copying is swallowed,
                // and the entries copied so far are kept.
                if (CommonUtils.isApkDebug()) {
                    for (Map.Entry<String, Object> entry : ext.entrySet()) {
                        if (null != entry) {
                            final String k = entry.getKey();
                            String v = String.valueOf(entry.getValue());
                            // When info mentions sendMtop or getPrefetchData, a data or result
                            // value longer than 2000 characters is replaced by a fixed message
                            // instead of being logged. For example, a 2500-character result is
                            // replaced, while a 2000-character one is kept.
                            if (!TextUtils.isEmpty(info) && (info.contains("sendMtop") || info.contains("getPrefetchData"))) {
                                if ("data".equals(k) && v.length() > 2 * 1000) {
                                    v = "data\u5b57\u6bb5\u8fd4\u56de\u6570\u636e\u8fc7\u957f\u4e0d\u5c55\u793a\uff0c\u7aef\u4e0a\u8fc7\u6ee4";
                                }
                                if ("result".equals(k) && v.length() > 2 * 1000) {
                                    v = "result\u5b57\u6bb5\u8fd4\u56de\u6570\u636e\u8fc7\u957f\u4e0d\u5c55\u793a\uff0c\u7aef\u4e0a\u8fc7\u6ee4";
                                }
                            }
                            extInfo.put(k, v);
                        }
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
            flowLogJSON.put("ext", extInfo);
            // Records the name of the process that wrote the entry, taken from ProcessUtils.
            flowLogJSON.put("processName", ProcessUtils.getProcessName());

            // The error-level copy exists so the record is still captured in release builds when
            // tool log capture is enabled.
            if (CommonUtils.isCatchToolsLogForRelease()) {
                RVLogger.e("Triver.flowLog", flowLogJSON.toJSONString());
            }
            RVLogger.d("flowLog", flowLogJSON.toJSONString());
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
    }

    /**
     * Uses the same record shape as flowLog, but copies ext in every build, keeps its values as
     * objects and always writes to the error log. A null ext makes the copy throw; the inner catch
     * swallows that and leaves ext empty. Any later failure is swallowed too, and nothing is
     * logged.
     */
    @Override
    public void errorLog(String errorCode, String errorMsg, String subType, String appId, String pageId, Map<String, Object> ext) {
        try {
            JSONObject errorLogJSONObject = new JSONObject();
            errorLogJSONObject.put("errorCode", TextUtils.isEmpty(errorCode) ? "" : errorCode);
            errorLogJSONObject.put("errorMsg", TextUtils.isEmpty(errorMsg) ? "" : errorMsg);
            errorLogJSONObject.put("subType", TextUtils.isEmpty(subType) ? "" : subType);
            errorLogJSONObject.put("appId", TextUtils.isEmpty(appId) ? "" : appId);
            errorLogJSONObject.put("pageName", TextUtils.isEmpty(pageId) ? "" : pageId);
            errorLogJSONObject.put("timeStamp", System.currentTimeMillis());
            JSONObject extInfo = new JSONObject();
            try {
                for (Map.Entry<String, Object> entry : ext.entrySet()) {
                    if (null != entry) {
                        String k = entry.getKey();
                        extInfo.put(k, entry.getValue());
                    }
                }
            } catch (Exception e) {
                // do noting
            }
            // For APP_INFO_FAIL, adds two fixed entries, one carrying the code TA1000. They are
            // added after the copy, so they replace any caller entries with the same keys.
            if("APP_INFO_FAIL".equals(errorCode)){
                extInfo.put("\u9519\u8bef\u7801", "TA1000");
                extInfo.put("\u6280\u672f\u652f\u6301", "\u8bf7\u6839\u636e\u9519\u8bef\u7801\u5230\u7b54\u7591\u7fa4@\u7b54\u7591\u673a\u5668\u4eba");
            }
            errorLogJSONObject.put("ext", extInfo);
            errorLogJSONObject.put("processName", ProcessUtils.getProcessName());
            if (CommonUtils.isCatchToolsLogForRelease()) {
                RVLogger.e("Triver.errorLog", errorLogJSONObject.toJSONString());
            }
            RVLogger.e("errorLog", errorLogJSONObject.toJSONString());
        } catch (Throwable t) {
            // do noting
        }

    }


    /**
     * Forwards only executionId and type to sendPerfStageLog, with executionId as the first
     * argument.
     */
    @Override
    public void performanceLog(String type, String executionId, String execType, String traceId, Map<String, String> stageMap) {
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog(executionId, type)  ;
    }

    /**
     * Answers a bridge call with {spmUrl}, read from the UT default tracker for the page's
     * activity. A missing page replies with error -1 and a missing page context with error -2.
     * When bridgeCallback is null, no reply is sent at all.
     */
    private void replySpmUrl(Page page, BridgeCallback bridgeCallback) {

        if (page == null) {
            if (bridgeCallback != null) {
                bridgeCallback.sendBridgeResponse(BridgeResponse.newError(-1, "no page found"));
            }
            return;
        }

        PageContext pageContext = page.getPageContext();
        if (pageContext == null) {
            if (bridgeCallback != null) {
                bridgeCallback.sendBridgeResponse(BridgeResponse.newError(-2, "no pageContext found"));
            }
            return;
        }

        Activity activity = pageContext.getActivity();
        // The spm URL is looked up per activity, so the page context's activity decides which
        // value is returned.
        String spmUrl = UTAnalytics.getInstance().getDefaultTracker().getPageSpmUrl(activity);
        JSONObject data = new JSONObject();
        data.put("spmUrl", spmUrl);
        if (bridgeCallback != null) {
            bridgeCallback.sendJSONResponse(data);
        }

    }

    /**
     * Follows the same flow as replySpmUrl but returns {spmPre} from getPageSpmPre, with the same
     * -1 and -2 error replies and the same null-callback rule.
     */
    private void replySpmPre(Page page, BridgeCallback bridgeCallback) {

        if (page == null) {
            if (bridgeCallback != null) {
                bridgeCallback.sendBridgeResponse(BridgeResponse.newError(-1, "no page found"));
            }
            return;
        }

        PageContext pageContext = page.getPageContext();
        if (pageContext == null) {
            if (bridgeCallback != null) {
                bridgeCallback.sendBridgeResponse(BridgeResponse.newError(-2, "no pageContext found"));
            }
            return;
        }

        Activity activity = pageContext.getActivity();
        String spmPre = UTAnalytics.getInstance().getDefaultTracker().getPageSpmPre(activity);
        JSONObject data = new JSONObject();
        data.put("spmPre", spmPre);
        if (bridgeCallback != null) {
            bridgeCallback.sendJSONResponse(data);
        }

    }

    /**
     * Turns each value into a string, with null becoming empty and non-strings using toString,
     * then pushes the map as UT session properties. A null map returns before anything is sent.
     */
    private void pushSessionProperties(Map<String, Object> args) {
        if (args == null) {
            return;
        }

        Map<String, String> sessionProperties = new HashMap<String, String>();

        for (Map.Entry<String, Object> entry : args.entrySet()) {
            if (entry.getValue() instanceof String) {
                sessionProperties.put(entry.getKey(), (String) entry.getValue());
            } else {
                sessionProperties.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
            }
        }

        UTAnalytics.getInstance().updateSessionProperties(sessionProperties);

    }

    /**
     * Returns silently unless the page has a context, the context has an activity and the type is
     * non-empty. In those cases, and for an unknown type, no bridge reply is sent. Each known type
     * maps to a single call. The page-property types first turn extParams into strings with
     * toStringMap, then let TriverMonitorPub.fillCustomBehaviorArgs add page data before
     * forwarding.
     */
    private void dispatchBehavior(final Page page, String type, final Map<String, Object> args, final Map<String, Object> extParams, final BridgeCallback bridgeCallback){

        if (page.getPageContext() == null) {
            return;
        }

        if (page.getPageContext().getActivity() == null) {
            return;
        }

        if (TextUtils.isEmpty(type)) {
            return;
        }

        if ("pageAppear".equals(type)) {

            RVProxy.get(ITriverMonitorProxy.class).pageAppear(page.getPageContext().getActivity());

        } else if ("pageDisappear".equals(type)) {

            RVProxy.get(ITriverMonitorProxy.class).pageDisappear(page.getPageContext().getActivity());

        } else if ("skipPage".equals(type)) {

            RVProxy.get(ITriverMonitorProxy.class).skipPage(page.getPageContext().getActivity());

        } else if ("customAdvance".equals(type)) {

            // customAdvance reads its fields from extParams with direct casts. extParams must
            // therefore be non-null, these values must be strings and args must be a JSONObject.
            // The behavior's own args map is forwarded as a separate parameter.
            String eventId = (String) extParams.get("eventId");
            String pageName = (String) extParams.get("pageName");
            String arg1 = (String) extParams.get("arg1");
            String arg2 = (String) extParams.get("arg2");
            String arg3 = (String) extParams.get("arg3");
            // jsonToMap fills the new empty map. fillCustomBehaviorArgs then adds page data to it
            // before the proxy call.
            Map<String, String> customArgs = JSONUtils.jsonToMap((JSONObject) extParams.get("args"), new HashMap<String, String>());

            TriverMonitorPub monitorPub = ExtensionPoint.as(TriverMonitorPub.class).create();
            monitorPub.fillCustomBehaviorArgs(page, customArgs);

            RVProxy.get(ITriverMonitorProxy.class).customAdvance(eventId, pageName, arg1, arg2, arg3, customArgs, args);

        } else if ("updatePageName".equals(type)) {

            // Passes the name through as given; if extParams has no pageName key, null is
            // forwarded.
            RVProxy.get(ITriverMonitorProxy.class).updatePageName(page.getPageContext().getActivity(), (String) extParams.get("pageName"));

        } else if ("updatePageUrl".equals(type)) {

            RVProxy.get(ITriverMonitorProxy.class).updatePageUrl(page.getPageContext().getActivity(), (String) extParams.get("pageUrl"));

        } else if ("updatePageProperties".equals(type)) {

            // When extParams is null, toStringMap returns an empty map, so only the page data
            // added below is sent.
            HashMap<String, String> customArgs = toStringMap(extParams);

            TriverMonitorPub monitorPub = ExtensionPoint.as(TriverMonitorPub.class).create();
            monitorPub.fillCustomBehaviorArgs(page, customArgs);

            RVProxy.get(ITriverMonitorProxy.class).updatePageProperties(page.getPageContext().getActivity(), customArgs);

        }  else if ("updateNextPageProperties".equals(type)) {

            HashMap<String, String> customArgs = toStringMap(extParams);

            TriverMonitorPub monitorPub = ExtensionPoint.as(TriverMonitorPub.class).create();
            monitorPub.fillCustomBehaviorArgs(page, customArgs);

            RVProxy.get(ITriverMonitorProxy.class).updateNextPageProperties(page.getPageContext().getActivity(), customArgs);

        }  else if ("updatePageUtparam".equals(type)) {

            HashMap<String, String> customArgs = toStringMap(extParams);

            TriverMonitorPub monitorPub = ExtensionPoint.as(TriverMonitorPub.class).create();
            monitorPub.fillCustomBehaviorArgs(page, customArgs);

            // The utparam variants send the enriched map as a JSON string, not as a map.
            RVProxy.get(ITriverMonitorProxy.class).updatePageUtparam(page.getPageContext().getActivity(), JSON.toJSONString(customArgs));

        }  else if ("updateNextPageUtparam".equals(type)) {

            HashMap<String, String> customArgs = toStringMap(extParams);

            TriverMonitorPub monitorPub = ExtensionPoint.as(TriverMonitorPub.class).create();
            monitorPub.fillCustomBehaviorArgs(page, customArgs);

            RVProxy.get(ITriverMonitorProxy.class).updateNextPageUtparam(page.getPageContext().getActivity(), JSON.toJSONString(customArgs));

        } else if ("getPageSpmUrl".equals(type)) {

            // The page and its context were already checked above, so in practice only a missing
            // callback stops the reply here.
            replySpmUrl(page, bridgeCallback);

        } else if ("getPageSpmPre".equals(type)) {

            replySpmPre(page, bridgeCallback);

        } else if ("updateSessionProperties".equals(type)){

            // Session properties come from extParams, not args. A null extParams makes no change.
            pushSessionProperties(extParams);

        }
    }

}

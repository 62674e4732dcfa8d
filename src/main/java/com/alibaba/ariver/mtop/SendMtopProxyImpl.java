/*
 * Sends gateway requests for mini-app pages through MtopBusiness, either blocking or with a
 * callback, and turns each reply into a SendMtopResponse. requestSync and requestAsync check the
 * api name, consult the overridable request cache, build and configure a business object via
 * buildMtopBusiness and configMtopBussiness, send it, then emit counters, flow logs, alarms and
 * cloud-function stats. requestInnerSync and requestInnerAsync take a leaner path through
 * buildMtopBusinessInner and buildResponse on the fixed "INNER" instance. State shared across
 * calls lives outside the class: the per-app access token in KV storage, which
 * clearExpiredAccessToken deletes, and the XState accessToken entry, which configMtopBussiness
 * sets or removes from that stored token on every request.
 */
package com.alibaba.ariver.mtop;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.api.mtop.IMtopProxy;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.app.api.mtop.SendMtopResponse;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.jsapi.mtop.MtopHeaderBuilder;
import com.alibaba.ariver.jsapi.security.TBAccessToken;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVConfigService;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.mtop.monitor.RVCountDispatcher;
import com.alibaba.ariver.mtop.monitor.TRVMonitor;
import com.alibaba.ariver.permission.extension.auth.TokenKeys;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.remotebusiness.IRemoteBaseListener;
import com.taobao.tao.remotebusiness.MtopBusiness;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.domain.ApiTypeEnum;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopAccountSiteUtils;
import mtopsdk.xstate.XState;

/**
 * Keeps no instance state, so one object can serve any number of concurrent requests; the
 * protected methods are the hooks a subclass overrides to change caching, instance lookup, domains
 * or user agent.
 */
public class SendMtopProxyImpl implements IMtopProxy {
    private static final String TAG = "SendMtopProxyImpl";
    /**
     * Joins the fields of flow-log messages, for example "sync____myApi____1.0____TimeCost=120".
     */
    private static final String SEPARATOR = "____";
    /**
     * Config key; only the exact value "yes" makes configMtopBusinessInner blank the page URL and
     * page name.
     */
    public static final String MTOP_SET_INNER_PAGE_INFO_KEY = "mtop_setInnerPageInfoNull";
    /**
     * sessionOption value that makes configMtopBussiness pass false to showLoginUI; any other
     * value, including null, passes true.
     */
    private static final String AUTO_LOGIN_ONLY = "AutoLoginOnly";
    /**
     * Config key; the value "true" makes buildMtopBusiness set ecode from needLogin or needAuth,
     * ignoring forceLogin.
     */
    public static final String MTOP_NEEDLOGIN_FORCE = "mtop_needLoginForce";
    /**
     * Config key; the value "true" switches configMtopBussiness to the branch that signs auth
     * requests with addOpenApiParams instead of the inner-open properties.
     */
    private static final String AUTH_DOWNGRADE_CONFIG_KEY = "mtop_auth_downgrade";

    /**
     * Blocks until the reply arrives. mtopRequestModel must be non-null because it is read before
     * any check, while a null app only skips the cache lookup and performance logs. A reply that
     * is null leaves the reply fields of the result unset. This path reads the cache but never
     * writes it; only the async success callback calls putRequestCache.
     */
    @Override
    public SendMtopResponse requestSync(final App app, final SendMtopParams mtopRequestModel) {
        // Start time feeds costTime on success and the elapsed time passed to trackRequestFailure
        // on failure.
        long startTime = System.currentTimeMillis();
        final SendMtopResponse result = new SendMtopResponse();
        // An empty api returns before any business object is built, so nothing is sent and no
        // counter is dispatched.
        if (TextUtils.isEmpty(mtopRequestModel.api)) {
            result.errorMsg = String.valueOf(2);
            result.errorCode = "invalid parameter!";
            RVProxy.get(RVMonitor.class).flowLog("MTOP_REQUEST_FAILED",
                    mtopRequestModel.api + SEPARATOR + mtopRequestModel.v + SEPARATOR + result.errorCode + result.errorMsg,
                    "Api", "", null, null);
            return result;
        }
        if (app != null) {
            RVProxy.get(RVMonitor.class).performanceLog("start sendMtop, api = " + mtopRequestModel.api, "sendMtop", app.getAppId(), (app.getActivePage() != null ? app.getActivePage().getPageURI() : ""), new HashMap<String, String>());
            try {
                // The base getRequestCache always returns null, so without an override every call
                // reaches the network; an exception thrown by an override is caught below and the
                // request proceeds normally.
                String hintCache = getRequestCache(app, mtopRequestModel.api, mtopRequestModel.v, mtopRequestModel.getDataMap());
                if (hintCache != null) {
                    // A non-null cached string is taken as the whole response body and encoded
                    // with the platform default charset.
                    result.data = hintCache.getBytes();
                    result.success = true;
                    RVProxy.get(RVMonitor.class).performance("sendMtopHintCache",
                            new HashMap<String, Object>() {
                                {
                                    put("api", mtopRequestModel.api);
                                    put("method", "requestSync");
                                }
                            }
                            , null, null, null);
                    if (app != null) {
                        RVProxy.get(RVMonitor.class).performanceLog("end sendMtop, hit cache, api = " + mtopRequestModel.api, "sendMtop", app.getAppId(), (app.getActivePage() != null ? app.getActivePage().getPageURI() : ""), new HashMap<String, String>());
                    }
                    return result;
                }
            } catch (Throwable t) {
                RVLogger.w(Log.getStackTraceString(t));
            }
            // Reached on every cache miss, including when the base hook is in place.
            RVLogger.e(TAG, "mtop request miss : " + mtopRequestModel.api + " version : " + mtopRequestModel.v);
        }

        // Null only when accountSite is set but resolves to no instance id; the caller then gets
        // code "20".
        final MtopBusiness business = buildMtopBusiness(app, mtopRequestModel);
        if (business == null) {
            result.success = false;
            result.errorCode = "20";
            result.errorMsg = "不支持的账号实例";
            RVProxy.get(RVMonitor.class).flowLog("MTOP_REQUEST_FAILED",
                    mtopRequestModel.api + SEPARATOR + mtopRequestModel.v + SEPARATOR + result.errorCode + result.errorMsg,
                    "Api", "", null, null);
            return result;
        }
        // Runs on the calling thread and blocks it until the gateway replies or fails.
        MtopResponse response = business.syncRequest();
        if (response != null) {
            result.errorCode = response.getRetCode();
            result.errorMsg = response.getRetMsg();
            result.data = response.getBytedata();
            result.success = response.isApiSuccess();
            // This runs on success as well. The stored token is removed only when the code or body
            // carries an expired-token marker.
            clearExpiredAccessToken(app, result.errorCode, result.data, mtopRequestModel);
            // Failure is judged by isApiSuccess, not by a non-null body, so a failed call still
            // returns its body in result.data.
            if (!response.isApiSuccess()) {
                logMtopError(app, mtopRequestModel, response);
                RVProxy.get(RVMonitor.class).flowLog("MTOP_REQUEST_FAILED",
                        "sync" + SEPARATOR + mtopRequestModel.api + SEPARATOR + mtopRequestModel.v + SEPARATOR + result.errorCode + result.errorMsg,
                        "Api", "", null, null);
                trackRequestFailure(app, mtopRequestModel, result, System.currentTimeMillis() - startTime);
            } else {
                // One event object is dispatched twice: first as type 1, a plain count, then,
                // mutated, as type 3 carrying the elapsed milliseconds.
                RVCountDispatcher.CountEvent mtopRequestCountData = new RVCountDispatcher.CountEvent();
                mtopRequestCountData.type = 1;
                RVProxy.get(RVCountDispatcher.class).dispatch(mtopRequestCountData);

                mtopRequestCountData.type = 3;
                mtopRequestCountData.costTime = System.currentTimeMillis() - startTime;
                RVProxy.get(RVCountDispatcher.class).dispatch(mtopRequestCountData);
                RVProxy.get(RVMonitor.class).flowLog("MTOP_REQUEST_SUCCESS",
                        "sync" + SEPARATOR + mtopRequestModel.api + SEPARATOR + mtopRequestModel.v + SEPARATOR + "TimeCost=" + mtopRequestCountData.costTime + "",
                        "Api", "", null, null);
                // Must run after the request, because it reads the userInfo the business object
                // holds once sent.
                logUserSession(business);
                trackRequestSuccess(app, mtopRequestModel, mtopRequestCountData.costTime);
            }
        }
        // The end mark is written on the network path whether or not the call succeeded; the
        // cache-hit path writes its own end mark and returns earlier.
        if (app != null) {
            Page page = app.getActivePage();
            RVProxy.get(RVMonitor.class).performanceLog("end sendMtop, api = " + mtopRequestModel.api, "sendMtop", app.getAppId(), (page != null ? page.getPageURI() : ""), new HashMap<String, String>());
        }
        return result;
    }

    /**
     * Builds one JSON string of timing, api name, mini-app id from the appId header, pluginId from
     * the extra data and the app's version and template ids, then raises a success alarm. A
     * missing bizType or subBizType becomes the text "null" through String.valueOf. Cloud-function
     * calls also get a stat row with status 1.0.
     */
    private void trackRequestSuccess(App app, SendMtopParams params, float timeCost) {
        JSONObject extend = new JSONObject();
        extend.put("timeCost", timeCost);
        extend.put("apiName", params != null ? params.api : "");
        extend.put("miniAppId", params != null && params.getHeaders() != null ? params.getHeaders().get(MtopHeaderBuilder.appIdKey) : "");
        extend.put("pluginId", params != null && params.getExtraDataMap() != null ? params.getExtraDataMap().get("pluginId") : "");
        if (app != null) {
            AppModel appModel = app.getData(AppModel.class);
            if (appModel != null && appModel.getAppInfoModel() != null) {
                extend.put("deployVersion", appModel.getAppInfoModel().getVersion());
                extend.put("developerVersion", appModel.getAppInfoModel().getDeveloperVersion());
                if (appModel.getAppInfoModel().getTemplateConfig() != null) {
                    extend.put("templateId", appModel.getAppInfoModel().getTemplateConfig().getTemplateId());
                }
                if (appModel.getExtendInfos() != null) {
                    extend.put("bizType", String.valueOf(appModel.getExtendInfos().getInteger("bizType")));
                    extend.put("subBizType", String.valueOf(appModel.getExtendInfos().getInteger("subBizType")));
                }
            }
        }
        RVProxy.get(TRVMonitor.class).trackAlarm(true, "Triver", "mtop", null, null, extend.toString());
        // The stat is skipped unless both headers and data map exist, since fcName and handler
        // come from the data map and the app id from the headers.
        if (isCloudFunctionCall(params) && params.getHeaders() != null && params.getDataMap() != null) {
            reportCloudFunctionSuccess((String) params.getHeaders().get(MtopHeaderBuilder.appIdKey), (String) params.getDataMap().get("fcName"), (String) params.getDataMap().get("handler"), timeCost);
        }
    }

    /**
     * Mirrors trackRequestSuccess but raises a failure alarm carrying the response's errorCode and
     * errorMsg, so response must be non-null; cloud-function calls report status 0.0 with the same
     * codes.
     */
    private void trackRequestFailure(App app, SendMtopParams params, SendMtopResponse response, float timeCost) {
        JSONObject extend = new JSONObject();
        extend.put("timeCost", timeCost);
        extend.put("apiName", params != null ? params.api : "");
        extend.put("miniAppId", params != null && params.getHeaders() != null ? params.getHeaders().get(MtopHeaderBuilder.appIdKey) : "");
        extend.put("pluginId", params != null && params.getExtraDataMap() != null ? params.getExtraDataMap().get("pluginId") : "");
        if (app != null) {
            AppModel appModel = app.getData(AppModel.class);
            if (appModel != null && appModel.getAppInfoModel() != null) {
                extend.put("deployVersion", appModel.getAppInfoModel().getVersion());
                extend.put("developerVersion", appModel.getAppInfoModel().getDeveloperVersion());
                if (appModel.getAppInfoModel().getTemplateConfig() != null) {
                    extend.put("templateId", appModel.getAppInfoModel().getTemplateConfig().getTemplateId());
                }
                if (appModel.getExtendInfos() != null) {
                    extend.put("bizType", String.valueOf(appModel.getExtendInfos().getInteger("bizType")));
                    extend.put("subBizType", String.valueOf(appModel.getExtendInfos().getInteger("subBizType")));
                }
            }
        }
        RVProxy.get(TRVMonitor.class).trackAlarm(false, "Triver", "mtop", response.errorCode, response.errorMsg, extend.toString());
        if (isCloudFunctionCall(params) && params.getHeaders() != null && params.getDataMap() != null) {
            reportCloudFunctionFailure((String) params.getHeaders().get(MtopHeaderBuilder.appIdKey), (String) params.getDataMap().get("fcName"), (String) params.getDataMap().get("handler"), response.errorCode, response.errorMsg, timeCost);
        }
    }

    /**
     * A null callback returns before anything is sent, because there would be no way to deliver
     * the result. One result object is captured by the listener and filled by whichever callback
     * fires. In onSuccess and onError the caller's callback runs before the metrics and token
     * cleanup, so the caller sees the result without waiting for logging.
     */
    @Override
    public void requestAsync(final App app, final SendMtopParams params, final Callback callback) {
        if (callback == null) {
            return;
        }
        // Final so the listener can compute the cost time when the reply arrives later.
        final long startTime = System.currentTimeMillis();
        final SendMtopResponse result = new SendMtopResponse();
        // Unlike requestSync, a null params is caught here and reported through the callback.
        if (params == null || TextUtils.isEmpty(params.api)) {
            result.errorMsg = String.valueOf(2);
            result.errorCode = "invalid parameter!";
            callback.onResult(result);
            return;
        }
        if (app != null) {
            RVProxy.get(RVMonitor.class).performanceLog("start sendMtopAsync, api = " + params.api, "sendMtopAsync", app.getAppId(), (app.getActivePage() != null ? app.getActivePage().getPageURI() : ""), new HashMap<String, String>());
        }
        //拦截，如果有缓存，直接返回缓存
        if (app != null) {
            // Same cache contract as in requestSync, but here an exception from the hook is not
            // caught and reaches the caller.
            String hintCache = getRequestCache(app, params.api, params.v, params.getDataMap());
            if (hintCache != null) {
                result.data = hintCache.getBytes();
                result.success = true;
                RVProxy.get(RVMonitor.class).performance("sendMtopHintCache",
                        new HashMap<String, Object>() {
                            {
                                put("api", params.api);
                                put("method", "sendMtopAsync");
                            }
                        }
                        , null, null, null);
                if (app != null) {
                    RVProxy.get(RVMonitor.class).performanceLog("end sendMtopAsync, hit cache, api = " + params.api, "sendMtopAsync", app.getAppId(), (app.getActivePage() != null ? app.getActivePage().getPageURI() : ""), new HashMap<String, String>());
                }
                callback.onResult(result);
                return;
            }
        }

        final MtopBusiness business = buildMtopBusiness(app, params);
        if (business == null) {
            result.success = false;
            result.errorCode = "20";
            result.errorMsg = "不支持的账号实例";
            callback.onResult(result);
            return;
        }

        // Only the callbacks below report back to the caller; startRequest itself returns at once.
        business.registerListener(new IRemoteBaseListener() {
            @Override
            public void onSuccess(int i, MtopResponse response, BaseOutDo baseOutDo, Object o) {
                result.errorCode = response.getRetCode();
                result.errorMsg = response.getRetMsg();
                result.data = response.getBytedata();
                // onSuccess copies isApiSuccess into the result instead of forcing true, so the
                // caller still checks success.
                result.success = response.isApiSuccess();
                // Stores the raw body even when isApiSuccess is false; with the base
                // putRequestCache this does nothing.
                putRequestCache(app, params.api, params.v, params.getDataMap(), response.getBytedata());
                callback.onResult(result);

                if (app != null) {
                    RVProxy.get(RVMonitor.class).performanceLog("end sendMtopAsync, api = " + params.api, "sendMtopAsync", app.getAppId(), (app.getActivePage() != null ? app.getActivePage().getPageURI() : ""), new HashMap<String, String>());
                }
                RVCountDispatcher.CountEvent mtopRequestCountData = new RVCountDispatcher.CountEvent();
                mtopRequestCountData.type = 1;
                RVProxy.get(RVCountDispatcher.class).dispatch(mtopRequestCountData);

                mtopRequestCountData.type = 3;
                mtopRequestCountData.costTime = System.currentTimeMillis() - startTime;
                RVProxy.get(RVCountDispatcher.class).dispatch(mtopRequestCountData);
                RVProxy.get(RVMonitor.class).flowLog("MTOP_REQUEST_SUCCESS",
                        "async" + SEPARATOR + params.api + SEPARATOR + params.v + SEPARATOR + "TimeCost= " + mtopRequestCountData.costTime, "Api", "", null, null);
                logUserSession(business);
                trackRequestSuccess(app, params, mtopRequestCountData.costTime);
            }

            @Override
            public void onError(int i, MtopResponse response, Object o) {
                result.errorCode = response.getRetCode();
                result.errorMsg = response.getRetMsg();
                result.data = response.getBytedata();
                result.success = response.isApiSuccess();
                callback.onResult(result);
                // Runs after the callback, so a stale token is removed only for requests sent
                // after this one.
                clearExpiredAccessToken(app, result.errorCode, result.data, params);
                logMtopError(app, params, response);
                RVProxy.get(RVMonitor.class).flowLog("MTOP_REQEUST_FAILED",
                        params.api + SEPARATOR + params.v + SEPARATOR + result.errorCode + result.errorMsg,
                        "Api", "", null, null);
                trackRequestFailure(app, params, result, System.currentTimeMillis() - startTime);
            }

            @Override
            public void onSystemError(int i, MtopResponse response, Object o) {
                // Delegates to onError, so the callback, cleanup, error log and alarm run once;
                // the token check and a second failure flow log, this one with the async prefix,
                // then follow.
                onError(i, response, o);
                clearExpiredAccessToken(app, result.errorCode, response.getBytedata(), params);
                RVProxy.get(RVMonitor.class).flowLog("MTOP_REQEUST_FAILED", "async" + SEPARATOR + params.api + SEPARATOR + params.v + SEPARATOR + result.errorCode + result.errorMsg,
                        "Api", "", null, null);
            }
        });
        business.startRequest();
    }

    /**
     * Reports a failed reply to the monitor with api, version and HTTP response code, and the
     * open-biz-data header as action data, then counts one failure as type 2. A null response is
     * ignored; params must carry a non-null header map.
     */
    private void logMtopError(App app, SendMtopParams params, MtopResponse response) {
        if (null == response) {
            return;
        }
        Map data = new HashMap<>();
        data.put("mtopApi", response.getApi());
        data.put("mtopVersion", response.getV());
        data.put("responseCode", response.getResponseCode());
        Map action = new HashMap<>();
        action.put("bizdata", params.getHeaders().get(MtopHeaderBuilder.openBizDataHeader));
        RVProxy.get(RVMonitor.class).error(app != null ? app.getActivePage() : null,
                "RV_MTOP_ERROR", response.getRetCode(), response.getRetMsg(), action, data);
        RVProxy.get(RVMonitor.class).errorLog("Mtop", "[Mtop Error] " + response.getRetCode() + ", " + response.getRetMsg(), "Mtop", "", "", null);
        RVCountDispatcher.CountEvent mtopErrorCount = new RVCountDispatcher.CountEvent();
        mtopErrorCount.type = 2;
        RVProxy.get(RVCountDispatcher.class).dispatch(mtopErrorCount);
    }

    /**
     * Inner variant: no api check, no cache, no alarms, only counters. Any exception from sending
     * or converting is caught and returned as a failed result whose code and message are both the
     * exception message, possibly null.
     */
    @Override
    public SendMtopResponse requestInnerSync(SendMtopParams params) {
        // The base builder never returns null; the check covers overrides of
        // buildMtopBusinessInner.
        MtopBusiness business = buildMtopBusinessInner(params);
        if (business == null) {
            SendMtopResponse result = new SendMtopResponse();
            result.success = false;
            result.errorCode = "20";
            result.errorMsg = "不支持的账号实例";
            return result;
        }

        long startTime = System.currentTimeMillis();
        try {
            RVLogger.d(RVLogger.makeLogTag(TAG), "mtop sync request , api: " + params.api);
            MtopResponse mtopResponse = business.syncRequest();
            RVLogger.d(RVLogger.makeLogTag(TAG), "mtop sync success , api: " + params.api + ", duration: " + (System.currentTimeMillis() - startTime));
            SendMtopResponse result = buildResponse(mtopResponse);
            // Success comes from buildResponse and needs both a non-null body and isApiSuccess.
            if (result.success) {
                RVCountDispatcher.CountEvent mtopRequestCountData = new RVCountDispatcher.CountEvent();
                mtopRequestCountData.type = 1;
                RVProxy.get(RVCountDispatcher.class).dispatch(mtopRequestCountData);

                mtopRequestCountData.type = 3;
                mtopRequestCountData.costTime = System.currentTimeMillis() - startTime;
                RVProxy.get(RVCountDispatcher.class).dispatch(mtopRequestCountData);
                logUserSession(business);
            } else {
                recordFailureCount();
            }
            return result;
        } catch (Exception e) {
            RVLogger.e(RVLogger.makeLogTag(TAG), "mtop sync failed , api: " + params.api + ", message: " + e.getMessage() + ", duration: " + (System.currentTimeMillis() - startTime));
            SendMtopResponse result = new SendMtopResponse();
            result.success = false;
            result.errorCode = e.getMessage();
            result.errorMsg = e.getMessage();
            recordFailureCount();
            return result;
        }
    }

    /**
     * Deletes the stored access token for this app when either marker is found, so the next
     * configMtopBussiness call removes the XState token instead of resending it. The key comes
     * from TokenKeys.buildKey with the mini-app key header plus "token", for example header "k1"
     * gives "k1token"; with a null app the storage id falls back to params.getAppId(). The code
     * and body checks are independent, and both may fire.
     */
    private void clearExpiredAccessToken(App app, String resultCode, byte[] data, SendMtopParams mtopRequestModel) {
        if (TextUtils.equals(resultCode, "FAIL_SYS_TOPAUTH_ACCESSTOKENEXPIRED_ERROR")) {
            RVProxy.get(KVStorageProxy.class).remove(app != null ? app.getAppId() : mtopRequestModel.getAppId(), TokenKeys.buildKey(app, mtopRequestModel.getHeaders().get(MtopHeaderBuilder.miniAppKeyHeader) + "token"));
        }
        try {
            if (data != null) {
                // The body is decoded with the default charset; a body that is not JSON throws
                // JSONException, which is logged and ignored.
                JSONObject jo = JSONObject.parseObject(new String(data));
                // Compares the "ret" field as text, so it matches only a ret array whose single
                // element is exactly this string.
                if (jo != null && TextUtils.equals("[\"FAIL_SYS_AUTH_CHECK_FAILED::TOPAUTH_ACCESSTOKEN_EXPIRED\"]", jo.getString("ret"))) {
                    RVProxy.get(KVStorageProxy.class).remove(app != null ? app.getAppId() : mtopRequestModel.getAppId(), TokenKeys.buildKey(app, mtopRequestModel.getHeaders().get(MtopHeaderBuilder.miniAppKeyHeader) + "token"));
                }
            }
        } catch (JSONException e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    /**
     * Inner async variant. callback is used without a null check, so it must be non-null. On every
     * path the callback fires before the counters; a success counts types 1 and 3, anything else
     * counts type 2.
     */
    @Override
    public void requestInnerAsync(SendMtopParams params, Callback callback) {
        MtopBusiness business = buildMtopBusinessInner(params);
        if (business == null) {
            SendMtopResponse result = new SendMtopResponse();
            result.success = false;
            result.errorCode = "20";
            result.errorMsg = "不支持的账号实例";
            callback.onResult(result);
            recordFailureCount();
            return;
        }

        // Captured by the listener; it is effectively final, which is all the inner class
        // requires.
        long startTime = System.currentTimeMillis();
        RVLogger.d(RVLogger.makeLogTag(TAG), "mtop async request , api:" + params.api);

        business.registerListener(new IRemoteBaseListener() {
            @Override
            public void onSuccess(int i, MtopResponse response, BaseOutDo baseOutDo, Object o) {
                RVLogger.d(RVLogger.makeLogTag(TAG), "mtop async success , api: " + response.getApi() + ", duration: " + (System.currentTimeMillis() - startTime));
                try {
                    // buildResponse decides success, so a reply delivered to onSuccess with a null
                    // body is still reported as a failure.
                    SendMtopResponse result = buildResponse(response);
                    if (result.success) {
                        callback.onResult(result);
                        RVCountDispatcher.CountEvent mtopRequestCountData = new RVCountDispatcher.CountEvent();
                        mtopRequestCountData.type = 1;
                        RVProxy.get(RVCountDispatcher.class).dispatch(mtopRequestCountData);

                        mtopRequestCountData.type = 3;
                        mtopRequestCountData.costTime = System.currentTimeMillis() - startTime;
                        RVProxy.get(RVCountDispatcher.class).dispatch(mtopRequestCountData);
                        logUserSession(business);
                    } else {
                        callback.onResult(result);
                        recordFailureCount();
                    }
                } catch (Exception e) {
                    SendMtopResponse result = new SendMtopResponse();
                    result.success = false;
                    result.errorCode = e.getMessage();
                    result.errorMsg = e.getMessage();
                    callback.onResult(result);
                    recordFailureCount();
                }
            }

            @Override
            public void onError(int i, MtopResponse response, Object o) {
                RVLogger.e(RVLogger.makeLogTag(TAG), "mtop async failed , api: " + response.getApi() + ", code: " + response.getRetCode() + ", msg: " + response.getRetMsg() + ", duration: " + (System.currentTimeMillis() - startTime));
                try {
                    RVProxy.get(RVMonitor.class).errorLog("Mtop", "[Mtop Error] " + response.getRetCode() + ", " + response.getRetMsg(), "Mtop", "", "", null);
                    // The failed reply's code, message and body are passed through unchanged by
                    // buildResponse.
                    SendMtopResponse result = buildResponse(response);
                    callback.onResult(result);
                    recordFailureCount();
                } catch (Exception e) {
                    SendMtopResponse result = new SendMtopResponse();
                    result.success = false;
                    result.errorCode = e.getMessage();
                    result.errorMsg = e.getMessage();
                    callback.onResult(result);
                    recordFailureCount();
                }
            }

            @Override
            public void onSystemError(int i, MtopResponse response, Object o) {
                // System errors are handled exactly like business errors on this path.
                onError(i, response, o);
            }
        });
        business.startRequest();
    }

    /**
     * Builds a request on the fixed "INNER" instance. Both ecode and session follow needLogin, and
     * the data map is always serialized, even when null. The ttid defaults to the instance's
     * configured ttid and is replaced only by a non-empty params.ttid.
     */
    protected MtopBusiness buildMtopBusinessInner(SendMtopParams params) {
        MtopRequest request = new MtopRequest();
        request.setData(JSONObject.toJSONString(params.getDataMap()));
        request.setApiName(params.api);
        request.setVersion(params.v);
        request.setNeedEcode(params.needLogin);
        request.setNeedSession(params.needLogin);

        Mtop mtop = getMtopInstance("INNER", params);
        String ttid = mtop.getMtopConfig().ttid;
        if (!TextUtils.isEmpty(params.ttid)) {
            ttid = params.ttid;
        }

        MtopBusiness business = MtopBusiness.build(mtop, request, ttid);
        configMtopBusinessInner(business, params);
        return business;
    }

    /**
     * Sets fixed online and pre-release domains with an empty test domain, and original-JSON
     * output. Upper-casing the ORIGINALJSON name and looking it up again yields the same constant.
     */
    protected void configMtopBusinessInner(MtopBusiness business, SendMtopParams params) {
        business.setCustomDomain("api-primary.example", "api-staging.example", "");
        if (TextUtils.equals(RVProxy.get(RVConfigService.class).getConfig(MTOP_SET_INNER_PAGE_INFO_KEY, null), "yes")) {
            business.setPageUrl("");
            business.setPageName("");
        }
        business.setJsonType(JsonTypeEnum.valueOf(JsonTypeEnum.ORIGINALJSON.name().toUpperCase()));
        business.setBizId(60);
    }

    /**
     * Ecode rules, checked in order: with the force config "true", needLogin false and needAuth
     * true give true. Otherwise needAuth true uses forceLogin, defaulting to true when null, so
     * forceLogin false gives false. With needAuth false, ecode follows needLogin. Session always
     * follows needLogin.
     */
    protected MtopBusiness buildMtopBusiness(App app, SendMtopParams params) {
        MtopRequest request = new MtopRequest();
        request.setApiName(params.api);
        request.setVersion(params.v);
        if (TextUtils.equals(RVProxy.get(RVConfigService.class).getConfig(MTOP_NEEDLOGIN_FORCE, null), "true")) {
            request.setNeedEcode(params.needLogin || params.needAuth);
        } else {
            if (params.needAuth) {
                request.setNeedEcode(params.forceLogin != null ? params.forceLogin : true);
            } else {
                request.setNeedEcode(params.needLogin);
            }
        }
        request.setNeedSession(params.needLogin);

        // dataParams is assigned even when null, but the serialized body is set only for a
        // non-null map.
        request.dataParams = params.getDataMap();
        if (null != params.getDataMap()) {
            request.setData(JSONObject.toJSONString(params.getDataMap()));
        }

        String instanceId = null;
        try {
            // Any throwable from the lookup leaves instanceId null, which is then handled like an
            // unknown site.
            instanceId = MtopAccountSiteUtils.getInstanceId(params.accountSite);
        } catch (Throwable t) {
            RVLogger.w(Log.getStackTraceString(t));
        }
        if (TextUtils.isEmpty(instanceId)) {
            // A named site without an instance returns null, which callers report as code "20";
            // only an empty accountSite falls back to "INNER".
            if (!TextUtils.isEmpty(params.accountSite)) {
                return null;
            }
            instanceId = "INNER";
        }

        Mtop mtop = getMtopInstance(instanceId, params);
        String ttid = mtop.getMtopConfig().ttid;
        if (!TextUtils.isEmpty(params.ttid)) {
            ttid = params.ttid;
        }

        MtopBusiness business = MtopBusiness.build(mtop, request, ttid);
        configMtopBussiness(app, business, params);
        return business;
    }

    /**
     * Applies per-request settings on top of the built request; the order matters in places. The
     * mpHost override comes after the getDomain domains, so it replaces them. The x-ua header map
     * is added after the caller's headers. The XState token write at the end is keyed by instance
     * id and app key, so it affects every later request sharing that key.
     */
    protected void configMtopBussiness(App app, MtopBusiness business, SendMtopParams params) {
        // Custom domains from getDomain apply only for an empty accountSite or the one named site,
        // compared ignoring case; other sites keep their instance's domains.
        if (TextUtils.isEmpty(params.accountSite) || "taobao".equalsIgnoreCase(params.accountSite)) {
            business.setCustomDomain(getDomain(EnvModeEnum.ONLINE, business.getMtopInstance()),
                    getDomain(EnvModeEnum.PREPARE, business.getMtopInstance()),
                    getDomain(EnvModeEnum.TEST, business.getMtopInstance()));
        }
        RVLogger.d(TAG, "startParams:" + params.getStartParams() + " userInfo:" + business.mtopProp.userInfo);
        // Keys and values are cast to String, so the parameter map must hold strings.
        if (params.getParameterMap() != null) {
            for (Map.Entry entry : params.getParameterMap().entrySet()) {
                business.addHttpQueryParameter((String) entry.getKey(), (String) entry.getValue());
            }
        }
        business.setPageUrl(params.pageUrl);
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        if ("AliApp".equalsIgnoreCase(environmentService.getAppGroup()) &&
                !TextUtils.isEmpty(params.mpHost)) {
            business.setCustomDomain(params.mpHost);
        }
        // Only the exact lowercase "json" and "originaljson" are applied; any other dataType keeps
        // the library default.
        if (!TextUtils.isEmpty(params.dataType)) {
            if ("json".equals(params.dataType) ||
                    "originaljson".equals(params.dataType)) {
                business.setJsonType(JsonTypeEnum.valueOf(params.dataType.toUpperCase()));
            }
        }
        business.setBizId(60);
        // A positive timer sets both socket and connection timeouts in milliseconds; zero or
        // negative keeps the defaults.
        if (params.timer > 0) {
            business.setSocketTimeoutMilliSecond((int) params.timer);
            business.setConnectionTimeoutMilliSecond((int) params.timer);
        }
        business.showLoginUI(!AUTO_LOGIN_ONLY.equals(params.sessionOption));
        if (params.wuaFlag > 0) {
            business.useWua();
        }
        String appKey = (String) params.getHeaders().get("x-mini-appkey");
        business.setOpenBiz("mini-app");
        // GET is used only on an exact match with the enum's method text; null or any other value
        // gives POST.
        business.reqMethod(TextUtils.equals(MethodEnum.GET.getMethod(), params.method) ? MethodEnum.GET : MethodEnum.POST);
        if (params.getHeaders() != null) {
            business.setMiniAppKey(appKey);
            business.setRequestSourceAppKey((String) params.getHeaders().get(MtopHeaderBuilder.reqAppKeyHeader));
            business.setOpenBizData((String) params.getHeaders().get(MtopHeaderBuilder.openBizDataHeader));
            business.headers(params.getHeaders());
        }
        Map<String, String> headers = new HashMap<>();
        // An empty userAgent falls back to getUserAgent built from device and environment data.
        if (TextUtils.isEmpty(params.userAgent)) {
            headers.put("x-ua", getUserAgent(environmentService.getApplicationContext()));
        } else {
            headers.put("x-ua", params.userAgent);
        }
        business.headers(headers);

        // Reads the token that clearExpiredAccessToken deletes; an empty result leaves
        // tbAccessToken null.
        String token = RVProxy.get(KVStorageProxy.class).getString(app != null ? app.getAppId() : params.getAppId(), TokenKeys.buildKey(app, params.getHeaders().get(MtopHeaderBuilder.miniAppKeyHeader) + "token"));
        TBAccessToken tbAccessToken = null;
        if (!TextUtils.isEmpty(token)) {
            tbAccessToken = new TBAccessToken(token);
        }

        // Normal path: needAuth marks the call inner-open with the app key and an empty
        // accessToken field, and makes it an ISV open API unless ignoreAuth is set. The token
        // itself travels through XState below.
        if (!TextUtils.equals((String) RVProxy.get(RVConfigService.class).getConfig(AUTH_DOWNGRADE_CONFIG_KEY, null), "true")) {
            if (params.needAuth) {
                if (!params.ignoreAuth) {
                    business.mtopProp.apiType = ApiTypeEnum.ISV_OPEN_API;
                }
                business.mtopProp.isInnerOpen = true;
                business.mtopProp.openAppKey = appKey;
                business.mtopProp.accessToken = "";
            }
        } else {
            // 降级：加统一的签
            if (params.needAuth) {
                // Downgrade path: ignoreAuth is not consulted, and openAppKey is set only for a
                // non-empty key.
                business.mtopProp.apiType = ApiTypeEnum.ISV_OPEN_API;
                business.mtopProp.isInnerOpen = true;
                if (!TextUtils.isEmpty(appKey)) {
                    business.mtopProp.openAppKey = appKey;
                }
                business.addOpenApiParams(appKey, "");
            }
        }
        String ttidAppKey = StringUtils.concatStr(business.getMtopInstance().getInstanceId(), appKey);
        // A missing, empty or failed token removes the XState entry, so a stale value from an
        // earlier request on the same key is not reused.
        if (tbAccessToken == null || TextUtils.isEmpty(tbAccessToken.accessToken) || tbAccessToken.isFailure()) {
            XState.removeKey(ttidAppKey, "accessToken");
        } else {
            XState.setValue(ttidAppKey, "accessToken", tbAccessToken.accessToken);
        }
    }

    /**
     * params is not used here; it is passed through for overrides that pick an instance per
     * request.
     */
    protected Mtop getMtopInstance(String instanceId, SendMtopParams params) {
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        return Mtop.instance(instanceId, environmentService.getApplicationContext());
    }

    /**
     * ONLINE returns one of two hosts depending on whether the instance's configured online domain
     * equals the primary host, and a null mtop gives the second host. PREPARE is fixed, while TEST
     * and any other mode return an empty string.
     */
    protected String getDomain(EnvModeEnum envMode, Mtop mtop) {
        switch (envMode) {
            case ONLINE:
                if (mtop != null && "api-primary.example".equals(mtop.getMtopConfig().mtopDomain.getDomain(envMode))) {
                    return "api-primary-apps.example";
                }
                return "api-apps.example";
            case PREPARE:
                return "api-staging.example";
            case TEST:
                return "";
            default:
                return "";
        }
    }

    /**
     * Produces "model(Android/osVersion) appGroup(appName/productVersion) " plus the engine
     * suffix; for example model "M1", OS "13", group "G", name "N" and version "1.0" give
     * "M1(Android/13) G(N/1.0) " followed by the suffix. context is not read.
     */
    protected String getUserAgent(Context context) {
        RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
        String productVersion = environmentService.getProductVersion();
        String os = "Android";
        String model = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;
        String productLabel = environmentService.getAppName();
        String productCode = environmentService.getAppGroup();
        return model + "(" + os + "/" + osVersion + ") " + productCode + "(" + productLabel + "/" + productVersion + ") " + EngineUtils.getUserAgentSuffix();
    }

    /**
     * Exact api-name match only; null params give false.
     */
    private boolean isCloudFunctionCall(SendMtopParams params) {
        if (params != null && TextUtils.equals(params.api, "mtop.miniapp.cloud.invoke.fc")) {
            return true;
        }
        return false;
    }

    /**
     * Writes one CloudFunction stat row with status 1.0 and explicit null error fields.
     */
    private void reportCloudFunctionSuccess(String appId, String fcName, String handler, double timeCost) {
        JSONObject dimensions = new JSONObject();
        dimensions.put("miniAppId", appId);
        dimensions.put("fcName", fcName);
        dimensions.put("handler", handler);
        dimensions.put("errorCode", null);
        dimensions.put("errorMsg", null);
        JSONObject measures = new JSONObject();
        measures.put("timeCost", timeCost);
        measures.put("status", 1.0);
        RVProxy.get(TRVMonitor.class).trackStat("Triver", "CloudFunction", dimensions, measures);
    }

    /**
     * Counts a session only when userInfo is not "DEFAULT" and differs from the user id the
     * instance resolves for it. Every throwable is caught, so a failed lookup never changes the
     * request result.
     */
    private void logUserSession(MtopBusiness business) {
        try {
            String userInfo = business.mtopProp.userInfo;
            String userId = business.getMtopInstance().getMultiAccountUserId(userInfo);
            if (!"DEFAULT".equals(userInfo) && !TextUtils.equals(userInfo, userId)) {
                JSONObject dimensions = new JSONObject();
                dimensions.put("userInfo", userInfo);
                dimensions.put("userId", userId);
                RVProxy.get(TRVMonitor.class).trackCounter("Triver", "MtopSession", 1, dimensions.toJSONString());
            }
            RVLogger.d(TAG, "mtop request userInfo:" + userInfo + " userId:" + userId);
        } catch (Throwable throwable) {
            RVLogger.w(Log.getStackTraceString(throwable));
        }
    }

    /**
     * Same stat row as the success report, but with status 0.0 and the gateway's error code and
     * message.
     */
    private void reportCloudFunctionFailure(String appId, String fcName, String handler, String errorCode, String errorMsg, double timeCost) {
        JSONObject dimensions = new JSONObject();
        dimensions.put("miniAppId", appId);
        dimensions.put("fcName", fcName);
        dimensions.put("handler", handler);
        dimensions.put("errorCode", errorCode);
        dimensions.put("errorMsg", errorMsg);
        JSONObject measures = new JSONObject();
        measures.put("timeCost", timeCost);
        measures.put("status", 0.0);
        RVProxy.get(TRVMonitor.class).trackStat("Triver", "CloudFunction", dimensions, measures);
    }

    /**
     * Type 2 is the failure count used by the inner paths; logMtopError dispatches the same type
     * for the app paths.
     */
    private void recordFailureCount() {
        RVCountDispatcher.CountEvent mtopErrorCount = new RVCountDispatcher.CountEvent();
        mtopErrorCount.type = 2;
        RVProxy.get(RVCountDispatcher.class).dispatch(mtopErrorCount);
    }

    /**
     * Three cases. A null reply gives code "MTOP_RESPONSE_NULL". A null body fails even if the api
     * succeeded, and data stays unset. Otherwise success follows isApiSuccess, and the body is
     * kept either way. On success errorCode and errorMsg are left unset.
     */
    protected SendMtopResponse buildResponse(MtopResponse mtopResponse) {
        SendMtopResponse result = new SendMtopResponse();
        if (mtopResponse == null) {
            result.success = false;
            result.errorCode = "MTOP_RESPONSE_NULL";
            result.errorMsg = "网络请求异常";
            RVProxy.get(RVMonitor.class).errorLog("Mtop", "MTOP_RESPONSE_NULL", "Mtop", "", "", null);
            return result;
        }
        if (mtopResponse.getBytedata() == null) {
            RVProxy.get(RVMonitor.class).errorLog("Mtop", "mtop response data is null", "Mtop", "", "", null);
            RVLogger.d("[mtop]", "response data is null");
            result.success = false;
            result.errorCode = mtopResponse.getRetCode();
            result.errorMsg = mtopResponse.getRetMsg();
            return result;
        }
        if (mtopResponse.isApiSuccess()) {
            result.success = true;
            result.data = mtopResponse.getBytedata();
        } else {
            result.success = false;
            result.errorCode = mtopResponse.getRetCode();
            result.errorMsg = mtopResponse.getRetMsg();
            result.data = mtopResponse.getBytedata();
        }
        return result;
    }

    /**
     * Cache hook: null means a miss, and any non-null string is served as the full response body
     * by both app request paths. The base class never hits.
     */
    protected String getRequestCache(App app, String api, String v, Map<String, String> dataMap) {
        return null;
    }

    /**
     * Cache write hook, called only from the requestAsync success callback with the raw body; the
     * base class stores nothing.
     */
    protected void putRequestCache(App app, String api, String v, Map<String, String> dataMap, byte[] bytedata) {
    }
}

/*
 * Exposes the mini-app network actions on the network executor and turns the raw results of
 * NetworkRequestSender into bridge replies, flow logs and monitor alarms. The two request actions
 * both go through sendHttpRequest, which flattens the headers, records a start time and a text
 * summary of the request, and passes a callback that carries those values into handleHttpResponse.
 * That method replies to the JS side first, then writes a flow log, then reports a success or
 * failure alarm through trackSuccess or trackFailure. downloadFile writes a base64 payload
 * straight to the external cache and sends any other value to the sender's download. uploadFile
 * checks its arguments before handing off to the sender's upload.
 */
package com.alibaba.triver.open.api;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.jsapi.network.NetworkBridgeExtension;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.utils.CommonUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AliNetworkBridgeExtension extends NetworkBridgeExtension {
    private static final String TAG = "AliNetworkBridgeExtension";
    /**
     * Error code sent when a decoded base64 payload cannot be written to disk; the other failures
     * in this class reply with 11 or 12.
     */
    private static final int ERROR_WRITE_FAILED = 13;

    /**
     * Sends exactly one reply through callback, but only when page and its app are present; if
     * either is null the response is dropped and nothing is sent, logged or tracked.
     */
    private void handleHttpResponse(final String url, Object responseObj,
            final BridgeCallback callback, final String requestInfo, final long startTime, final Page page) {
        if (page != null && page.getApp() != null) {
            // Only a Map counts as a parsed response; anything else, null included, goes to the
            // PARSE_RESPONSE_FAILED branch below.
            if (responseObj instanceof Map) {
                Map response = (Map)responseObj;
                Object ok = response.get("ok");
                // Success needs ok to be exactly Boolean.TRUE, so a missing ok, a null, or the
                // string "true" is treated as a failure.
                if (!Boolean.TRUE.equals(ok)) {
                    // String.valueOf turns a missing key into the text "null", which is then what
                    // the failure alarm reports.
                    String status = String.valueOf(response.get("status"));
                    String statusText = String.valueOf(response.get("statusText"));
                    // The JS side always gets the generic code 12 here; the real HTTP status and
                    // status text go only to the alarm.
                    final BridgeResponse.Error error = new BridgeResponse.Error(12, "Error");
                    callback.sendBridgeResponse(error);
                    // The log text is the request summary followed by the elapsed time, so a
                    // failure after 250 ms logs "...____TimeCost=250____ErrorCode=12".
                    RVProxy.get(RVMonitor.class).flowLog(
                            "HTTP_REQUEST_FAILED",
                            requestInfo + "____" + "TimeCost=" + (System.currentTimeMillis() - startTime) + "____" + "ErrorCode=12",
                            "Api", page.getApp().getAppId(), null, null);
                    // Elapsed time is read again here, so the alarm can differ from the logged
                    // time by a millisecond or so.
                    trackFailure(url, page, System.currentTimeMillis() - startTime, status, statusText);
                } else {
                    final JSONObject responseInfo = new JSONObject();
                    Object dataObj = response.get("data");
                    Object data = null;
                    // JSON objects and arrays are sent back as JSON text, while strings and byte
                    // arrays pass through unchanged. Any other non-null value is sent as its
                    // toString(), and a null data field stays null.
                    if (dataObj instanceof JSONObject) {
                        data = ((JSONObject)dataObj).toJSONString();
                    } else if (dataObj instanceof JSONArray) {
                        data = ((JSONArray)dataObj).toJSONString();
                    } else if (dataObj instanceof String) {
                        data = dataObj;
                    } else if (dataObj instanceof byte[]) {
                        data = dataObj;
                    } else if (dataObj instanceof Object) {
                        data = dataObj.toString();
                    }
                    responseInfo.put("data", data);
                    // Headers and status are copied as they are, without conversion.
                    responseInfo.put("headers", response.get("headers"));
                    responseInfo.put("status", response.get("status"));
                    callback.sendJSONResponse(responseInfo);

                    RVProxy.get(RVMonitor.class).flowLog(
                            "HTTP_REQUEST_SUCCESS",
                            requestInfo + "____" + "TimeCost=" + (System.currentTimeMillis() - startTime) + "____" + "status=" +
                                    response.get("status"),
                            "Api", page.getApp().getAppId(), null, null);

                    trackSuccess(url, page, System.currentTimeMillis() - startTime);
                }
            } else {
                Map<String, String> error = new HashMap<>();
                error.put("status", "PARSE_RESPONSE_FAILED");
                // A response that is not a Map also replies with code 12; its alarm uses "12" as
                // the status and PARSE_RESPONSE_FAILED as the text.
                final BridgeResponse.Error bridgeError = new BridgeResponse.Error(12, "Error");
                callback.sendBridgeResponse(bridgeError);
                RVProxy.get(RVMonitor.class).flowLog(
                        "HTTP_REQUEST_FAILED",
                        requestInfo + "____" + "TimeCost=" + (System.currentTimeMillis() - startTime) + "____" + "ErrorCode=12"
                                + "____" + "ErrorMsg=PARSE_RESPONSE_FAILED",
                        "Api", page.getApp().getAppId(), null, null);
                trackFailure(url, page, System.currentTimeMillis() - startTime, "12", "PARSE_RESPONSE_FAILED");
            }
        }
    }

    /**
     * The alarm payload always carries timeCost and url. App id, versions and business types are
     * added only when page, app and AppModel are all present. templateId is added only when a
     * template config exists.
     */
    private void trackSuccess(String url, Page page, long timeCost) {
        JSONObject params = new JSONObject();
        params.put("timeCost", timeCost);
        params.put("url", url);
        if (page != null && page.getApp() != null && page.getApp().getData(AppModel.class) != null) {
            params.put("miniAppId", page.getApp().getAppId());
            params.put("deployVersion", page.getApp().getData(AppModel.class).getAppInfoModel().getVersion());
            params.put("developerVersion", page.getApp().getData(AppModel.class).getAppInfoModel().getDeveloperVersion());
            if (page.getApp().getData(AppModel.class).getAppInfoModel().getTemplateConfig() != null) {
                params.put("templateId", page.getApp().getData(AppModel.class).getAppInfoModel().getTemplateConfig().getTemplateId());
            }
            if (page.getApp().getData(AppModel.class).getExtendInfos() != null) {
                // getInteger yields null for a missing key, so String.valueOf makes bizType or
                // subBizType the text "null".
                params.put("bizType", String.valueOf(page.getApp().getData(AppModel.class).getExtendInfos().getInteger("bizType")));
                params.put("subBizType", String.valueOf(page.getApp().getData(AppModel.class).getExtendInfos().getInteger("subBizType")));
            }
        }
        // The payload goes out as a JSON string with the success flag set and no error code or
        // message.
        RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(true, "Triver", "http", null, null, params.toString());
    }

    /**
     * Builds the same payload as trackSuccess, but reports it as a failure and passes status and
     * statusText as the error code and message.
     */
    private void trackFailure(String url, Page page, long timeCost, String status, String statusText) {
        JSONObject params = new JSONObject();
        params.put("timeCost", timeCost);
        params.put("url", url);
        if (page != null && page.getApp() != null && page.getApp().getData(AppModel.class) != null) {
            params.put("miniAppId", page.getApp().getAppId());
            params.put("deployVersion", page.getApp().getData(AppModel.class).getAppInfoModel().getVersion());
            params.put("developerVersion", page.getApp().getData(AppModel.class).getAppInfoModel().getDeveloperVersion());
            if (page.getApp().getData(AppModel.class).getAppInfoModel().getTemplateConfig() != null) {
                params.put("templateId", page.getApp().getData(AppModel.class).getAppInfoModel().getTemplateConfig().getTemplateId());
            }
            if (page.getApp().getData(AppModel.class).getExtendInfos() != null) {
                params.put("bizType", String.valueOf(page.getApp().getData(AppModel.class).getExtendInfos().getInteger("bizType")));
                params.put("subBizType", String.valueOf(page.getApp().getData(AppModel.class).getExtendInfos().getInteger("subBizType")));
            }
        }
        RVProxy.get(ITriverAppMonitorProxy.class).trackAlarm(false, "Triver", "http", status, statusText, params.toString());
    }

    // 在网络线程池中执行httpRequest
    @ActionFilter
    @ThreadType(ExecutorType.NETWORK)
    public void httpRequest(@BindingNode(App.class) App app,
            @BindingNode(Page.class) final Page page,
            @BindingParam(name = {"url"}) String url,
            @BindingParam(name = {"headers"}) Object headers,
            @BindingParam(name = {"method"}) String method,
            @BindingParam(name = {"data"}) String data,
            @BindingParam(name = {"timeout"}) float timeout,
            @BindingParam(name = {"dataType"}) String dataType,
            @BindingParam("__appxDomain") String appxDomain,
            @BindingCallback final BridgeCallback callback) {
        // httpRequest and request take the same parameters and both delegate unchanged, so either
        // action name gives the same behaviour.
        sendHttpRequest(app, page, appxDomain, url, headers, method, data, timeout, dataType, callback);
    }

    // 在网络线程池中执行request
    @ActionFilter
    @ThreadType(ExecutorType.NETWORK)
    public void request(@BindingNode(App.class) App app,
            @BindingNode(Page.class) final Page page,
            @BindingParam(name = {"url"}) String url,
            @BindingParam(name = {"headers"}) Object headers,
            @BindingParam(name = {"method"}) String method,
            @BindingParam(name = {"data"}) String data,
            @BindingParam(name = {"timeout"}) float timeout,
            @BindingParam(name = {"dataType"}) String dataType,
            @BindingParam("__appxDomain") String appxDomain,
            @BindingCallback final BridgeCallback callback) {
        sendHttpRequest(app, page, appxDomain, url, headers, method, data, timeout, dataType, callback);
    }

    /**
     * Sends one request and returns without waiting; the reply is produced later by the callback
     * passed to NetworkRequestSender.
     */
    private void sendHttpRequest(App app,
            final Page page,
            String appxDomain,
            final String url,
            Object headers,
            String method,
            String data,
            float timeout,
            String dataType,
            final BridgeCallback callback) {
        // Built once before sending and captured by the callback, so every flow log for this
        // request starts with the same parameters.
        final String requestInfo =
                " url = [" + url + "]" + ", headers = [" + headers + "]" + ", method = [" + method + "]" + ", data = [" + data + "]" + ", timeout = ["
                        + timeout + "]" + ", dataType = [" + dataType + "]";

        // Wall-clock start time taken before dispatch, so the reported time cost covers queueing
        // and network time as well as response handling.
        final long startTime = System.currentTimeMillis();
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("sendHttp", "start sendHttp, url = " + url);

        // Headers given as a JSONObject are used directly. A JSONArray of objects is merged into
        // one object, where a later key overwrites an earlier one: [{"a":"1"},{"a":"2","b":"3"}]
        // becomes {"a":"2","b":"3"}. Any other type sends no headers.
        JSONObject headersJSONObject = null;
        if (headers instanceof JSONObject) {
            headersJSONObject = (JSONObject)headers;
        } else if (headers instanceof JSONArray) {
            headersJSONObject = new JSONObject();
            for (int i = 0; i < ((JSONArray)headers).size(); i++) {
                // getJSONObject(i) expects every array element to be an object.
                for (Map.Entry<String, Object> entry : ((JSONArray)headers).getJSONObject(i).entrySet()) {
                    headersJSONObject.put(entry.getKey(), entry.getValue());
                }
            }
        }

        NetworkRequestSender.send(app.getAppId(), appxDomain, url, headersJSONObject, method, data, timeout, dataType,
                new NetworkRequestSender.ResponseCallback() {
                    @Override
                    public void onResponse(Object responseObj) {
                        // The JS reply is sent before the end-of-stage performance log, so that
                        // log marks the point after the reply was sent.
                        AliNetworkBridgeExtension.this.handleHttpResponse(url, responseObj, callback, requestInfo, startTime, page);
                        // Trigger performance event 'End sendHttp' when http request is done
                        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("sendHttp", "End sendHttp, url = " + url);
                    }
                });
    }

    /**
     * The url parameter carries either a base64 payload, which is written to a local file, or an
     * address, which is downloaded.
     */
    @ActionFilter
    @ThreadType(ExecutorType.NETWORK)
    public void downloadFile(
            @BindingApiContext(required = true) ApiContext apiContext,
            @BindingNode(App.class) App app,
            @BindingParam(name = {"url"}) String url,
            @BindingCallback BridgeCallback callback
    ) {
        Activity activity = apiContext.getActivity();

        // An empty url or a missing activity is rejected with code 12 before any decoding or I/O.
        if (TextUtils.isEmpty(url)) {
            callback.sendBridgeResponse(new BridgeResponse.Error(12, "Url null"));
            return;
        } else if (activity == null) {
            callback.sendBridgeResponse(new BridgeResponse.Error(12, "Context empty"));
            return;
        }

        byte[] bytes = null;
        // A decode failure is ignored on purpose: bytes stays null and the value is then treated
        // as an address.
        try {
            if (CommonUtils.checkIsBase64(url)) {
                bytes = Base64.decode(url, Base64.DEFAULT);
            }
        } catch (Throwable t) {

        }
        if (bytes != null) {
            // base64
            String targetPath =
                    activity.getApplicationContext().getExternalCacheDir().getAbsolutePath() + File.separator + "ariver" + File.separator
                            + app.getAppId();
            File dirFile = new File(targetPath);
            if (!dirFile.exists()) {
                // If the directory still does not exist, createNewFile below throws and the catch
                // replies with the write-failure code.
                dirFile.mkdirs();
            }
            // The file is given a random unique name. An existing file with
            // that name is deleted and replaced.
            File newFile = new File(dirFile, UUID.randomUUID().toString());
            if (newFile.exists()) {
                newFile.delete();
            }
            try {
                newFile.createNewFile();
                // The stream is flushed and closed before the reply, so the file is complete by
                // the time JS receives its path.
                FileOutputStream fos = new FileOutputStream(newFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);

                bos.write(bytes);
                bos.flush();
                bos.close();

                JSONObject response = new JSONObject();
                // The absolute path is converted by FileUtils.filePathToApUrl, and JS receives
                // that converted form as apFilePath.
                response.put("apFilePath", FileUtils.filePathToApUrl(newFile.getPath(), ""));
                callback.sendJSONResponse(response);
            } catch (Exception e) {
                RVLogger.e("downloadFile writeString2LocalFile", e);
                callback.sendBridgeResponse(new BridgeResponse.Error(ERROR_WRITE_FAILED, "write fail"));
            }
        } else {
            // url
            NetworkRequestSender.download(activity, url, callback, app.getAppId());
        }
    }

    /**
     * Validates the upload arguments and resolves the file path; the transfer itself is done by
     * NetworkRequestSender.upload.
     */
    @ActionFilter
    @ThreadType(ExecutorType.NETWORK)
    public void uploadFile(
            @BindingApiContext(required = true) ApiContext apiContext,
            @BindingNode(App.class) App app,
            @BindingParam(name = {"url"}) String url,
            @BindingParam(name = {"filePath"}) String filePath,
            @BindingParam(name = {"localId"}) String localId,
            @BindingParam(name = {"name"}) String name,
            @BindingParam(name = {"type"}) String type,
            @BindingParam(name = {"header"}) JSONObject header,
            @BindingParam(name = {"formData"}) JSONObject formData,
            @BindingCallback BridgeCallback callback
    ) {
        // localId is used only when filePath is empty.
        if (TextUtils.isEmpty(filePath)) {
            filePath = localId;
        }

        if (TextUtils.isEmpty(filePath)) {
            // Code 11 is used only when neither filePath nor localId is given; the other argument
            // errors below use 12.
            callback.sendBridgeResponse(new BridgeResponse.Error(11, "filePath null"));
            RVLogger.e("UploadFile filePath null");
            return;
        }
        String filePathInner = FileUtils.apUrlToFilePath(filePath);
        // The resolved path must have a dot with text after it: "a.jpg" splits into 2 parts and
        // passes, while "abc" and "abc." split into 1 part and are rejected. type and url must
        // also be non-empty.
        if (TextUtils.isEmpty(filePathInner) || filePathInner.split("\\.").length < 2 || TextUtils.isEmpty(type) || TextUtils.isEmpty(url)) {
            callback.sendBridgeResponse(new BridgeResponse.Error(12, "arguments error"));
            RVLogger.e("UploadFile arguments error");
            return;
        }
        Context context = app.getAppContext().getContext();
        // Upload needs an Activity, so an app whose context is not one gets code 12 instead.
        if (context instanceof Activity) {
            NetworkRequestSender.upload((Activity)context, callback, formData, filePathInner, name, type, url, header);
        } else {
            callback.sendBridgeResponse(new BridgeResponse.Error(12, "App context not Activity"));
            RVLogger.e("UploadFile App context not Activity");
        }
    }

}

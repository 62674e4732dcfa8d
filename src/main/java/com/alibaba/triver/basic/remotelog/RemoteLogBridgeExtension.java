/*
 * Bridges JavaScript log calls into the remote log. remoteLog forwards the whole request as one
 * message, sends custom H5 errors to a separate event and marks the launch monitor. traceLog logs
 * a single message under a stage the caller chooses. Both run on the IO executor and take the App
 * from the bound Page when there is one. Each catches any failure, writes it to the local logger
 * and still answers success.
 */
package com.alibaba.triver.basic.remotelog;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.trace.TriverRemoteLog;

public class RemoteLogBridgeExtension implements BridgeExtension {
    private static final String LOG_TAG = "AriverAPI:RemoteLogBridgeExtension";

    /**
     * Builds a content object whose message is the request serialised to JSON, so the remote log
     * receives every field the page sent. The event name is then chosen from the type and seedId
     * fields.
     */
    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public BridgeResponse remoteLog(@BindingNode(Page.class) Page page, @BindingRequest JSONObject params) {
        try {
            JSONObject content = new JSONObject();
            String info = "";
            if (params != null) {
                info = params.toJSONString();
                content.put("message", info);
            }
            App app = null;
            if (page != null) {
                app = page.getApp();
            }
            // The flow log copy is written only when CommonUtils.isApkDebug() is true and both the
            // request and the App are known.
            if (params != null && app != null && CommonUtils.isApkDebug()) {
                RVMonitor monitor = RVProxy.get(RVMonitor.class);
                monitor.flowLog("REMOTE_LOG", info, "REMOTE_LOG", app.getAppId(), null, null);
            }
            // Both fields must match exactly. {type:'error', seedId:'H5_CUSTOM_ERROR'} goes to
            // WORKER_JS_ERROR, while {type:'error', seedId:'other'} falls through to
            // REMOTE_APPX_LOG.
            boolean isErrorModel = TextUtils.equals(params.getString("type"), "error") &&
                    TextUtils.equals(params.getString("seedId"), "H5_CUSTOM_ERROR");
            if (isErrorModel) {
                LaunchMonitorData monitorData = LaunchMonitorUtils.getSubMonitorData(app);
                // The containsKey guard records the jsError point once per monitor data, so
                // repeated errors in the same launch do not add it again.
                if (monitorData != null && !monitorData.containsKey("jsError")) {
                    monitorData.addPoint("jsError");
                }
                TriverRemoteLog.logEventWithAppAndPage("Triver/Runtime/JSFramework", "WORKER_JS_ERROR",
                        TRiverUtils.getSessionId(app), app, page, content);
            } else {
                TriverRemoteLog.logEventWithAppAndPage("Triver/Runtime/JSFramework", "REMOTE_APPX_LOG",
                        TRiverUtils.getSessionId(app), app, page, content);
            }
        } catch (Throwable e) {
            // Any exception, including one thrown by the logging calls, is logged here, and the
            // page still gets success.
            RVLogger.e(LOG_TAG, e);
        }
        return BridgeResponse.SUCCESS;
    }

    /**
     * stage defaults to JS_LOG when the page leaves it out, and the message is stored under the
     * message key as given.
     */
    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public BridgeResponse traceLog(@BindingNode(Page.class) Page page, @BindingParam(value = "stage",
            stringDefault = "JS_LOG") String stage, @BindingParam("message") String message) {
        try {
            App app = null;
            if (page != null) {
                app = page.getApp();
            }
            JSONObject content = new JSONObject();
            content.put("message", message);
            TriverRemoteLog.logEventWithAppAndPage("Triver/Runtime/JSLog", stage, TRiverUtils.getSessionId(app), app, page, content);
        } catch (Throwable e) {
            RVLogger.e(LOG_TAG, e);
        }
        return BridgeResponse.SUCCESS;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }
}

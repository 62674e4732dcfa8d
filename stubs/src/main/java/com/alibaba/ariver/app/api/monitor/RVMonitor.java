/*
 * Declares the container's reporting calls for performance stages, counted events, page errors,
 * flow logs, behaviors, performance logs and error logs.
 */
package com.alibaba.ariver.app.api.monitor;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.Map;

// Stand-in for the mini-app kernel's RVMonitor: where the container reports performance, events and errors.
public interface RVMonitor extends Proxiable {
    void performance(String type, Map<String, Object> commonDatas, Map<String, Object> extDatas,
                     Map<String, Long> stages, Map<String, Object> events);

    void event(String type, String name, int count, Map<String, String> params);

    void error(Page page, String errorCode, String errorTag, String versionTag,
               Map<String, String> args, Map<String, String> extra);

    void flowLog(String eventId, String info, String stage, String appId, String pageId, Map<String, Object> ext);

    void behavior(Page page, String type, Map<String, Object> args, Map<String, Object> extParams, BridgeCallback bridgeCallback);

    void performanceLog(String type, String executionId, String execType, String traceId, Map<String, String> stageMap);

    void errorLog(String errorCode, String errorMsg, String subType, String appId, String pageId, Map<String, Object> ext);
}

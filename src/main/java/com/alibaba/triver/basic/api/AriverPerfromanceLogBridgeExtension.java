/*
 * Exposes a performanceLog bridge call that forwards a stage name and message from script to the
 * performance tracker obtained through RVProxy.
 */
package com.alibaba.triver.basic.api;

import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;

/**
 * <pre>
 * 功能说明：提供API
 *   - performanceLog 性能打点日志的API
 * </pre>
 */
public class AriverPerfromanceLogBridgeExtension implements BridgeExtension {

    @ActionFilter
    public void performanceLog(@BindingParam(name = "stage") String stage, @BindingParam(name = "msg") String msg) {
        // The stage is prefixed before logging; for example the stage render is logged as
        // js_render with msg unchanged.
        final String eventName = "js_" + stage;
        RVProxy.get(IPerformanceAndErrorTracker.class)
            .sendPerfStageLog(eventName, msg);
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        // No Permission object is returned for these calls.
        return null;
    }
}

/*
 * Lets a page subscribe to system memory pressure. startMonitorMemoryWarning registers one
 * ComponentCallbacks2 on the application context, which forwards low and critical trim levels to
 * the caller's bridge callback as {"level": n}. stopMonitorMemoryWarning or onFinalized
 * unregisters it and clears the field. The single field memoryWarningCallbacks is the shared
 * state: while it is non-null, further start calls do nothing. Only the first caller's callback
 * therefore receives events until monitoring is stopped and started again.
 */
package com.alibaba.triver.basic.api;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

public class MemoryWarningBridgeExtension implements BridgeExtension {

    /**
     * Null means nothing is registered; non-null marks a live registration that must be
     * unregistered before it is dropped.
     */
    private ComponentCallbacks2 memoryWarningCallbacks = null;


    @ActionFilter
    public void startMonitorMemoryWarning(@BindingCallback BridgeCallback callback, @BindingApiContext ApiContext apiContext) {
        // A missing callback or context returns silently with no response to the page.
        if (callback == null || apiContext == null) {
            return;
        }
        try {
            final Context context = apiContext.getAppContext().getApplicationContext();
            // A second start while already registered keeps the first listener, so the new
            // callback never receives anything.
            if (memoryWarningCallbacks == null) {
                memoryWarningCallbacks = new ComponentCallbacks2() {
                    @Override
                    public void onTrimMemory(int level) {
                        // Only TRIM_MEMORY_RUNNING_LOW and TRIM_MEMORY_RUNNING_CRITICAL reach the
                        // page; any other trim level, such as a background level, is ignored.
                        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
                            JSONObject result = new JSONObject();
                            result.put("level", level);
                            callback.sendJSONResponse(result);
                        }
                    }
                    @Override
                    public void onConfigurationChanged(Configuration configuration) {
                    }
                    @Override
                    public void onLowMemory() {
                    }
                };
                // Registering on the application context rather than a page keeps the listener
                // alive until it is explicitly unregistered.
                context.registerComponentCallbacks(memoryWarningCallbacks);
            }
        } catch (Exception e) {
            // Failures are only logged; the caller gets no error response.
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    @ActionFilter
    public void stopMonitorMemoryWarning(@BindingApiContext ApiContext apiContext) {
        if (apiContext == null) {
            return;
        }
        try {
            // Stopping when nothing is registered is a no-op.
            if (memoryWarningCallbacks != null) {
                final Context context = apiContext.getAppContext().getApplicationContext();
                context.unregisterComponentCallbacks(memoryWarningCallbacks);
                // Clearing the field lets a later start call register a fresh listener.
                memoryWarningCallbacks = null;
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {
        if (memoryWarningCallbacks != null) {
            // No ApiContext is available here, so the application context comes from the
            // environment service instead.
            RVEnvironmentService service = RVProxy.get(RVEnvironmentService.class);
            Context context = service.getApplicationContext();
            if (context != null) {
                context.unregisterComponentCallbacks(memoryWarningCallbacks);
            }
            // The field is cleared even when no context was found to unregister from.
            memoryWarningCallbacks = null;
        }
    }

    @Override
    public Permission permit() {
        return null;
    }
}

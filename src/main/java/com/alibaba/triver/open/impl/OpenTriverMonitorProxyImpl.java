/*
 * Sends a custom analytics hit through the UT default tracker for the monitor proxy. The event id
 * arrives as a string and is parsed first. Only id 19999 must pass the IMonitorProxy sampling
 * check; other ids are sent unsampled. The args are copied into a fresh string map before the hit
 * is built, so the caller's map is left as it was.
 */
package com.alibaba.triver.open.impl;

import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.inside.impl.TriverMonitorProxyImpl;
import com.alibaba.triver.open.proxy.IMonitorProxy;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 小程序性能&错误监控
 */

public class OpenTriverMonitorProxyImpl extends TriverMonitorProxyImpl {
    @Override
    public boolean customAdvance(String s, String page, String aggregationType, String resourceType, String arg3, Map<String, String> args, Map<String, Object> simpleArgs) {
        int eventId;
        try {
            // A non-numeric id such as "abc" is logged, and the call returns false without sending
            // anything.
            eventId = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            RVLogger.w(Log.getStackTraceString(e));
            return false;
        }
        if (eventId == 19999 && !RVProxy.get(IMonitorProxy.class).hitSampling(page, aggregationType, resourceType, arg3)) {
            return false;
        }
        Map<String, String> stringArgs = new HashMap<>();
        if (args != null) {
            for (Map.Entry<String, String> stringStringEntry : args.entrySet()) {
                // String.valueOf turns a null value into the text "null", so such entries are
                // still sent.
                stringArgs.put(stringStringEntry.getKey(), String.valueOf(stringStringEntry.getValue()));
            }
        }
        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(page, eventId, aggregationType, resourceType, arg3, stringArgs);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        return true;
    }
}

/*
 * Sends the container's alarm and counter reports to the Baichuan user tracker, with module and
 * args folded into one map.
 */
package com.alibaba.alibctriver;

import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.triver.inside.impl.TriverAppMonitorProxyImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The container's monitor, with alarms and counters sent to the Baichuan user tracker instead of the app monitor.
 */
public class AlibcMonitorProxyImpl extends TriverAppMonitorProxyImpl {

    @Override
    public void trackAlarm(boolean success, String module, String monitorPoint, String errorCode, String errorMsg, String args) {
        // The tracker call has no module parameter, so module reaches it only inside the map.
        AlibcUserTracker.getInstance().trackAlarm(success, monitorPoint, errorCode, errorMsg, toArgs(module, args));
    }

    @Override
    public void trackCounter(String module, String monitorPoint, int count, String args) {
        AlibcUserTracker.getInstance().trackCounter(monitorPoint, count, toArgs(module, args));
    }

    private static Map<String, String> toArgs(String module, String args) {
        // Example: module "app" with args "x" gives {module: "app", args: "x"}; a null value is
        // stored as null under its key.
        Map<String, String> map = new HashMap<String, String>();
        map.put("module", module);
        map.put("args", args);
        return map;
    }
}

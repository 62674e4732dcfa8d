package com.alibaba.ariver.mtop.monitor;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the kernel's monitor proxy (alarms, stats and counters), implemented by the project's monitor proxies.
public interface TRVMonitor extends Proxiable {
    void trackAlarm(boolean success, String module, String monitorPoint, String errorCode, String errorMsg, String args);

    void trackStat(String module, String monitorPoint, JSONObject dimensions, JSONObject measures);

    void trackCounter(String module, String monitorPoint, int count, String args);
}

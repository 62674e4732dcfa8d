/*
 * Proxiable reporting contract that sends performance data as stage and params strings or as one
 * JSON string, sends stage logs, and sends errors packed in an ErrReportBean along with a Context.
 */
package com.alibaba.triver.kit.api.monitor;

import android.content.Context;

import com.alibaba.ariver.kernel.common.Proxiable;

public interface IPerformanceAndErrorTracker extends Proxiable {
    void sendPerf(String stage, String params);
    void sendErr(Context context, ErrReportBean errReportBean);
    void sendPerfStageLog(String stage, String params);
    void sendPerfV2(String jsonStr);
}

/*
 * Reports mini-app errors and performance data as UT custom hits. sendErr and sendPerf both first
 * ask IMonitorProxy.hitSampling whether to report. They then build a UTOriginalCustomHitBuilder
 * with event id 19999, on page Page_TRVError or Page_TRVPerf, and send it through the default
 * tracker. sendPerfStageLog writes only to the performance log and sends no hit.
 */
package com.alibaba.triver.open.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.monitor.ErrReportBean;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.open.proxy.IMonitorProxy;
import com.ut.mini.UTAnalytics;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * @Description: 小程序性能&错误监控
 */

public class PerformanceAndErrorSender implements IPerformanceAndErrorTracker {
    private static final String sdkTag = "TRiver";
    private static final String sdkVersion = "TRiver_______TRiver";
    private static final int protocolVersion = 2;
    private final Integer performanceCode = 61004;
    private final String performanceTopic = "RV_PERFORMANCE";
    private final String defaultSource = null;
    private boolean enabled = true;

    @Override
    public void sendErr(Context context, ErrReportBean bean) {
        // Sampling is keyed by Page_TRVError plus the bean's arg1 to arg3, which also become the
        // hit's args. Any exception, including one from a null bean, is caught and logged, so
        // nothing propagates to the caller.
        try {
            if (!RVProxy.get(IMonitorProxy.class).hitSampling("Page_TRVError", bean.arg1, bean.arg2, bean.arg3)) {
                return;
            }
            RVLogger.d(RVLogger.makeLogTag("TRMonitor"), "error: [type]" + bean.errorType + ", [aggregationType]" + bean.aggregationType + ", [msg]" + bean.errorDetail);
            if (bean.args == null) {
                // The bean's own args map is filled in place and sent, so the caller sees the
                // added keys afterwards. A null map is replaced first so the puts below can run.
                bean.args = new HashMap<>();
            }
            // These fixed keys overwrite any caller values with the same names. A missing
            // throwable or thread is stored as a null value rather than skipped.
            bean.args.put("errorType", bean.errorType);
            bean.args.put("aggregationType", bean.aggregationType);
            bean.args.put("exceptionCode", bean.errorAggregationCode);
            bean.args.put("exceptionId", bean.errorId);
            bean.args.put("exceptionDetail", bean.errorDetail);
            bean.args.put("throwable", bean.throwable == null ? null : bean.throwable.getLocalizedMessage());
            bean.args.put("thread", bean.thread == null ? null : bean.thread.getName());
            bean.args.put("exceptionVersion", bean.version);

            UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder("Page_TRVError", 19999, bean.arg1, bean.arg2, bean.arg3, bean.args);
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    @Override
    public void sendPerfStageLog(String topic, String content) {
        RVLogger.printPerformanceLog(topic, content);
    }

    @Override
    public void sendPerfV2(String s) {
    }

    @Override
    public void sendPerf(String topic, String content) {
        // Sampling here uses only the page name, with null for all three args. The content must be
        // a JSON object string; each top-level key becomes a hit arg holding its value as a
        // string, so {"fcp":120} adds fcp=120. Unlike in sendErr, parse errors are not caught
        // here.
        if (!RVProxy.get(IMonitorProxy.class).hitSampling("Page_TRVPerf", null, null, null)) {
            return;
        }
        RVLogger.d(RVLogger.makeLogTag("TRMonitor"), "performance: [topic]" + topic + ", [content]" + content);
        Map<String, String> stringArgs = new HashMap<>();
        // topic is put before the content keys, so a content key named topic replaces it.
        stringArgs.put("topic", topic);
        if (!TextUtils.isEmpty(content)) {
            JSONObject contentObject = JSONObject.parseObject(content);
            for (String key : (Set<String>) contentObject.keySet()) {
                stringArgs.put(key, contentObject.getString(key));
            }
        }
        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder("Page_TRVPerf", 19999, null, null, null, stringArgs);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }
}

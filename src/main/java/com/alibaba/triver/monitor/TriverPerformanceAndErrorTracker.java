/*
 * Reports errors and performance data. sendErr maps an ErrReportBean onto a BizErrorModule for
 * BizErrorReporter. sendPerf sends through SendService on the TaskExecutor pool with up to two
 * attempts, stores a failed message in the file store, and resends stored entries after the next
 * success. Each send method also forwards its text by reflection to an optional receiver built in
 * the static block; sendPerfStageLog does so only when OPEN_PERFORMANCE_LOG is set. pendingFlush
 * starts true, so the first successful send also flushes entries saved before this instance
 * existed.
 */
package com.alibaba.triver.monitor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.ha.bizerrorreporter.BizErrorReporter;
import com.alibaba.ha.bizerrorreporter.module.AggregationType;
import com.alibaba.ha.bizerrorreporter.module.BizErrorModule;
import com.alibaba.motu.tbrest.SendService;
import com.alibaba.triver.kit.api.monitor.ErrReportBean;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TriverPerformanceAndErrorTracker implements IPerformanceAndErrorTracker {
    private static final String TAG = "TRMonitor";
    /**
     * Joins topic and message into one stored line. Messages must not contain newlines, since the
     * store is line based. flushPending keeps only the text between the first and second
     * separator.
     */
    private static final String SEPARATOR = "TRiver_______TRiver";
    /**
     * This counts attempts, not retries. The loop sends at i = 0 and i = 1, then 2 < 2 ends it, so
     * there are at most two calls.
     */
    private static final int MAX_RETRY_COUNT = 2;

    private static final String STATISTICS_TOPIC = "triver_performance_statistics";

    private static final String PERFORMANCE_LOG_TOPIC = "triver_performance_log";

    private static final String STATISTICS_V2_TOPIC = "triver_performance_statistics_v2";

    /**
     * Global switch that sendPerfStageLog reads for the extra logcat line and the receiver
     * forwarding.
     */
    public static boolean OPEN_PERFORMANCE_LOG = false;

    private final Integer bizCode =61004;
    private final String SCENE = "RV_PERFORMANCE";

    private final String appKey = null;
    private boolean pendingFlush = true;
    private PerformanceLogStore store;

    static{
        try {
            // Loading is optional. If the class or its Context constructor is absent, or
            // construction fails, receivePerformance stays null and invokeReceiver does nothing.
            Class aboat = Class.forName("com.taobao.aboat.ReceivePerformance");
            receivePerformance = aboat.getDeclaredConstructor(Context.class).newInstance(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
        }catch (Throwable throwable){
        }
    }

    /**
     * The field is declared without an initializer. An initializer such as = null would run after
     * the static block above and erase the instance it built.
     */
    private static Object receivePerformance;

    public TriverPerformanceAndErrorTracker() {
        store = new FilePerformanceLogStore();
    }

    @Override
    public void sendErr(Context context, ErrReportBean errReportBean) {
        try {
            RVLogger.d(RVLogger.makeLogTag(TAG), "error: [type]" + errReportBean.errorType + ", [aggregationType]" + errReportBean.aggregationType + ", [msg]" + errReportBean.errorDetail);
            BizErrorModule bizErrorModule = new BizErrorModule();
            bizErrorModule.businessType = errReportBean.errorType;
            // valueOf throws for a name that matches no AggregationType constant. The catch below
            // then logs it and nothing is sent.
            bizErrorModule.aggregationType = AggregationType.valueOf(errReportBean.aggregationType);
            bizErrorModule.exceptionCode = errReportBean.errorAggregationCode;
            bizErrorModule.exceptionId = errReportBean.errorId;
            bizErrorModule.exceptionDetail = errReportBean.errorDetail;
            bizErrorModule.throwable = errReportBean.throwable;
            bizErrorModule.thread = errReportBean.thread;
            bizErrorModule.exceptionVersion = errReportBean.version;
            bizErrorModule.exceptionArg1 = errReportBean.arg1;
            bizErrorModule.exceptionArg2 = errReportBean.arg2;
            bizErrorModule.exceptionArg3 = errReportBean.arg3;
            if (errReportBean.args != null) {
                // The arguments are copied into a new Map<String, Object> for exceptionArgs.
                Map<String, Object> args = new HashMap<String, Object>();
                for (Map.Entry<String, String> entry : errReportBean.args.entrySet()) {
                    args.put(entry.getKey(), entry.getValue());
                }
                bizErrorModule.exceptionArgs = args;
            }
            BizErrorReporter.getInstance().send(context, bizErrorModule);
            invokeReceiver(STATISTICS_TOPIC, JSON.toJSONString(bizErrorModule));
        } catch (Exception exception) {
            RVLogger.w(Log.getStackTraceString(exception));
        }
    }

    @Override
    public void sendPerfStageLog(String stage, String trace) {
        RVLogger.printPerformanceLog(stage, trace);

        if(OPEN_PERFORMANCE_LOG){
            Log.e("AriverPerformance","[Thread:" + Thread.currentThread().getName() + "] [Stage:" + stage + "] [Info:" + trace + "] [TimeStamp:" + System.currentTimeMillis() + "]");

            invokeReceiver(PERFORMANCE_LOG_TOPIC,"[Thread:" + Thread.currentThread().getName() + "] [Stage:" + stage + "] [Info:" + trace + "] [TimeStamp:" + System.currentTimeMillis() + "]");
        }
    }

    @Override
    public void sendPerfV2(String message){
        // V2 messages go only to the receiver; they are never sent to SendService or stored.
        invokeReceiver(STATISTICS_V2_TOPIC, message);
    }

    @Override
    public void sendPerf(final String topic, final String message) {
        RVLogger.d(RVLogger.makeLogTag(TAG), "performance: [topic]" + topic + ", [content]" + message);

        // The receiver always gets STATISTICS_TOPIC. The caller's topic is used only for
        // SendService and the store.
        invokeReceiver(STATISTICS_TOPIC, message);

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean success = false;
                    int i = 0;
                    // retry until sent or the retry count is used up
                    while (i++ < MAX_RETRY_COUNT && !(success = sendToService(topic, message))) {
                    }
                    // After two failed attempts the entry is saved and a flush is requested for
                    // the next successful send.
                    if (!success) {
                        saveToStore(topic, message);
                        pendingFlush = true;
                    }
                    // Example: send A fails twice and is stored. Send B later succeeds, finds
                    // pendingFlush set, resends A, clears the file and resets the flag.
                    if (success && pendingFlush) {
                        flushPending();
                        pendingFlush = false;
                    }
                } catch (Throwable ignore) {
                }
            }
        });
    }

    private boolean sendToService(String topic, String message) {
        SendService sendService = SendService.getInstance();
        return sendService.sendRequest(appKey, System.currentTimeMillis(), null,
                bizCode, SCENE, message, topic, null);
    }

    private void flushPending() {
        List<String> pendingLogs = store.readAll();
        if (pendingLogs != null) {
            for (String pendingLog : pendingLogs) {
                if (pendingLog != null) {
                    // The separator holds only letters and underscores, so split matches it
                    // literally. A line without it, or with an empty message, has fewer than two
                    // parts and is skipped.
                    String[] item = pendingLog.split(SEPARATOR);
                    if (item.length >= 2) {
                        String topic = item[0];
                        String message = item[1];
                        sendToService(topic, message);
                    }
                }
            }
        }
        // The file is cleared even when resends fail, so each stored entry gets just one attempt.
        store.clear();
    }

    private void saveToStore(String topic, String message) {
        StringBuilder toSave = new StringBuilder();
        toSave.append(topic).append(SEPARATOR).append(message);
        store.append2(toSave.toString());
    }


    private void invokeReceiver(String topic, String message) {
        try {
            if (TextUtils.isEmpty(message)) {
                return;
            }

            if (receivePerformance != null) {
                // getDeclaredMethod looks only at the receiver's own class. If the method is
                // missing, it throws and the catch logs it.
                Method m = receivePerformance.getClass().getDeclaredMethod("onReceiveWindmillPerformanceLog", String.class, String.class);
                if (m != null) {
                    m.invoke(receivePerformance, topic, message);
                }
            }
        } catch (Throwable e) {
            RVLogger.e(RVLogger.makeLogTag(TAG), e);
            RVLogger.w(Log.getStackTraceString(e));
        }
    }
}

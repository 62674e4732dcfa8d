package com.alibaba.baichuan.trade.common.ut;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.Map;

// Stand-in for Baichuan's user tracker (analytics): events go to the log; no point is sampled.
public class AlibcUserTracker {
    private static final AlibcUserTracker INSTANCE = new AlibcUserTracker();

    public static AlibcUserTracker getInstance() {
        return INSTANCE;
    }

    public void trackAlarm(boolean success, String point, String errorCode, String errorMsg, Map<String, ?> args) {
        RVLogger.d("AlibcUserTracker", "alarm " + point + " " + success + " " + errorCode + " " + errorMsg + " " + args);
    }

    public void trackCounter(String point, int value, Map<String, ?> args) {
        RVLogger.d("AlibcUserTracker", "counter " + point + " " + value + " " + args);
    }

    public boolean keyPointHit() {
        return false;
    }

    public boolean normalPointHit() {
        return false;
    }
}

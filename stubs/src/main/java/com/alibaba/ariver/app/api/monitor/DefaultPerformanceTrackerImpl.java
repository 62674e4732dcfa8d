package com.alibaba.ariver.app.api.monitor;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.List;
import java.util.Map;

// Stand-in for the mini-app kernel's default performance tracker: writes each stage and value it is given for an
// app's page to the log (tag AriverApp:Performance), as the kernel's tracker reports them.
public class DefaultPerformanceTrackerImpl implements RVPerformanceTracker {
    private static final String TAG = "AriverApp:Performance";

    private static void log(App app, String url, String what) {
        RVLogger.d(TAG, (app != null ? app.getAppId() : null) + " " + url + " " + what);
    }

    @Override
    public void setPerformanceStageReentrantWhiteList(List<String> stages) {
    }

    @Override
    public void addData2Performance(App app, String url, String key, String value) {
        log(app, url, key + "=" + value);
    }

    @Override
    public void addDatas2Performance(App app, String url, String key, Map<String, String> data) {
        log(app, url, key + "=" + data);
    }

    @Override
    public void track(App app, String url, String stage) {
        log(app, url, "stage " + stage);
    }

    @Override
    public void track(App app, String url, String stage, long timeMs) {
        log(app, url, "stage " + stage + " at " + timeMs);
    }

    @Override
    public void addEvent2Performance(App app, String url, String key, Map<String, String> data) {
        log(app, url, "event " + key + "=" + data);
    }
}

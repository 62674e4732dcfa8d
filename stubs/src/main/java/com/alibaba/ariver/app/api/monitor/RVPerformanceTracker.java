package com.alibaba.ariver.app.api.monitor;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;

import java.util.List;
import java.util.Map;

// Stand-in for the mini-app kernel's RVPerformanceTracker: records the stages and data of an app's page loads.
@DefaultImpl("com.alibaba.ariver.app.api.monitor.DefaultPerformanceTrackerImpl")
public interface RVPerformanceTracker extends Proxiable {
    void setPerformanceStageReentrantWhiteList(List<String> stages);

    void addData2Performance(App app, String url, String key, String value);

    void addDatas2Performance(App app, String url, String key, Map<String, String> data);

    void track(App app, String url, String stage);

    void track(App app, String url, String stage, long timeMs);

    void addEvent2Performance(App app, String url, String key, Map<String, String> data);
}

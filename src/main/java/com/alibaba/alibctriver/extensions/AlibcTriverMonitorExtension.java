/*
 * Adds identity fields to the parameters Triver monitoring sends for custom behavior events: trade
 * ttid, SDK version, SDK type and app key.
 */
package com.alibaba.alibctriver.extensions;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.triver.extension.TriverMonitorPub;

import java.util.Map;

public class AlibcTriverMonitorExtension implements TriverMonitorPub {
    @Override
    public void onInitialized() {

    }

    @Override
    public void fillCustomBehaviorArgs(Page page, Map<String, String> params) {
        // These puts replace any same-named entries already in params.
        params.put("ttid", AlibcTradeCommon.ttid);
        params.put("sdkVersion", "5.0.1.0");
        params.put("sdkType", "ultimate");
        params.put("appkey", AlibcTradeCommon.getAppKey());
    }

    @Override
    public void onFinalized() {

    }
}

/*
 * Decides whether a monitoring event is sampled by delegating to the user tracker's hit checks.
 */
package com.alibaba.alibctriver.proxy;

import android.text.TextUtils;

import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.triver.open.proxy.IMonitorProxy;

public class AlibcMonitorProxy implements IMonitorProxy {

    @Override
    public boolean hitSampling(String module, String monitorPoint, String bizCode, String bizType) {
        // Only the Launch event of the Triver point in the Page_TRVMonitor module uses key-point
        // sampling; every other event uses the normal rate, and bizType is never consulted.
        if (TextUtils.equals(module, "Page_TRVMonitor")
                && TextUtils.equals(monitorPoint, "Triver")
                && TextUtils.equals(bizCode, "Launch")) {
            return AlibcUserTracker.getInstance().keyPointHit();
        }
        return AlibcUserTracker.getInstance().normalPointHit();
    }

}

/*
 * Arms a one-shot launch deadline for shop apps, like the resource watchdog but with its own
 * configured duration. When that duration expires, the app is downgraded through ShopDowngrader if
 * its launch monitor data lacks the "appLoaded" point. Calling stop before expiry cancels the
 * check and the timer thread.
 */
package com.alibaba.triver.engine;

import com.alibaba.ariver.app.api.App;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;

import java.util.Timer;
import java.util.TimerTask;

public class RuntimeTimeoutWatchdog {
    private volatile Timer timer;
    public RuntimeTimeoutWatchdog() {

    }

    public void start(final App app) {
        // No timer is created for missing, destroyed or non-shop apps.
        if(app == null || app.isDestroyed() || !TRiverUrlUtils.isShop(app)) {
            return;
        }
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if(app != null) {
                    LaunchMonitorData data = LaunchMonitorUtils.getSubMonitorData(app);
                    // Downgrade happens only when monitor data exists and the app-loaded point is
                    // still absent at the deadline.
                    if(data != null && !data.containsKey("appLoaded")) {
                        ShopDowngrader.downgrade(app, null);
                    }
                }
            }
        };

        int deviceLevel = ShopDowngrader.getDeviceLevel();
        if(timer != null) {
            // The config value is treated as seconds, e.g. 8 becomes an 8000 ms delay.
            timer.schedule(timerTask, TBShopOrangeController.getRuntimeTimeOutDowngradeWeexShopDuration(deviceLevel) * 1000);
        }
    }

    public void stop() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}

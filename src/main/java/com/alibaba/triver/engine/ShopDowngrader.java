/*
 * Provides the device tier and the redirect that both watchdogs use. getDeviceLevel turns the
 * device score into a tier, 0, 1 or 2, which the watchdogs pass to the config to pick their
 * timeouts. downgrade is gated by the shop check and a config switch. It records a "shopDowngrade"
 * point in the launch monitor data so that repeated triggers redirect only once. It then navigates
 * through the DowngradePoint extension and exits the current app shortly afterwards on the main
 * thread.
 */
package com.alibaba.triver.engine;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.app.TriverLoadingController;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.proxy.IDeviceInfoProxy;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;

import java.util.HashMap;
import java.util.Map;

public class ShopDowngrader {
    /**
     * A score of 80 or more gives 0, 60 to 79 gives 1, and below 60 gives 2, e.g. 72 maps to 1.
     * Any Throwable while obtaining the proxy or score falls back to 1.
     */
    public static int getDeviceLevel(){
        final Map<String, Integer> deviceLevelMap = new HashMap<String, Integer>(){
            {
                put("top",0);
                put("medium",1);
                put("bottom",2);
            }
        };
        try{
            IDeviceInfoProxy deviceInfoProxy = RVProxy.get(IDeviceInfoProxy.class);
            int deviceScore = deviceInfoProxy.getDeviceScore();
            if(deviceScore>=80){
                return deviceLevelMap.get("top");
            }else if(deviceScore>=60){
                return deviceLevelMap.get("medium");
            }else{
                return deviceLevelMap.get("bottom");
            }
        }catch (Throwable e){
            return deviceLevelMap.get("medium");
        }
    }

    public static void downgrade(App app, String url) {
        if(app == null || !TRiverUrlUtils.isShop(app) || !TBShopOrangeController.shopCanDowngrade()) {
            return;
        }
        LaunchMonitorData data = LaunchMonitorUtils.getSubMonitorData(app);
        // The redirect proceeds either when there is no monitor data at all, in which case nothing
        // deduplicates it, or when the point is unrecorded and the app is still alive.
        if(data == null || (data != null && !data.containsKey("shopDowngrade") && app != null && !app.isDestroyed())) {

            if(data != null) {
                // The point is recorded before navigating, so a later call, e.g. from the other
                // watchdog, returns early.
                data.addPoint("shopDowngrade");
            }

            String downgradeUrl = null;
            if(!TextUtils.isEmpty(url)) {
                downgradeUrl = url;
            } else {
                // Without an explicit url, the configured downgrade page gets the app's url
                // parameters appended.
                downgradeUrl = TBShopOrangeController.getDowngradeShopUrl() + TRiverUrlUtils.getUrlParams(app);
            }

            TriverLoadingController.DowngradePoint downgradePointImpl = (TriverLoadingController.DowngradePoint) ExtensionPoint.as(TriverLoadingController.DowngradePoint.class).node(app).create();
            // Each "_ariver_appid" in the target loses its leading underscore, e.g.
            // "?_ariver_appid=1" becomes "?ariver_appid=1".
            downgradePointImpl.downgradeTo(downgradeUrl.replace("_ariver_appid", "ariver_appid"));
            // 延迟 500ms 后退出当前应用
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The app may have been destroyed during the delay, so it is checked again
                    // before exit.
                    if(app != null && !app.isDestroyed()) {
                        app.exit();
                    }
                }
            }, 500);

        }
    }
}

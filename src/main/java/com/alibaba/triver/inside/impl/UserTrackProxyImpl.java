/*
 * Forwards click events, view exposure tags and device id lookups straight to the UT analytics
 * SDK. There is no error handling, so any exception reaches the caller.
 */
package com.alibaba.triver.inside.impl;

import android.content.Context;
import android.view.View;

import com.alibaba.triver.kit.api.proxy.IUserTrackProxy;
import com.ut.device.UTDevice;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import java.util.Map;

public class UserTrackProxyImpl implements IUserTrackProxy {
    @Override
    public void controlHit(String controlName, Map<String, String> properties) {
        // Clicks are logged under the fixed page name Page_MiniApp, the same page name
        // TriverMonitorProxyImpl.controlHit uses.
        UTHitBuilders.UTControlHitBuilder builder = new UTHitBuilders.UTControlHitBuilder("Page_MiniApp", controlName);
        builder.setProperties(properties);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void setExposureTag(View view, String block, String viewId, Map<String, String> properties) {
        UTAnalytics.getInstance().getDefaultTracker().setExposureTag(view, block, viewId, properties);
    }

    @Override
    public String getUtdid(Context context) {
        return UTDevice.getUtdid(context);
    }
}

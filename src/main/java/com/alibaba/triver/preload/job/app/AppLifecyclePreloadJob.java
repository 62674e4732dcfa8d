/*
 * Preload job that copies a closing app's user agent into the scheduler's shared UA field the
 * first time one is seen, and does nothing else.
 */
package com.alibaba.triver.preload.job.app;

import android.text.TextUtils;

import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;

import java.util.Map;

/**
 * Follows the apps' lifecycle for the preloads: when an app closes, the user agent its pages
 * rendered with (the "userAgent" of the close bundle) becomes the scheduler's UA if none is known
 * yet, so the jobs that build a worker after the close can use it. It keeps no result.
 */
public class AppLifecyclePreloadJob implements IPreloadJob<Void> {

    @Override
    public Void preLoad(Map<String, Object> data, PreloadScheduler.PointType pointType) {
        // Other points and a null bundle are ignored. Example: the first close with a non-empty
        // "userAgent" stores it. A later close with a different agent leaves the first in place,
        // because UA is no longer empty.
        if (PreloadScheduler.PointType.CLOSE_APP.equals(pointType) && data != null) {
            Object userAgent = data.get("userAgent");
            if (userAgent instanceof String && !TextUtils.isEmpty((String) userAgent)
                    && TextUtils.isEmpty(PreloadScheduler.UA)) {
                PreloadScheduler.UA = (String) userAgent;
            }
        }
        return null;
    }

    @Override
    public Class<Void> getResultClazz() {
        // Null result class, matching the null result.
        return null;
    }

    @Override
    public String getJobName() {
        return "app-lifecycle-preload";
    }
}

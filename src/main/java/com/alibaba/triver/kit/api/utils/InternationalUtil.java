/*
 * Looks up a string resource for the container, preferring the Resources the environment service
 * returns for the app language, then the given context's resources, then the application
 * context's; any error is logged and yields an empty string.
 */
package com.alibaba.triver.kit.api.utils;

import android.content.Context;
import android.content.res.Resources;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

/**
 * The container's strings in the host app's language: the resources the environment service
 * gives for its language, else those of the context.
 */
public class InternationalUtil {
    private static final String TAG = "AriverTriver:InternationalUtil";

    public static String getString(int resId) {
        // Passing a null context makes the lookup fall back to the environment service's
        // application context.
        return getString(null, resId);
    }

    /** The string resId, or "" when it cannot be found. */
    public static String getString(Context context, int resId) {
        try {
            RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
            // getAppLanguage picks the resources; when this returns null, the context's resources
            // are used instead.
            Resources resources = environmentService.getResources(environmentService.getAppLanguage());
            if (resources == null) {
                Context appContext = context != null ? context : environmentService.getApplicationContext();
                resources = appContext != null ? appContext.getResources() : null;
            }
            if (resources != null) {
                return resources.getString(resId);
            }
        } catch (Throwable e) {
            RVLogger.e(TAG, "getString " + resId + " error", e);
        }
        return "";
    }
}

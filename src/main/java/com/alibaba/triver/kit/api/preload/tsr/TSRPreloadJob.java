/*
 * Preload job that asks the registered ITSRProxy for template snapshot data and wraps the
 * resulting string in a TSRResource. It reads the launch URL from the start-params bundle in the
 * launch map. When no proxy is registered, it returns a resource holding an empty string.
 */
package com.alibaba.triver.kit.api.preload.tsr;

import com.alibaba.ariver.app.api.activity.StartClientBundle;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;

import java.io.Serializable;
import java.util.Map;

public class TSRPreloadJob implements IPreloadJob<TSRResource>, Serializable {
    private static final String ORI_URL_KEY = "ori_url";

    @Override
    public final TSRResource preLoad(Map<String, Object> finalLaunchParams, PreloadScheduler.PointType startType) {
        // Takes and discards any ready TSRResource that the scheduler holds for -1L before
        // building a new one. The return value is not used.
        PreloadScheduler.getInstance().getAndRemoveReadyResult(-1L, TSRResource.class);

        // Stays empty when RVProxy finds no ITSRProxy, so this path never passes null into the
        // resource.
        String tsrData = "";
        ITSRProxy tsrProxy = RVProxy.get(ITSRProxy.class);
        if (tsrProxy != null) {
            tsrData = tsrProxy.getTemplateSnapshotData(finalLaunchParams, getLaunchUrl(finalLaunchParams));
        }
        return new TSRResource(tsrData);
    }

    private String getLaunchUrl(Map<String, Object> finalLaunchParams) {
        // Requires a StartClientBundle under "startParamsBundle", whose startParams supplies the
        // "ori_url" string. The cast fails if the map holds any other type under that key.
        StartClientBundle startClientBundle = (StartClientBundle) finalLaunchParams.get("startParamsBundle");
        return startClientBundle.startParams.getString(ORI_URL_KEY);
    }

    @Override
    public Class<TSRResource> getResultClazz() {
        return TSRResource.class;
    }

    @Override
    public String getJobName() {
        return "TSRPreloadJob";
    }
}

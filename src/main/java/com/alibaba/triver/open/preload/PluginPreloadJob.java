/*
 * When an app closes, queues downloads of the dynamic plugins it used that have no local info. For
 * each plugin model in the app's DynamicPluginInfo, PluginInfoCenter is asked for a model of that
 * id and developer version, passing the configured seconds limit. Each miss becomes a pluginId and
 * requireVersion entry, and the list goes to AppResourcePreloadJob.downloadPlugins with the app's
 * model and start params. Other point types do nothing, errors are only logged, and the job never
 * returns a result.
 */
package com.alibaba.triver.open.preload;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.preload.render.AppResourcePreloadJob;

import java.util.List;
import java.util.Map;

public class PluginPreloadJob implements IPreloadJob<Object> {

    private static final String TAG = "AriverTriver:PluginPreload";
    @Override
    public Object preLoad(Map<String, Object> param, PreloadScheduler.PointType pointType) {
        try {
            if (PreloadScheduler.PointType.CLOSE_APP.equals(pointType)) {
                // The closing App is expected under the app key; a missing one ends the job
                // quietly.
                App app = (App) param.get("app");
                if (app != null) {
                    DynamicPluginInfo dynamicPluginInfo = app.getData(DynamicPluginInfo.class);
                    if (dynamicPluginInfo != null) {
                        List<PluginModel> pluginModels = dynamicPluginInfo.getPluginModels();
                        JSONArray pluginInfos = new JSONArray();
                        if (pluginModels != null) {
                            for (PluginModel model : pluginModels) {
                                // The third argument is the seconds value from getMaxAsyncSeconds,
                                // read from config again for each plugin.
                                PluginModel pluginModel = PluginInfoCenter.getPluginModel(model.getAppId(), model.getDeveloperVersion(), getMaxAsyncSeconds());
                                if (pluginModel == null) {
                                    JSONObject pluginInfo = new JSONObject();
                                    pluginInfo.put("pluginId", model.getAppId());
                                    pluginInfo.put("requireVersion", model.getDeveloperVersion());
                                    pluginInfos.add(pluginInfo);
                                }
                            }
                        }
                        // downloadPlugins is called even when the list is empty or the plugin
                        // model list is null.
                        AppResourcePreloadJob preloadJob = new AppResourcePreloadJob();
                        preloadJob.downloadPlugins(app.getData(AppModel.class), app.getStartParams(), pluginInfos, null);
                    }
                }
            }
        } catch (Throwable e) {
            RVLogger.w(e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Reads maxAsyncSeconds from the triver_common_config group; a missing, empty, unparsable,
     * zero or negative value falls back to 1800 (30 minutes), so "120" gives 120 and "0" gives
     * 1800.
     */
    private long getMaxAsyncSeconds() {
        long maxAsyncSeconds = -1;
        Map<String, String> configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        if (configs != null && !configs.isEmpty()) {
            try {
                String maxAsyncSecondsStr = (String) configs.get("maxAsyncSeconds");
                if (!TextUtils.isEmpty(maxAsyncSecondsStr)) {
                    maxAsyncSeconds = Long.parseLong(maxAsyncSecondsStr);
                }
            } catch (Exception e) {
                RVLogger.e("AriverTriver:AppInfoCenter", "updateLoadSeconds error", e);
            }
        }
        if (maxAsyncSeconds <= 0) {
            maxAsyncSeconds = 60 * 30;
        }
        return maxAsyncSeconds;
    }

    @Override
    public Class<Object> getResultClazz() {
        return null;
    }

    @Override
    public String getJobName() {
        return "dynamic-plugin-preload";
    }
}

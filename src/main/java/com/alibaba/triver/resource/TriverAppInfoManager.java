/*
 * App metadata lookups are answered here from local sources only. One fixed app id is read from a
 * bundled asset JSON, online and trial queries come from AppInfoCache, and preset app infos serve
 * as a fallback. Saving, update times and URL mapping do nothing, so metadata is never stored
 * through this class.
 */
package com.alibaba.triver.resource;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppInfoScene;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVResourcePresetProxy;
import com.alibaba.triver.appinfo.core.AppInfoCache;
import com.alibaba.triver.utils.CommonUtils;

import java.util.List;
import java.util.Map;

public class TriverAppInfoManager implements RVAppInfoManager {

    @Override
    public void saveAppModelList(@NonNull List<AppModel> appModelList) {
        // empty
    }

    @Override
    public AppModel getAppModel(@NonNull AppInfoQuery appInfoQuery) {
        // This single app id bypasses scene, version and cache flags; it is parsed from the asset
        // named after it, or null is returned if the asset is absent.
        if ("68687029".equals(appInfoQuery.getAppId())) {
            Resources resources = RVProxy.get(RVEnvironmentService.class).getResources(null);
            String appInfo = IOUtils.readAsset(resources, appInfoQuery.getAppId() + ".appinfo.json");
            if (appInfo == null) {
                return null;
            }
            return JSONUtils.parseObject(appInfo.getBytes(), AppModel.class);
        }
        // A query with no scene is treated as ONLINE.
        AppInfoScene scene = appInfoQuery.getScene() != null ? appInfoQuery.getScene() : AppInfoScene.ONLINE;
        try {
            // With the cache disabled, null is returned even for preset apps.
            if (appInfoQuery.isDisableCache()) {
                return null;
            }
            AppModel appModel = null;
            // Only ONLINE and TRIAL scenes read the cache; any other scene returns null
            // immediately.
            if (scene == AppInfoScene.ONLINE|| scene == AppInfoScene.TRIAL){
                appModel = AppInfoCache.getAppModel(scene.name(), appInfoQuery.getAppId(), appInfoQuery.getVersion());
                if (appModel != null){
                    // A cache hit has its vhost adjusted before it is returned, and presets are
                    // then not consulted.
                    CommonUtils.changeAppInfoVHost(appModel.getAppInfoModel());
                    return appModel;
                }
            } else {
                return appModel;
            }

            Map<String, AppModel> map = RVProxy.get(RVResourcePresetProxy.class).getPresetAppInfos();
            if (map == null) {
                return appModel;
            }
            AppModel presetAppModel = map.get(appInfoQuery.getAppId());
            // A preset is returned when the query asks for any version with * or names the
            // preset's exact version. Example: a query for 1.2 against a preset at 1.2 returns the
            // preset, while a query for 1.3 falls through to null from the cache miss.
            if (presetAppModel != null && ("*".equals(appInfoQuery.getVersion()) || appInfoQuery.getVersion().equals(presetAppModel.getAppVersion()))) {
                return presetAppModel;
            }
            return appModel;
        } catch (Exception e) {
            // Any exception during the lookup is logged and turned into null.
            RVLogger.e("Triver:AppInfoCenter", "getAppModel error", e);
            return null;
        }
    }

    @Override
    public AppInfoModel getAppInfoModel(@NonNull AppInfoQuery appInfoQuery) {
        AppModel appModel = getAppModel(appInfoQuery);
        if (appModel != null) {
            return appModel.getAppInfoModel();
        }
        return null;
    }

    @Override
    public long getLastUpdateTime(String appId) {
        // Always 0, since no update time is kept.
        return 0;
    }

    @Override
    public void refreshUpdateTime(String appId, long timestamp) {
        // empty
    }

    @Nullable
    @Override
    public String findUrlMappedAppId(String url) {
        return null;
    }
}

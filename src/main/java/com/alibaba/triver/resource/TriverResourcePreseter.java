/*
 * Supplies preset app info and preset packages bundled as assets, for the resource layer and for
 * template lookup. Both getters lazily fill two static maps keyed by app id from two fixed asset
 * pairs, each an appinfo JSON plus a matching .amr package. Package assets are opened only when a
 * PresetPackage calls its InputStreamGetter. Template app info is parsed from assets on every
 * call, with no caching.
 */
package com.alibaba.triver.resource;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVResourcePresetProxy;
import com.alibaba.triver.appinfo.channel.PresetTemplateProvider;
import com.alibaba.triver.utils.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 提供给 resource 的预置包加载信息
 */
public class TriverResourcePreseter implements RVResourcePresetProxy, PresetTemplateProvider {

    /**
     * Static, so every instance shares one set. Null until the first loadPresets call.
     */
    private static Map<String, AppModel> presetAppInfos;
    private static Map<String, PresetPackage> presetPackages;

    @Override
    @Nullable
    public Map<String, AppModel> getPresetAppInfos() {
        loadPresets();
        return presetAppInfos;
    }

    @Override
    @Nullable
    public Map<String, PresetPackage> getPresetPackage() {
        loadPresets();
        return presetPackages;
    }

    @Override
    public AppModel getPresetTemplateAppInfo(String appId) {
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        return ResourceUtils.parseAppModelFromAsset(context, appId + ".appinfo.json");
    }

    private void loadPresets() {
        // Both maps are rebuilt together when either is null, which keeps them in step.
        if (presetAppInfos == null || presetPackages == null) {
            final Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            presetAppInfos = new HashMap<String, AppModel>();
            presetPackages = new HashMap<String, PresetPackage>();

            // When parsing yields null, that id is left out of both maps. The maps are already
            // assigned, so later calls do not try again.
            AppModel preAppModel = ResourceUtils.parseAppModelFromAsset(context, "66666692.appinfo.json");
            if (preAppModel != null) {
                // Keyed by the id read from the parsed model, not by the asset name.
                presetAppInfos.put(preAppModel.getAppId(), preAppModel);

                // For fresh maps this check only matters if both assets report the same app id.
                if (presetPackages.get(preAppModel.getAppId()) == null) {
                    PresetPackage pkg = new PresetPackage(preAppModel.getAppId(), preAppModel.getAppVersion(), new InputStreamGetter() {
                        @Override
                        public InputStream onGetInputStream() {
                            InputStream is = null;

                            // Opening is deferred until onGetInputStream. On IOException it logs
                            // and returns null, so the caller receives null rather than an
                            // exception.
                            try {
                                is = ResourceUtils.openAsset(context, "66666692.amr");
                            } catch (IOException e) {
                                RVLogger.e("AriverTriver:TriverResourcePreseter", "66666692 getAppPackageFromAssets error", e);
                            }
                            return is;
                        }
                    });
                    presetPackages.put(preAppModel.getAppId(), pkg);
                }
            }

            preAppModel = ResourceUtils.parseAppModelFromAsset(context, "68687029.appinfo.json");
            if (preAppModel != null) {
                presetAppInfos.put(preAppModel.getAppId(), preAppModel);
                if (presetPackages.get(preAppModel.getAppId()) == null) {
                    PresetPackage pkg = new PresetPackage(preAppModel.getAppId(), preAppModel.getAppVersion(), new InputStreamGetter() {
                        @Override
                        public InputStream onGetInputStream() {
                            InputStream is = null;

                            try {
                                is = ResourceUtils.openAsset(context, "68687029.amr");
                            } catch (IOException e) {
                                RVLogger.e("AriverTriver:TriverResourcePreseter", "68687029 getAppPackageFromAssets error", e);
                            }
                            return is;
                        }
                    });
                    presetPackages.put(preAppModel.getAppId(), pkg);
                }
            }
        }
    }
}

/*
 * Writes app models to AppInfoStorage and answers lookups for them. saveAppModelList stores one
 * record per model and, unless assembly is switched off by config, one derived template model per
 * distinct template id within a call. It also clears the expired flag on any matching important
 * accelerator config item and saves that config once at the end if anything changed. getAppModel
 * serves ONLINE and TRIAL queries from AppInfoCache, applying the vhost config to cache hits, and
 * falls back to preset app infos. The update-time and URL-mapping methods do nothing and return
 * defaults.
 */
package com.alibaba.triver.appinfo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppInfoScene;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.ariver.resource.api.models.TemplateExtModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVResourcePresetProxy;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.config.AppInfoConfigHelper;
import com.alibaba.triver.appinfo.core.AcceleratorConfig;
import com.alibaba.triver.appinfo.core.AppInfoCache;
import com.alibaba.triver.appinfo.storage.AppInfoDao;
import com.alibaba.triver.appinfo.storage.AppInfoStorage;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TriverAppInfoManager implements RVAppInfoManager {


    @Override
    public void saveAppModelList(@NonNull List<AppModel> appList) {
        AcceleratorConfig acceleratorConfig = AppInfoStorage.getInstance().getAcceleratorConfig();
        boolean needSaveAcceleratorConfig = false;
        AppInfoDao dao = new AppInfoDao();
        // Holds the template ids already written during this call, so apps that share a template
        // produce only one template record.
        HashSet<String> templateSet = new HashSet<>();
        for (AppModel appModel : appList) {
            saveAppInfo(dao, appModel);

            if(!AppInfoConfigHelper.isCloseAssembleAppInfo()) {
                AppModel templateAppModel = buildTemplateAppModel(appModel, templateSet);
                if (templateAppModel != null) {
                    saveAppInfo(dao, templateAppModel);
                }
            }

            // Only apps listed as important in the accelerator config are touched; saving this
            // list marks each of them as no longer expired.
            if (acceleratorConfig != null) {
                AcceleratorConfig.ConfigItem item = acceleratorConfig.getImportantConfig(appModel.getAppId());
                if(item != null){
                    item.expired = false;
                    needSaveAcceleratorConfig = true;
                }
            }
        }
        // The config is written once after the loop, and only when at least one item changed,
        // rather than once per app.
        if (needSaveAcceleratorConfig) {
            AppInfoStorage.getInstance().saveAcceleratorConfig(acceleratorConfig);
        }
    }

    private void saveAppInfo(AppInfoDao dao, AppModel appModel){
        // A fresh record is built for each model, so the dao passed in is not written to.
        AppInfoDao dao1 = new AppInfoDao();
        dao1.appId = appModel.getAppId();
        dao1.appInfo = appModel;
        dao1.lastRequestTimeStamp = System.currentTimeMillis();
        // The request and last-used times start at the same instant.
        dao1.lastUsedTimeStamp = dao1.lastRequestTimeStamp;
        dao1.version = appModel.getAppVersion();
        //兼容开发者版本号
        if(AppInfoConfigHelper.isUseDeveloperVersionForDB() && appModel.getAppInfoModel() != null) {
            // With the developer-version flag on, the stored version comes from the info model
            // instead of the app version; it is left unchanged when that model is null.
            dao1.version = appModel.getAppInfoModel().getDeveloperVersion();
        }
        AppInfoStorage.getInstance().saveAppInfo(dao1);
    }

    /***
     * 构造面板包信息
     */
    private AppModel buildTemplateAppModel(AppModel appModel, Set<String> templateSet){
        // Returns null when there is no info model, when the template config is invalid, or when
        // the template id was already built in this call. The template config itself is
        // dereferenced without a null check.
        AppInfoModel appInfoModel = appModel.getAppInfoModel();
        if(appInfoModel == null){
            return  null;
        }
        TemplateConfigModel templateConfigModel = appInfoModel.getTemplateConfig();
        if(!templateConfigModel.isTemplateValid()){
            return null;
        }
        String templateId = templateConfigModel.getTemplateId();
        //某个pakcgeId的面板id已经缓存
        if(templateSet.contains(templateId)){
            return null;
        }

        // Round-tripping through JSON gives a deep copy, so the edits below never reach the source
        // model.
        AppModel templateAppModel = JSON.parseObject(JSONObject.toJSONString(appModel), AppModel.class);
        AppInfoModel templateInfo = templateAppModel.getAppInfoModel();
        // Logo, name and description are blanked on the copy.
        templateInfo.setLogo("");
        templateInfo.setName("");
        templateInfo.setDesc("");
        templateInfo.setAppId(templateId);
        templateInfo.setAppKey(templateConfigModel.getAppKey());
        //联合vhost
        if(templateInfo.getVhost().contains(appModel.getAppId())){
            templateInfo.setVhost(templateInfo.getVhost().replace(appModel.getAppId(), templateId));
        }
        // The template version goes into the developer version, which is the value saveAppInfo
        // stores when the developer-version flag is on.
        templateInfo.setDeveloperVersion(templateConfigModel.getTemplateVersion());
        templateInfo.getTemplateConfig().setExtModel(new TemplateExtModel());
        templateAppModel.setAppInfoModel(templateInfo);
        // These extend infos are a copy of the source model's, so only the template model loses
        // sellerInfo and gets the flags set to false.
        JSONObject extendJson = (JSONObject) appModel.getExtendInfos().clone();
        // Each flag is overwritten only if the key is already present, so absent keys are not
        // added.
        if(extendJson.containsKey("footPrintEnable")){
            extendJson.put("footPrintEnable", false);
        }
        if(extendJson.containsKey("favorEnable")){
            extendJson.put("favorEnable", false);
        }
        extendJson.remove("sellerInfo");
        templateAppModel.setExtendInfos(extendJson);
        // The id is recorded only once the model is fully built, so the rejections above leave the
        // set unchanged.
        templateSet.add(templateId);
        return templateAppModel;
    }

    @Override
    public AppModel getAppModel(@NonNull AppInfoQuery query) {
        // A query without a scene is treated as ONLINE.
        AppInfoScene scene = AppInfoScene.ONLINE;
        if(query.getScene() != null){
            scene = query.getScene();
        }

        try {
            // A query that disables the cache gets null before any lookup, presets included.
            if(query.isDisableCache()){
                return null;
            }
            // Scenes other than ONLINE and TRIAL always get null.
            if (scene == AppInfoScene.ONLINE || scene == AppInfoScene.TRIAL) {
                AppModel appModel = AppInfoCache.getAppModel(scene.name(), query.getAppId(), query.getVersion());
                if (appModel != null) {
                    AppInfoConfigHelper.applyVHost(appModel.getAppInfoModel());
                    return appModel;
                }
                Map<String, AppModel> presetAppInfos = RVProxy.get(RVResourcePresetProxy.class).getPresetAppInfos();
                if (presetAppInfos != null) {
                    AppModel presetAppModel = presetAppInfos.get(query.getAppId());
                    // A requested version of "*" accepts any preset version; any other version
                    // must equal the preset's app version exactly.
                    if (presetAppModel != null
                            && ("*".equals(query.getVersion()) || query.getVersion().equals(presetAppModel.getAppVersion()))) {
                        return presetAppModel;
                    }
                }
            }
            return null;
        } catch (Exception e) {
            // Any exception during lookup is logged and reported as a miss.
            RVLogger.e("Triver:AppInfoCenter", "getAppModel error", e);
            return null;
        }
    }

    @Override
    public AppInfoModel getAppInfoModel(@NonNull AppInfoQuery query) {
        AppModel appModel = getAppModel(query);
        return appModel == null ? null : appModel.getAppInfoModel();
    }

    @Override
    public void refreshUpdateTime(String s, long l) {

    }

    @Override
    public long getLastUpdateTime(String s) {
        // No update time is tracked, so this always reports 0.
        return 0;
    }

    @Override
    @Nullable
    public String findUrlMappedAppId(String s) {
        return null;
    }
}

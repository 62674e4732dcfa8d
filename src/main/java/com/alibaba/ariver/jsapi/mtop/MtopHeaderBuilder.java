/*
 * Builds the header map that goes with a mini app's mtop request, and decides from permission
 * settings whether such a request should be intercepted and whether a given mtop action is exempt
 * from that check. buildHeaders starts from the AppModel's app id, app key and developer version.
 * It lets a valid template config and then a matching plugin replace the invoker id and requesting
 * app key, and serializes the ids and template info into one JSON header. checkPermission and
 * isIgnoredMtopApi search in the same order: for a non-empty plugin id, the app's declared plugins
 * first, then the plugin package held in ResourcePackagePool, and only then the main app's
 * PermissionModel. The methods are static and keep no state of their own.
 */
package com.alibaba.ariver.jsapi.mtop;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.service.TinyAppInnerProxy;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PermissionModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.ariver.resource.api.storage.PluginStore;
import com.alibaba.ariver.resource.content.PluginResourcePackage;
import com.alibaba.ariver.resource.content.ResourcePackagePool;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这里进行 mtop header 的构建
 */
public class MtopHeaderBuilder {
    /**
     * Header and JSON key names are public, non-final statics read on every call, so reassigning
     * one changes every map built afterwards.
     */
    public static String miniAppIdHeader = "x-miniapp-id-taobao";
    public static String miniAppKeyHeader = "x-mini-appkey";
    public static String reqAppKeyHeader = "x-req-appkey";
    public static String actHeader = "x-act";
    public static String openBizDataHeader = "x-open-biz-data";
    /**
     * Used twice: as a plain header key and as the key of the app id inside the open-biz-data
     * JSON.
     */
    public static String appIdKey = "appId";
    public static String invokerAppIdKey = "invokerAppId";
    public static String miniAppEnvHeader = "x-miniapp-env";
    public static String miniAppVersionHeader = "x-miniapp-version";

    /**
     * Returns an empty map when appModel is null; app and apiContext only feed the plugin
     * override, and a null for either just skips that step.
     */
    public static Map<String, String> buildHeaders(@Nullable App app, @Nullable AppModel appModel, ApiContext apiContext) {
        Map<String, String> headers = new HashMap<>(); 
        if(appModel != null) {
            String appId = appModel.getAppId();
            headers.put(appIdKey, appId);
            headers.put(miniAppIdHeader, appId);
            AppInfoModel appInfoModel = appModel.getAppInfoModel();
            //主包appkey
            String appKey = appInfoModel.getAppKey();
            // This header gets the main package key before any override, while the req-appkey
            // header below gets the key left after template and plugin overrides.
            headers.put(miniAppKeyHeader, appKey);
            //版本号
            headers.put(miniAppVersionHeader, appInfoModel.getDeveloperVersion());

            // 模板配置信息
            String templateId = appId;
            // templateId defaults to the app id; the template config counts only when
            // isTemplateValid, and its id and key each replace the defaults only when non-null.
            TemplateConfigModel tplConfig = appInfoModel.getTemplateConfig();
            JSONObject tplConfigJson = null;
            if (tplConfig != null && tplConfig.isTemplateValid()) {
                if (null != tplConfig.getTemplateId()) {
                    templateId = tplConfig.getTemplateId();
                }
                if (null != tplConfig.getAppKey()) {
                    appKey = tplConfig.getAppKey();
                }
                // Captured before the plugin override, so a plugin never reaches this JSON: with
                // template T/key K and plugin P/key PK, invokerAppId becomes P and req-appkey PK,
                // but templateConfig still says T and K.
                tplConfigJson = new JSONObject();
                tplConfigJson.put("templateVersion", tplConfig.getTemplateVersion());
                tplConfigJson.put("templateAppId", templateId);
                tplConfigJson.put("appKey", appKey);
            }

            // Declared plugins are scanned first and stop at the first id match; the dynamic
            // plugin map from the app's PluginStore is checked afterwards, so a match there wins
            // over a declared one.
            if(apiContext != null && !TextUtils.isEmpty(apiContext.getPluginId())) {
                //优先pluginId
                List<PluginModel> pluginModels = appInfoModel.getPlugins();
                if(pluginModels != null) {
                    for(PluginModel pluginModel : pluginModels) {
                        if(pluginModel != null && TextUtils.equals(pluginModel.getAppId(), apiContext.getPluginId())) {
                            templateId = apiContext.getPluginId();
                            appKey = pluginModel.getAppKey();
                            break;
                        }
                    }
                }

                if(app != null) {
                    PluginModel pluginModel = app.getData(PluginStore.class, true).getDynamicPluginModelMap().get(apiContext.getPluginId());
                    if(pluginModel != null && TextUtils.equals(pluginModel.getAppId(), apiContext.getPluginId())) {
                        templateId = apiContext.getPluginId();
                        appKey = pluginModel.getAppKey();
                    }
                }

            }
            // Carries the final key: main key, then template key, then plugin key, whichever was
            // set last.
            headers.put(reqAppKeyHeader, appKey);

            // 扩展字段
            JSONObject openBizData = new JSONObject();
            // Serialized to one JSON string header; viaFusionApp is set to true on every call, and
            // templateConfig appears only for a valid template.
            openBizData.put(appIdKey, appId);
            openBizData.put(invokerAppIdKey, templateId);
            openBizData.put("viaFusionApp", true);
            if (tplConfigJson != null) {
                openBizData.put("templateConfig", tplConfigJson);
            }
            headers.put(openBizDataHeader, openBizData.toJSONString());
        }
        return headers;
    }


    /**
     * 根据插件或主App的权限配置判断是否需要拦截
     */
    public static boolean checkPermission(App app,  @Nullable AppModel appModel, String pluginId) {
        // A true result means intercept. The first source that knows the plugin decides, by
        // whether it has any permission config at all; example: plugin P is neither declared nor a
        // PluginResourcePackage in the pool, so the answer is whether the main app has a
        // PermissionModel.
        if(appModel != null) {
            // Because of the short-circuit, isInner is only consulted for calls without a plugin
            // id.
            if(TextUtils.isEmpty(pluginId) && RVProxy.get(TinyAppInnerProxy.class).isInner(app)) {
                //内部小程序且非插件调用时不拦截
                return false;
            }
            if(!TextUtils.isEmpty(pluginId)) {
                AppInfoModel appInfoModel = appModel.getAppInfoModel();
                List<PluginModel> plugins = appInfoModel.getPlugins();
                if (plugins != null) {
                    for (PluginModel pluginModel : plugins) {
                        if (TextUtils.equals(pluginModel.getAppId(), pluginId)) {
                            //只要有配置了权限就开始拦截
                            return pluginModel.getPermission() != null;
                        }
                    }
                }
                //从资源包池中查找插件配置
                ResourcePackage resourcePackage = ResourcePackagePool.getInstance().getPackage(pluginId);
                // instanceof also filters a null lookup result.
                if(resourcePackage instanceof PluginResourcePackage) {
                    PluginModel pluginModel = ((PluginResourcePackage)resourcePackage).getPluginModel();
                    if(pluginModel != null && TextUtils.equals(pluginModel.getAppId(), pluginId)) {
                        //只要有配置了权限就开始拦截
                        return pluginModel.getPermission() != null;
                    }
                }
            }
            //主App permissionModel 不为空则拦截
            return appModel.getPermissionModel() != null;

        }
        return false;
    }

    /**
     * 是否是允许的白名单mtopAPI
     */
    public static boolean isIgnoredMtopApi(@Nullable AppModel appModel, String pluginId, String action) {
        // True only when a whitelist contains the action exactly. Unlike checkPermission, a
        // matching plugin without a permission list does not end the search; the loop continues,
        // then the pool and the main app are tried. Example: no plugin id, app whitelist ["a.b"],
        // action "a.b" gives true; an empty action gives false.
        if(appModel != null) {
            if (!TextUtils.isEmpty(pluginId)) {
                AppInfoModel appInfoModel = appModel.getAppInfoModel();
                List<PluginModel> plugins = appInfoModel.getPlugins();
                if (plugins != null) {
                    for (PluginModel pluginModel : plugins) {
                        if (TextUtils.equals(pluginModel.getAppId(), pluginId)) {
                            if (pluginModel.getPermission() != null && !TextUtils.isEmpty(action)) {
                                // 解析权限信息
                                PermissionModel permission = PermissionModel.generateFromJSON(pluginModel.getPermission());
                                if (permission.getIgnorePermissionCheckMtopApi() != null) {
                                    return permission.getIgnorePermissionCheckMtopApi().contains(action);
                                }
                            }
                        }
                    }
                }
                //从资源包池中查找插件配置
                ResourcePackage resourcePackage = ResourcePackagePool.getInstance().getPackage(pluginId);
                if(resourcePackage instanceof PluginResourcePackage) {
                    PluginModel pluginModel = ((PluginResourcePackage)resourcePackage).getPluginModel();
                    if(pluginModel != null && TextUtils.equals(pluginModel.getAppId(), pluginId)) {
                        if (pluginModel.getPermission() != null && !TextUtils.isEmpty(action)) {
                            // 解析权限信息
                            PermissionModel permission = PermissionModel.generateFromJSON(pluginModel.getPermission());
                            if (permission.getIgnorePermissionCheckMtopApi() != null) {
                                return permission.getIgnorePermissionCheckMtopApi().contains(action);
                            }
                        }
                    }
                }
            }
            // The main app's PermissionModel is already parsed, so it is read directly rather than
            // rebuilt from JSON.
            if (appModel.getPermissionModel() != null && !TextUtils.isEmpty(action)) {
                PermissionModel permissionModel = appModel.getPermissionModel();
                if (permissionModel.getIgnorePermissionCheckMtopApi() != null) {
                    return permissionModel.getIgnorePermissionCheckMtopApi().contains(action);
                }
            }
        }
        return false;
    }
}

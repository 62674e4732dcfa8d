/*
 * Static helpers that decide which identity and permission rules apply to a mini app's request,
 * each taking a nullable AppModel. buildHeaders produces headers naming the app, its key and
 * version, plus a JSON blob naming the invoker; a valid template, and then a plugin, can replace
 * the invoker id and request key. hasPermission and isMtopApiIgnored search in a fixed order: the
 * app's declared plugins, then the plugin resource pool, then the app's own permission model. With
 * a null AppModel they return an empty map or false.
 */
package com.alibaba.triver.open.common;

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
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.ariver.resource.api.storage.PluginStore;
import com.alibaba.ariver.resource.content.PluginResourcePackage;
import com.alibaba.ariver.resource.content.ResourcePackagePool;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthHelper {
    public static String HEADER_MINIAPP_ID = "x-miniapp-id-taobao";
    public static String HEADER_MINI_APP_KEY = "x-mini-appkey";
    public static String HEADER_REQ_APP_KEY = "x-req-appkey";
    public static String HEADER_ACT = "x-act";
    public static String HEADER_OPEN_BIZ_DATA = "x-open-biz-data";
    public static String KEY_APP_ID = "appId";
    public static String KEY_INVOKER_APP_ID = "invokerAppId";

    public static String HEADER_MINIAPP_ENV = "x-miniapp-env";
    public static String HEADER_MINIAPP_VERSION = "x-miniapp-version";

    /**
     * Returns an empty map when appModel is null. requestApp is read only when apiContext names a
     * plugin.
     */
    public static Map<String, String> buildHeaders(@Nullable App requestApp, @Nullable AppModel appModel, ApiContext apiContext) {
        Map<String, String> headers = new HashMap<>();
        JSONObject templateConfigModel = null;

        if (appModel != null) {
            AppInfoModel appInfoModel = appModel.getAppInfoModel();
            String appKey = appInfoModel.getAppKey();
            // Both values start as the app's own and can be replaced first by the template and
            // then by a plugin; the last match wins. A valid template T plus plugin P gives
            // invoker P with P's key.
            String reqAppKey = appKey;

            String appId = appModel.getAppId();
            String invokerAppId = appId;
            // The app id is written both under the plain appId key and under the mini-app id
            // header.
            headers.put(KEY_APP_ID, appId);
            headers.put(HEADER_MINIAPP_ID, appId);
            headers.put(HEADER_MINI_APP_KEY, appKey);
            headers.put(HEADER_MINIAPP_VERSION, appInfoModel.getDeveloperVersion());

            TemplateConfigModel templateModel = appInfoModel.getTemplateConfig();
            // A template that is not valid is ignored entirely. A valid one with a null id or key
            // keeps the app's own value for that field.
            if (null != templateModel && templateModel.isTemplateValid()) {
                //有模版信息， 代表使用的是模版appKey鉴权
                if (null != templateModel.getTemplateId()) {
                    invokerAppId = templateModel.getTemplateId();
                }
                if (null != templateModel.getAppKey()) {
                    reqAppKey = templateModel.getAppKey();
                }

                templateConfigModel = new JSONObject();
                templateConfigModel.put("templateVersion", templateModel.getTemplateVersion());
                // Records the invoker id as it stands now, which is the template id, before any
                // plugin replaces it.
                templateConfigModel.put("templateAppId", invokerAppId);
                templateConfigModel.put("appKey", reqAppKey);
            }

            if (apiContext != null && !TextUtils.isEmpty(apiContext.getPluginId())) {
                //调用插件的api，invokerAppId设为pluginId，reqAppKey设为插件的appKey
                List<PluginModel> plugins = appInfoModel.getPlugins();
                if (plugins != null) {
                    for (PluginModel p : plugins) {
                        // Null entries are skipped, and the first declared plugin whose id matches
                        // wins.
                        if (p != null && TextUtils.equals(p.getAppId(), apiContext.getPluginId())) {
                            invokerAppId = apiContext.getPluginId();
                            reqAppKey = p.getAppKey();
                            break;
                        }
                    }
                }
                if (requestApp != null) {
                    //requestApp不为null的情况，可以获取动态加载的插件，直接从store中获取
                    PluginModel pluginModel = requestApp.getData(PluginStore.class, true).getDynamicPluginModelMap().get(apiContext.getPluginId());
                    if (pluginModel != null && TextUtils.equals(pluginModel.getAppId(), apiContext.getPluginId())) {
                        invokerAppId = apiContext.getPluginId();
                        reqAppKey = pluginModel.getAppKey();
                    }
                } else {
                    //从依赖资源中获取插件
                    PluginModel pluginModel = RVProxy.get(RVPluginResourceManager.class).getRequiredPlugin(apiContext.getPluginId(), "*");
                    // Without a requesting app, the required-plugin lookup fills the same role,
                    // and a match there also overrides the declared-list result.
                    if (pluginModel != null && TextUtils.equals(pluginModel.getAppId(), apiContext.getPluginId())) {
                        invokerAppId = apiContext.getPluginId();
                        reqAppKey = pluginModel.getAppKey();
                    }
                }
            }
            // Written only after all template and plugin overrides have been applied.
            headers.put(HEADER_REQ_APP_KEY, reqAppKey);

            JSONObject headerJson = new JSONObject();
            headerJson.put(KEY_APP_ID, appId);
            headerJson.put(KEY_INVOKER_APP_ID, invokerAppId);
            // viaFusionApp is always true.
            headerJson.put("viaFusionApp", true);
            if (templateConfigModel != null) {
                headerJson.put("templateConfig", templateConfigModel);
            }

            // The blob is sent as JSON text, for example
            // {"appId":"A","invokerAppId":"P","viaFusionApp":true}, with templateConfig added only
            // when a valid template was found.
            headers.put(HEADER_OPEN_BIZ_DATA, headerJson.toJSONString());
        }
        return headers;
    }

    /**
     * Returns false when appModel is null.
     */
    public static boolean hasPermission(App app, @Nullable AppModel appModel, String pluginId) {
        boolean hasPermission = false;
        //设置permission标记
        if (appModel != null) {
            if (TextUtils.isEmpty(pluginId) && RVProxy.get(TinyAppInnerProxy.class).isInner(app)) {
                //内部小程序不设置permission标记
                hasPermission = false;
            } else if (!TextUtils.isEmpty(pluginId)) {
                //插件调用，使用插件提供的权限进行设置；找不到插件时使用应用自身的权限
                boolean findPlugin = false;
                // Declared plugins are searched first. A match decides the result only by whether
                // that plugin has a permission, and the app's own model is not consulted.
                List<PluginModel> plugins = appModel.getAppInfoModel().getPlugins();
                if (plugins != null) {
                    for (PluginModel p : plugins) {
                        if (TextUtils.equals(p.getAppId(), pluginId)) {
                            findPlugin = true;
                            if (p.getPermission() != null) {
                                hasPermission = true;
                            } else {
                                hasPermission = false;
                            }
                            break;
                        }
                    }
                }
                if (!findPlugin) {
                    // Used only when the plugin is not in the declared list; the package must be a
                    // plugin package whose model id matches.
                    ResourcePackage resourcePackage = ResourcePackagePool.getInstance().getPackage(pluginId);
                    if (resourcePackage instanceof PluginResourcePackage) {
                        PluginModel pluginModel = ((PluginResourcePackage)resourcePackage).getPluginModel();
                        if (pluginModel != null && TextUtils.equals(pluginModel.getAppId(), pluginId)) {
                            findPlugin = true;
                            if (pluginModel.getPermission() != null) {
                                hasPermission = true;
                            } else {
                                hasPermission = false;
                            }
                        }
                    }
                }
                // A plugin found in neither place falls back to whether the app itself has a
                // permission model.
                if (!findPlugin && appModel.getPermissionModel() != null) {
                    hasPermission = true;
                }
            } else if (appModel.getPermissionModel() != null) {
                // For a non-inner app with no plugin, the result is true only if it has a
                // permission model.
                hasPermission = true;
            }
        }
        return hasPermission;
    }

    /**
     * Returns true only when the permission model it checks has an ignore list that contains
     * mtopApi. An empty mtopApi or a null appModel gives false.
     */
    public static boolean isMtopApiIgnored(@Nullable AppModel appModel, String pluginId, String mtopApi) {
        if (appModel != null) {
            if (!TextUtils.isEmpty(pluginId)) {
                List<PluginModel> plugins = appModel.getAppInfoModel().getPlugins();
                if (plugins != null) {
                    for (PluginModel p : plugins) {
                        if (TextUtils.equals(p.getAppId(), pluginId) && p.getPermission() != null
                                && !TextUtils.isEmpty(mtopApi)) {
                            // The plugin's permission JSON is parsed again on every call.
                            PermissionModel permissionModel = PermissionModel.generateFromJSON(p.getPermission());
                            // A matching plugin without an ignore list does not decide the result;
                            // the search continues with the resource pool and then the app's own
                            // model.
                            if (permissionModel.getIgnorePermissionCheckMtopApi() != null) {
                                return permissionModel.getIgnorePermissionCheckMtopApi().contains(mtopApi);
                            }
                        }
                    }
                }
                ResourcePackage resourcePackage = ResourcePackagePool.getInstance().getPackage(pluginId);
                if (resourcePackage instanceof PluginResourcePackage) {
                    PluginModel pluginModel = ((PluginResourcePackage)resourcePackage).getPluginModel();
                    if (pluginModel != null && TextUtils.equals(pluginModel.getAppId(), pluginId)
                            && pluginModel.getPermission() != null && !TextUtils.isEmpty(mtopApi)) {
                        PermissionModel permissionModel = PermissionModel.generateFromJSON(pluginModel.getPermission());
                        if (permissionModel.getIgnorePermissionCheckMtopApi() != null) {
                            return permissionModel.getIgnorePermissionCheckMtopApi().contains(mtopApi);
                        }
                    }
                }
            }
            // The app's own ignore list is checked both when no plugin is given and when the
            // plugin steps reached no decision.
            if (appModel.getPermissionModel() != null && !TextUtils.isEmpty(mtopApi)
                    && appModel.getPermissionModel().getIgnorePermissionCheckMtopApi() != null) {
                return appModel.getPermissionModel().getIgnorePermissionCheckMtopApi().contains(mtopApi);
            }
        }
        return false;
    }
}

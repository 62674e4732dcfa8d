/*
 * Helpers for the auth UI: a process-wide id counter, and the union of native API scope names
 * declared by an app and its plugins.
 */
package com.alibaba.triver.support.ui;

import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.ariver.resource.api.models.PermissionModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SupportUiUtils {
    /**
     * Starts at 1 and is only incremented, so the first nextId call returns 2.
     */
    private static AtomicInteger idCounter = new AtomicInteger(1);
    private static final String TAG = "SupportUiUtils";

    /**
     * The atomic increment gives concurrent callers distinct values until the int wraps past
     * Integer.MAX_VALUE.
     */
    public static int nextId() {
        return idCounter.addAndGet(1);
    }

    /**
     * Gathers the keys of every native API scope config on the app's permission model, on each app
     * info plugin and on each dynamic plugin. The HashSet drops duplicates, so app scopes {a, b}
     * and a plugin's {b, c} give {a, b, c} in no fixed order. appModel must be non-null. A null
     * dynamicPluginInfo, null lists, null plugins and null configs are skipped.
     */
    public static Set<String> collectNativeApiScopes(AppModel appModel, DynamicPluginInfo dynamicPluginInfo) {
        Set<String> nativeApiScopes = new HashSet<String>();

        PermissionModel model = appModel.getPermissionModel();
        if (model != null) {
            JSONObject apiScopeConfig = model.getNativeApiScopeConfig();
            if (apiScopeConfig != null) {
                nativeApiScopes.addAll(apiScopeConfig.keySet());
            }
        }

        //collect scopes from appinfo plugins
        if (appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getPlugins() != null) {
            List<PluginModel> pluginModels = appModel.getAppInfoModel().getPlugins();
            for (PluginModel pluginModel : pluginModels) {
                if (pluginModel != null) {
                    // The plugin's raw permission is parsed into a PermissionModel; a null result
                    // means that plugin adds no scopes.
                    PermissionModel pluginPermissionModel = PermissionModel.generateFromJSON(pluginModel.getPermission());
                    if (pluginPermissionModel != null) {
                        JSONObject apiScopeConfig = pluginPermissionModel.getNativeApiScopeConfig();
                        if (apiScopeConfig != null) {
                            nativeApiScopes.addAll(apiScopeConfig.keySet());
                        }
                    }
                }
            }
        }

        //collect scopes from dynamic info plugins
        if (dynamicPluginInfo != null && dynamicPluginInfo.getPluginModels() != null) {
            List<PluginModel> pluginModels = dynamicPluginInfo.getPluginModels();
            for (PluginModel pluginModel : pluginModels) {
                if (pluginModel != null) {
                    PermissionModel pluginPermissionModel = PermissionModel.generateFromJSON(pluginModel.getPermission());
                    if (pluginPermissionModel != null) {
                        JSONObject apiScopeConfig = pluginPermissionModel.getNativeApiScopeConfig();
                        if (apiScopeConfig != null) {
                            nativeApiScopes.addAll(apiScopeConfig.keySet());
                        }
                    }
                }
            }
        }

        return nativeApiScopes;
    }
}

/*
 * Builds the data prefetch tasks for an app launch and hands them to the DataPreloadPoint
 * extension. preLoad acts only at the DATA_PREFETCH point. It first picks a JSON config array by
 * the plugin named in the url's page or query, and otherwise from the app's launch params or the
 * remote config group keyed by app id. configProcessFilter then keeps the usable http and mtop
 * entries and tags them with the app model, plugin id and start params. The filtered entries are
 * returned only when the extension accepts them; missing input or an empty outcome yields null.
 */
package com.alibaba.triver.open.preload;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.alibctriver.util.AlibcTriverHelper;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.preload.core.IPreloadJob;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.point.DataPreloadPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DataPreloadJob implements IPreloadJob<DataPreloadJob.DataPreloadResultModel>, Serializable {

    @Override
    public DataPreloadResultModel preLoad(Map<String, Object> param, PreloadScheduler.PointType pointType) {
        if (pointType == PreloadScheduler.PointType.DATA_PREFETCH) {
            // appInfo and url must be present; startParams may be missing and is then passed on as
            // null.
            if (param == null || param.get("appInfo") == null || param.get("url") == null) {
                return null;
            }
            String url = param.get("url").toString();

            AppModel appModel = (AppModel) param.get("appInfo");
            Bundle startParams = (Bundle) param.get("startParams");
            long startToken = (long) param.get("startToken");
            PluginModel pluginModel = null;
            String finalPluginId = null;
            JSONArray preloadConfig = null;
            try {
                Uri uri = Uri.parse(url);
                String page = uri.getQueryParameter("page");
                String query = uri.getQueryParameter("query");
                // The target page comes from the page parameter, falling back to path when page is
                // empty.
                if (TextUtils.isEmpty(page)) {
                    page = uri.getQueryParameter("path");
                }
                if (!TextUtils.isEmpty(page)) {
                    // check has dynamicPlugin
                    Uri pageUri = Uri.parse(page);
                    if ("plugin-private".equals(pageUri.getScheme())) {
                        String pluginId = pageUri.getHost();
                        List<PluginModel> plugins = appModel.getAppInfoModel().getPlugins();
                        if (plugins != null) {
                            // The plugin's config is looked up as soon as the app declares any
                            // plugins, even if none matches pluginId; pluginModel and
                            // finalPluginId then stay null.
                            preloadConfig = getAvailableConfig(pluginId);
                            for (PluginModel plugin : plugins) {
                                if (TextUtils.equals(pluginId, plugin.getAppId())) {
                                    pluginModel = plugin;
                                    finalPluginId = plugin.getAppId();
                                    url = AlibcTriverHelper.appendQueryParams(uri, pageUri.getQuery()).toString();
                                    break;
                                }
                            }
                        }
                    }
                } else if (!TextUtils.isEmpty(query)) {
                    // The raw query string is parsed by wrapping it in a placeholder uri, so a
                    // query of pageId=123&x=1 yields a plugin id of 123.
                    Uri queryUri = Uri.parse("dynamic-plugin://query?" + query);
                    finalPluginId = queryUri.getQueryParameter("pageId");
                    if (!TextUtils.isEmpty(finalPluginId)) {
                        preloadConfig = getAvailableConfig(finalPluginId);
                    }
                }
                // With no plugin-specific config, the app-level config is used instead.
                if (preloadConfig == null) {
                    preloadConfig = getAvailableConfig(appModel);
                }
            } catch (Throwable e) {
                RVLogger.w(e.getMessage());
            }
            if (preloadConfig != null) {
                DataPreloadResultModel result = configProcessFilter(appModel, pluginModel, finalPluginId, startParams, preloadConfig, pointType);
                // An empty filtered list means nothing to prefetch, so the extension is not
                // called.
                if (result.orgData == null || result.orgData.isEmpty()) {
                    return null;
                }
                // Each task also gets the app node the point was given, on a copy of its entry, as
                // the entries stay part of the app's model.
                List<JSONObject> tasks = new ArrayList<>();
                for (JSONObject entry : result.orgData) {
                    JSONObject task = new JSONObject(new LinkedHashMap<>(entry));
                    task.put("app", param.get("appNode"));
                    tasks.add(task);
                }
                // The url goes to the extension along with the start token, with the plugin page
                // query appended when a plugin matched; a false result discards the job result.
                boolean flag = ExtensionPoint.as(DataPreloadPoint.class).create().onPreload(url, startToken, tasks);
                if (!flag) {
                    return null;
                }
                return result;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Looks up the prefetch config stored under the plugin id in the triver_data_prefetch_config
     * group; returns null when the group or entry is missing, the entry is empty, or parsing gives
     * no array.
     */
    private JSONArray getAvailableConfig(String pluginId) {
        Map<String, String> triverDataPrefetchConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_data_prefetch_config");
        if (triverDataPrefetchConfig != null) {
            String availableConfig = (String) triverDataPrefetchConfig.get(pluginId);
            if (!TextUtils.isEmpty(availableConfig)) {
                JSONArray jsonArray = JSON.parseArray(availableConfig);
                if (jsonArray != null) {
                    return jsonArray;
                }
            }
        }
        return null;
    }

    private JSONArray getAvailableConfig(AppModel appModel) {
        // The preloadConfig array in the launch params takes precedence over the remote config
        // group, which is keyed by the app id.
        if (appModel.getContainerInfo() != null) {
            JSONObject launchParams = appModel.getContainerInfo().getLaunchParams();
            if (launchParams != null) {
                JSONArray launchOptionJsonArray = launchParams.getJSONArray("preloadConfig");
                if (launchOptionJsonArray != null) {
                    return launchOptionJsonArray;
                }
            }
        }
        //从云端获取预加载任务
        Map<String, String> triverDataPrefetchConfig = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_data_prefetch_config");
        if (triverDataPrefetchConfig != null) {
            String availableConfig = (String) triverDataPrefetchConfig.get(appModel.getAppId());
            if (!TextUtils.isEmpty(availableConfig)) {
                JSONArray jsonArray = JSON.parseArray(availableConfig);
                if (jsonArray != null) {
                    return jsonArray;
                }
            }
        }

        return null;
    }

    @Override
    public Class<DataPreloadResultModel> getResultClazz() {
        return DataPreloadResultModel.class;
    }

    @Override
    public String getJobName() {
        return "open-data-prefetch";
    }

    private DataPreloadResultModel configProcessFilter(AppModel appModel, PluginModel pluginModel, String pluginId, Bundle startParams, JSONArray preloadConfig, PreloadScheduler.PointType pointType) {
        DataPreloadResultModel result = new DataPreloadResultModel();
        boolean hasPermission = appModel.getPermissionModel() != null;
        List<JSONObject> dataList = new ArrayList<>();
        // Entries are changed in place: the kept ones get appModel, pluginId and startParams
        // added, so the config array itself carries these keys afterwards.
        for (Object obj : preloadConfig) {
            if (obj == null) {
                continue;
            }
            JSONObject preloadObject = (JSONObject) obj;
            try {
                String preloadType = getPreloadType(preloadObject);
                // Entries without a params object are skipped before the type is checked.
                if (!pointConditionFilter(preloadObject, pointType)) {
                    continue;
                }
                // http requests are dropped when a permission model exists and the host matches no valid domain
                if ("http".equals(preloadType)) {
                    if (hasPermission) {
                        // When the plugin has a permission object, its own validDomain list
                        // replaces the app's valid domains for the check.
                        if (pluginModel != null && pluginModel.getPermission() != null) {
                            if (!hasHttpPermission(pluginModel.getPermission().getJSONArray("validDomain"), preloadObject)) {
                                continue;
                            }
                        } else if (!hasHttpPermission(appModel.getPermissionModel().getValidDomains(), preloadObject)) {
                            continue;
                        }
                    }
                } else if ("mtop".equals(preloadType)) {
                    // mtop requests are kept without a domain check
                } else {
                    // Any other type, including a missing one, is skipped.
                    continue;
                }
            } catch (Exception e) {
                RVLogger.e("DataPreloadJob", "preload config merge error", e);
                continue;
            }
            preloadObject.put("appModel", appModel);
            preloadObject.put("pluginId", pluginId);
            preloadObject.put("startParams", startParams);
            dataList.add(preloadObject);
        }
        result.orgData = dataList;
        return result;
    }

    private String getPreloadType(JSONObject preloadObject) {
        if (preloadObject != null && preloadObject.getString("type") != null) {
            return preloadObject.getString("type");
        }
        return null;
    }

    private boolean pointConditionFilter(@NonNull JSONObject preloadObject, PreloadScheduler.PointType pointType) {
        if (preloadObject.getJSONObject("params") == null) {
            return false;
        }
        return true;
    }

    /**
     * Each domain is used as a regex with matches(), so it must match the whole host.
     * An empty or null domain list denies the request.
     */
    private boolean hasHttpPermission(Collection jsonArray, @NonNull JSONObject preloadObject) {
        if (jsonArray == null || jsonArray.isEmpty()) {
            return false;
        }
        // The host comes from params.url; a url without a host makes matcher throw, and
        // configProcessFilter's catch then drops the entry.
        String host = Uri.parse(preloadObject.getJSONObject("params").getString("url")).getHost();
        for (Object s : jsonArray) {
            // For example, the domain pattern foo\.bar accepts host foo.bar but not a.foo.bar.
            if (Pattern.compile(s.toString()).matcher(host).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serializable result holding the filtered config entries, the same objects as in the config
     * array, before the per-task copies are made.
     */
    static class DataPreloadResultModel implements Serializable {
        List<JSONObject> orgData;
    }
}

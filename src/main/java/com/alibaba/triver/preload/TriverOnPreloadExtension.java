/*
 * Turns Triver lifecycle callbacks into scheduler triggers: each callback packs its arguments into
 * a map or JSON object under fixed keys and hands it to PreloadScheduler under the matching point
 * type. The static userAgent is written when a page opens and read when an app closes, so close
 * jobs receive the agent of the most recently opened page that had a render. App ids for resource
 * preloads come from a comma-separated list in CommonUtils and are built into a JSON object keyed
 * by id. appInfoPointPreload, onInitialized and onFinalized do nothing.
 */
package com.alibaba.triver.preload;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.Triver;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.point.OnPreloadPoint;
import com.alibaba.triver.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class TriverOnPreloadExtension implements OnPreloadPoint {

    /**
     * Starts empty, so a CLOSE_APP fired before any page with a render has opened carries an empty
     * agent.
     */
    private static String userAgent = "";

    @Override
    public void processCreatedPointPreload() {
        // Passes null data, so jobs at this point receive nothing from this callback.
        PreloadScheduler.getInstance().preLoad(PreloadScheduler.PointType.PROCESS_CREATE, null);
    }

    @Override
    public void createAppContext(App app) {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("app", app);
        PreloadScheduler.getInstance().preLoad(PreloadScheduler.PointType.CREATE_APP, bundle);
    }

    @Override
    public void closeAppPointPreload(App app) {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("app", app);
        bundle.put("userAgent", userAgent);
        if (app != null) {
            AppContext appContext = app.getAppContext();
            if (appContext != null) {
                Context context = appContext.getContext();
                // The appIds object is attached only when the app's context belongs to the main
                // process; elsewhere, or if the app, its AppContext or the context is null, the
                // key is absent.
                if (context != null && Triver.isMainProcess(context)) {
                    bundle.put("appIds", buildAppIds());
                }
            }
        }
        PreloadScheduler.getInstance().preLoad(PreloadScheduler.PointType.CLOSE_APP, bundle);
    }

    @Override
    public void appInfoPointPreload(String appId, long startToken, AppModel appInfo, Bundle startParams) {
    }

    @Override
    public void openPagePointPreload(Page page) {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("page", page);
        if (page != null && page.getRender() != null) {
            // Overwrites the shared agent on every page that has a render, so the last page opened
            // wins.
            userAgent = page.getRender().getUserAgent();
        }
        PreloadScheduler.getInstance().preLoad(PreloadScheduler.PointType.AFTER_OPEN_PAGE, bundle);
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void processDiedPreload() {
        PreloadScheduler.getInstance().preLoad(PreloadScheduler.PointType.PROCESS_DIED, null);
    }

    @Override
    public void onFinalized() {
    }

    /**
     * Splits the CommonUtils list on commas and maps each id to an empty array; for "a,b" the
     * result is {"a":[],"b":[]}. An empty or null list gives an empty object, and a repeated id
     * keeps a single key.
     */
    private static JSONObject buildAppIds() {
        String appIdStr = CommonUtils.appInfoPreload();
        JSONObject appIds = new JSONObject();
        if (!TextUtils.isEmpty(appIdStr)) {
            String[] ids = appIdStr.split(",");
            for (String id : ids) {
                appIds.put(id, new JSONArray());
            }
        }
        return appIds;
    }

    @Override
    public void resourcePointPreload() {
        JSONObject appIds = buildAppIds();
        PreloadScheduler.getInstance().preLoad(PreloadScheduler.PointType.PRELOAD_RESOURCE, appIds);
    }

    @Override
    public void prepareResources(AppModel appInfo, PluginModel pluginModel, String startUrl) {
        String preloadParam = startUrl;
        if (appInfo != null && appInfo.getContainerInfo() != null) {
            // When launch params exist, their preloadConfig value replaces the start URL entirely,
            // so a missing key leaves null and nothing is scheduled.
            JSONObject object = appInfo.getContainerInfo().getLaunchParams();
            if (object != null) {
                preloadParam = object.getString("preloadConfig");
            }
        }
        if (!TextUtils.isEmpty(preloadParam)) {
            Map<String, Object> bundle = new HashMap<>();
            bundle.put("preload", preloadParam);
            bundle.put("plugin", pluginModel);
            bundle.put("appInfo", appInfo);
            PreloadScheduler.getInstance().preLoad(PreloadScheduler.PointType.AFTER_PARSE_PACKAGE, bundle);
        }
    }

    @Override
    public void afterParsePackages(App app, PluginModel pluginModel, String startUrl) {
        String preloadParam = startUrl;
        if (app != null) {
            AppModel appInfo = app.getData(AppModel.class);
            if (appInfo.getContainerInfo() != null) {
                JSONObject object = appInfo.getContainerInfo().getLaunchParams();
                if (object != null) {
                    preloadParam = object.getString("preloadConfig");
                }
            }
        }
        if (!TextUtils.isEmpty(preloadParam)) {
            Map<String, Object> bundle = new HashMap<>();
            bundle.put("preload", preloadParam);
            bundle.put("app", app);
            bundle.put("plugin", pluginModel);
            // Unlike prepareResources, this bundle also carries the app, its start URL, the
            // derived query and the start token.
            bundle.put("appInfo", app != null ? app.getData(AppModel.class) : null);
            String url = app != null ? app.getStartUrl() : null;
            bundle.put("url", url);
            if (!TextUtils.isEmpty(url)) {
                try {
                    Uri uri = Uri.parse(url);
                    // The page path is taken from the path parameter, else from page. When one is
                    // found, its own query string wins, so path=pages/home?id=7 gives query id=7;
                    // otherwise the outer query parameter is used. Parse errors are swallowed, so
                    // the preload still goes out without a query.
                    String page = uri.getQueryParameter("path");
                    String query = uri.getQueryParameter("query");
                    if (TextUtils.isEmpty(page)) {
                        page = uri.getQueryParameter("page");
                    }
                    if (TextUtils.isEmpty(page)) {
                        bundle.put("query", query);
                    } else {
                        bundle.put("query", Uri.parse(page).getQuery());
                    }
                } catch (Throwable t) {
                    // ignore
                }
            }
            // The token is read from the app's scene params; for a null app the key maps to null.
            bundle.put("startToken", app != null ? Long.valueOf(app.getSceneParams().getLong("startToken")) : null);
            PreloadScheduler.getInstance().preLoad(PreloadScheduler.PointType.AFTER_PARSE_PACKAGE, bundle);
        }
    }

    @Override
    public void createActivityPreload(Map<String, Object> params) {
        // The caller's map is passed through unchanged.
        PreloadScheduler.getInstance().preLoad(PreloadScheduler.PointType.CREATE_ACTIVITY, params);
    }

    @Override
    public void dataPrefetch(AppNode _app, String _url, long startToken, AppModel appInfo, Bundle startParams) {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("appInfo", appInfo);
        bundle.put("url", _url);
        // startToken is autoboxed to a Long, the same type afterParsePackages stores under this
        // key.
        bundle.put("startToken", startToken);
        bundle.put("startParams", startParams);
        bundle.put("appNode", _app);
        PreloadScheduler.getInstance().preLoad(PreloadScheduler.PointType.DATA_PREFETCH, bundle);
    }
}

/*
 * Gathers static helpers that the mini-app container calls to classify URLs, processes, pages and
 * apps, and to look up plugin, preload, session and launch settings. Most methods read state
 * through App.getData, the app's start params Bundle or RVProxy services, and return a neutral
 * value (false, null, 0 or a default) as soon as a link in that chain is missing. Several page
 * checks build on each other: isFirstTab falls back to isHomePage, which uses isFirstPage and
 * canGoBack, and isStartPage compares names normalised by pageNameFilter. isFastMode writes its
 * decision back into the start params, so later calls read that stored flag instead of parsing the
 * URL again. The debug toast and alert helpers do nothing outside a debuggable build and post
 * their UI work to the container's UI executor.
 */
package com.alibaba.triver.kit.api.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.model.AppConfigModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarItemModel;
import com.alibaba.ariver.app.api.ui.tabbar.model.TabBarModel;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.UrlUtils;
import com.alibaba.ariver.resource.api.content.ResourcePackage;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.ContainerModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class TRiverUtils {

    public static String getAboutUrl() {

        // The remotely configured about URL wins when it is present and non-empty; otherwise the
        // built-in default below is used.
        Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("group_windmill_common");

        if (configMap != null && !TextUtils.isEmpty(configMap.get("aboutUrlForWeb"))) {
            return configMap.get("aboutUrlForWeb");
        }
        return "http://market.m.taobao.com/app/mtb/taobao-app-more/pages/about";
    }

    /**
     * 这个APP向用户授权
     */
    public static String getAuthUrl() {
        return "trvNative://authorize/settings";
    }

    public static String getAuthUrl(String appId) {
        // The native settings route from getAuthUrl() goes in as the "page" query value, and
        // Uri.Builder percent-encodes it, so isAuthPage can find it again through the URL hash or
        // its prefix.
        Uri uri = Uri.parse("https://m.duanqu.com").buildUpon()
                .appendQueryParameter("_ariver_appid", appId)
                .appendQueryParameter("page", getAuthUrl())
                .build();
        return uri.toString();
    }

    public static boolean isAboutPage(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Uri uri = Uri.parse(url).buildUpon()
                    .clearQuery().build();
            if (getAboutUrl().contains(uri.toString())) {
                return true;
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isAuthPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            // A match needs either the raw URL to start with the native route or the URL's hash
            // part (from UrlUtils.getHash) to equal it exactly.
            return url.startsWith(getAuthUrl()) || TextUtils.equals(getAuthUrl(), UrlUtils.getHash(url));
        } else {
            return false;
        }
    }

    public static String getAppId(Uri uri) {
        // getQueryParameter throws on opaque URIs such as "mailto:x", so those return null here. A
        // null uri is not guarded and throws.
        if (uri.isHierarchical()) {
            return uri.getQueryParameter("_ariver_appid");
        }
        return null;
    }

    public static boolean isOpenPerfLog(Uri uri) {
        if (uri != null) {
            // The cheap substring test skips query parsing for most URLs. Any value other than
            // "false" or "0" reads as true, so "?openPerfLog=1" turns the log on.
            if (uri.isHierarchical() && uri.toString().contains("openPerfLog")) {
                return uri.getBooleanQueryParameter("openPerfLog", false);
            }
        }
        return false;
    }

    public static boolean isOutLink(Uri uri) {
        if (uri != null) {
            if (uri.isHierarchical()) {
                // Only the exact value "1" marks an outside link. A missing parameter or any other
                // value gives false.
                if (TextUtils.equals(uri.getQueryParameter("_afc_link"), "1")) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public static String getWmlCode(Uri uri) {
        if (uri.isHierarchical()) {
            return uri.getQueryParameter("_wml_code");
        }
        return null;
    }

    public static boolean isTriverUrl(Uri uri) {
        // A non-empty app id parameter is the sole test. isWindmillUrl below makes the same test
        // on its own code parameter.
        return !TextUtils.isEmpty(getAppId(uri));
    }

    public static boolean isWindmillUrl(Uri uri) {
        return !TextUtils.isEmpty(getWmlCode(uri));
    }

    public static boolean needAuthentication(App app) {
        if (app == null) {
            return false;
        }
        // Cases: null app gives false, missing AppModel gives true, an AppModel without a
        // permission model gives false, and any other case gives true.
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return true;
        } else if (appModel.getPermissionModel() == null) {
            //如果默认授权不用展现
            return false;
        } else {
            return true;
        }
    }

    public static boolean needAuthentication(Page page) {
        if (page == null) {
            return false;
        }
        return needAuthentication(page.getApp());
    }

    public static boolean isFirstTab(TabBarModel tabBarModel, String url) {
        if (tabBarModel != null && tabBarModel.getItems() != null) {
            // Only the first tab item matters. Both its URL and the given URL are reduced to their
            // hash parts before comparing, so "index.html#pages/home" matches a tab whose URL is
            // "#pages/home".
            TabBarItemModel itemModel = tabBarModel.getItems().get(0);
            return itemModel != null && itemModel.getUrl() != null
                    && UrlUtils.getHash(itemModel.getUrl()).equals(UrlUtils.getHash(url));
        } else {
            return false;
        }
    }

    public static boolean isFirstPage(AppConfigModel appConfigModel, String url) {
        if (appConfigModel != null && appConfigModel.getPages() != null && appConfigModel.getPages().get(0) != null) {
            // The first entry of the app config's page list is compared with the hash part of the
            // URL, so entries are expected to be stored in that hash form.
            return appConfigModel.getPages().get(0).equals(UrlUtils.getHash(url));
        } else {
            return false;
        }
    }

    public static String getAppTemplateId(App app) {
        if (app == null) {
            return null;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (appModel != null) {
            // The template id comes from the AppInfoModel's template config; an app that has no
            // template config gives null.
            TemplateConfigModel templateConfigModel = appModel.getAppInfoModel().getTemplateConfig();
            if (templateConfigModel != null) {
                String templateId = templateConfigModel.getTemplateId();
                return templateId;
            }
        }
        return null;
    }

    public static boolean isARProcess() {
        String processName = ProcessUtils.getProcessName();
        // The check depends only on the process name ending with a fixed suffix; a null name gives
        // false.
        return processName != null && processName.endsWith("wml5");
    }

    public static boolean isMainProcess() {
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        // The main process is the one whose name equals the application's package name.
        return TextUtils.equals(ProcessUtils.getProcessName(), context.getPackageName());
    }

    public static boolean isTaobaoApp() {
        String processName = ProcessUtils.getProcessName();
        // The check depends only on the process name starting with a fixed package prefix; a null
        // name gives false.
        return processName != null && processName.startsWith("com.taobao.taobao");
    }

    public static String pageNameFilter(String pageName) {
        if (TextUtils.isEmpty(pageName)) return pageName;
        Uri uri = Uri.parse(pageName);
        String query = uri.getQuery();
        String scheme = uri.getScheme();
        String ret = pageName;
        if (!TextUtils.isEmpty(query)) {
            // From here on uri is the query-free form, so the scheme-removal step below also works
            // on the URL without its query.
            uri = uri.buildUpon().clearQuery().build();
            ret = uri.toString();
        }
        if (!TextUtils.isEmpty(scheme) && !"plugin".equals(scheme)) {
            // After the scheme is blanked, the leftover separator text ("://" or ":/") is cut from
            // the front by the two replaceFirst calls.
            ret = uri.buildUpon().scheme("").build()
                    .toString().replaceFirst("://", "").replaceFirst(":/", "");
        }
        return ret;
    }

    public static boolean isFirstTab(Page page) {
        if (page != null && page.getApp() != null) {
            // When the app has a tab bar, the tab model decides. Without one, the page counts as
            // the first tab only if it is the home page.
            if (page.getApp().getAppContext() != null && page.getApp().getAppContext().getTabBar() != null) {
                return isFirstTab(page.getApp().getAppContext().getTabBar().getTabbarModel(), page.getPageURI());
            } else {
                return TRiverUtils.isHomePage(page);
            }
        } else {
            return false;
        }
    }

    public static boolean isHomePage(Page page) {
        if (page != null && page.getApp() != null) {
            // A page shown as a tab is home. Otherwise it must be the first configured page and
            // also sit at the bottom of the page stack. A null page, or one with no app, counts as
            // home.
            if (page.getApp().getAppContext() != null && page.getApp().getAppContext().getTabBar() != null && page.getApp().getAppContext().getTabBar().isTabPage(page)) {
                return true;
            } else {
                return TRiverUtils.isFirstPage(page.getApp().getData(AppConfigModel.class), page.getPageURI()) && !canGoBack(page);
            }
        } else {
            return true;
        }
    }

    public static boolean canGoBack(Page page) {
        if (page != null && page.getApp() != null) {
            // An index above 0 among the app's child pages means pages sit beneath it, so going
            // back is possible.
            return page.getApp().getIndexOfChild(page) > 0;
        } else {
            return false;
        }
    }

    public static boolean isStartPage(Page page) {
        try {
            // The start page is the "page" query value of the launch URL stored as "ori_url". Both
            // sides go through pageNameFilter, and the current page is first reduced to its hash.
            // Any exception, including a null page, app or params, gives false.
            Uri uri = Uri.parse(page.getApp().getStartParams().getString("ori_url"));
            String startPageUrl = uri.getQueryParameter("page");
            return !TextUtils.isEmpty(startPageUrl) && TextUtils.equals(TRiverUtils.pageNameFilter(startPageUrl), TRiverUtils.pageNameFilter(UrlUtils.getHash(page.getPageURI())));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isPluginInvokeThisApi(String apiName) {
        // Only a non-empty name other than "app" and "appx" counts as a plugin call.
        if (TextUtils.isEmpty(apiName)) {
            return false;
        } else if ("app".equals(apiName)) {
            return false;
        } else if ("appx".equals(apiName)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 根据插件ID获取插件信息，包含静态插件和动态插件
     */
    public static PluginModel getPluginModelByPluginId(App app, String pluginId) {
        if (app == null) {
            return null;
        }
        if (pluginId == null) {
            return null;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return null;
        }
        AppInfoModel appInfoModel = appModel.getAppInfoModel();
        if (appInfoModel == null) {
            return null;
        }
        // Static plugins are searched before dynamic ones, and the first plugin whose app id
        // equals pluginId is returned. A null static list returns null without searching the
        // dynamic plugins.
        List<PluginModel> pluginModelList = appInfoModel.getPlugins();
        if (pluginModelList == null) {
            return null;
        }
        for (PluginModel pluginModel : pluginModelList) {
            if (pluginId.equals(pluginModel.getAppId())) {
                return pluginModel;
            }
        }

        //static app does not contain this plugin, then search dynamic plugins
        DynamicPluginInfo dynamicPluginInfo = app.getData(DynamicPluginInfo.class);
        if (dynamicPluginInfo == null) {
            return null;
        }
        List<PluginModel> dynamicPlugins = dynamicPluginInfo.getPluginModels();
        if (dynamicPlugins == null) {
            return null;
        }
        for (PluginModel pluginModel : dynamicPlugins) {
            if (pluginId.equals(pluginModel.getAppId())) {
                return pluginModel;
            }
        }
        return null;//no matched plugin
    }

    /**
     * 判断是否为二方插件
     */
    public static boolean isSecondPartyPlugin(PluginModel pluginModel) {
        if (pluginModel == null) {
            return false;
        }
        // A plugin model with no permission object is treated as second-party; a null model gives
        // false.
        return pluginModel.getPermission() == null;
    }

    /**
     * 判断从APP的相关配置中获取某个 url 是否需要预加载.
     *
     * @param app 指定的app
     * @param url 配置的url
     * @return true则表示需要预加载.
     */
    public static boolean isUrlInPreloadConfig(App app, String url) {
        if (app == null) {
            return false;
        }
        if (url == null) {
            return false;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return false;
        }
        ContainerModel containerModel = appModel.getContainerInfo();
        if (containerModel == null) {
            return false;
        }

        JSONObject launchParams = containerModel.getLaunchParams();
        if (launchParams == null) {
            return false;
        }
        // Walks launchParams.preloadConfig. An entry matches only if it is a JSON object with type
        // "http" and its params.url equals url exactly, for example
        // {"type":"http","params":{"url":"<url>"}}. Malformed entries are skipped rather than
        // failing the whole check.
        JSONArray preloadConfig = launchParams.getJSONArray("preloadConfig");
        if (preloadConfig == null) {
            return false;
        }
        for (Object preloadObj : preloadConfig) {
            if (!(preloadObj instanceof JSONObject)) {
                continue;
            }
            if (!"http".equals(((JSONObject) preloadObj).getString("type"))) {
                continue;
            }

            JSONObject params = ((JSONObject) preloadObj).getJSONObject("params");
            if (params == null) {
                continue;
            }
            if (url.equals(params.getString("url"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断应用是否是运河应用
     */
    public static boolean isCanalApp(App app) {
        if (app == null) {
            return false;
        }
        AppModel appModel = app.getData(AppModel.class);
        String bizType = null;
        // A missing AppModel or missing extend infos leaves bizType null, and null never equals
        // the fixed code, so the result is false.
        if (appModel != null && appModel.getExtendInfos() != null) {
            bizType = appModel.getExtendInfos().getString("bizType");
        }
        return TextUtils.equals(bizType, "10");
    }

    public static boolean isDebugControlPanelApp(App app) {
        String debugAppId = "68687029";
        if (app == null) {
            return false;
        }
        // The result is true only for the one fixed app id; a null app gives false.
        return debugAppId.equals(app.getAppId());
    }

    public static void toastInDebug(final String msg) {
        final RVEnvironmentService service = RVProxy.get(RVEnvironmentService.class);
        if (service == null) {
            return;
        }
        final Application applicationContext = service.getApplicationContext();
        // Nothing is shown unless the application is a debuggable build. A missing environment
        // service, executor service or UI executor silently skips the toast.
        if (applicationContext != null && CommonUtils.isApkDebug(applicationContext)) {
            RVExecutorService executorService = RVProxy.get(RVExecutorService.class);
            if (executorService == null) {
                return;
            }
            Executor executor = executorService.getExecutor(ExecutorType.UI);
            if (executor == null) {
                return;
            }
            // The toast is posted to the UI executor so callers on any thread can use this method.
            // Appending "" turns a null msg into the text "null".
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(applicationContext, msg + "", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void alertInDebug(final Activity activity, final String msg, final String title) {
        final RVEnvironmentService service = RVProxy.get(RVEnvironmentService.class);
        if (service == null) {
            return;
        }
        final Application applicationContext = service.getApplicationContext();
        // This method uses the same debug-only guards as toastInDebug. The dialog is built on the
        // given activity, so a finishing or null activity makes show() fail, and that failure is
        // caught and printed.
        if (applicationContext != null && CommonUtils.isApkDebug(applicationContext)) {
            RVExecutorService executorService = RVProxy.get(RVExecutorService.class);
            if (executorService == null) {
                return;
            }
            Executor executor = executorService.getExecutor(ExecutorType.UI);
            if (executor == null) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        new AlertDialog.Builder(activity).setMessage(msg).setTitle(title).setCancelable(true).create().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 从App中获取插件Zcache包信息
     */
    public static JSONObject getPluginZCacheInfoFromApp(App app, String pluginId) {
        if (app == null) {
            return null;
        }
        if (pluginId == null) {
            return null;
        }
        AppModel appModel = app.getData(AppModel.class);
        if (appModel == null) {
            return null;
        }
        AppInfoModel appInfoModel = appModel.getAppInfoModel();
        if (appInfoModel == null) {
            return null;
        }
        // Only static plugins are searched here, unlike getPluginModelByPluginId. The first match
        // returns its extendInfo "cacheInfo" object, or null if that plugin has no extend info.
        List<PluginModel> pluginModelList = appInfoModel.getPlugins();
        if (pluginModelList == null) {
            return null;
        }
        for (PluginModel pluginModel : pluginModelList) {
            if (pluginId.equals(pluginModel.getAppId())) {
                JSONObject extendInfo = pluginModel.getExtendInfo();
                if (extendInfo == null) {
                    return null;
                }
                return extendInfo.getJSONObject("cacheInfo");
            }
        }
        return null;
    }

    public static String getSessionId(Bundle startParams) {
        // A null Bundle gives "", but a Bundle without "sessionId" gives null. The App and Page
        // overloads below behave the same way.
        return startParams != null ? startParams.getString("sessionId") : "";
    }

    public static String getSessionId(App app) {
        return app != null
                ? (app.getStartParams() != null ? app.getStartParams().getString("sessionId") : "") : "";
    }

    public static String getSessionId(Page page) {
        return page != null && page.getApp() != null
                ? (page.getApp().getStartParams() != null ? page.getApp().getStartParams().getString("sessionId") : "") : "";
    }

    /**
     * 校验下载回来的资源包
     *
     * @return true resource is ok.
     */
    public static boolean verifyAppXResource(ResourcePackage resourcePkg, String stageName) {
        // Every failure and the final success are reported through the tracker under stageName
        // before the method returns.
        if (resourcePkg == null) {
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog(stageName, "resourcePkg = " + resourcePkg + " , resource pkg is null");
            return false;
        }
        Set<String> keySet = resourcePkg.keySet();
        if (keySet == null) {
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog(stageName, "resourcePkg = " + resourcePkg + " , resource pkg has no resource");
            return false;
        }
        // Each key must resolve to a resource of at least 100 bytes; the first one that fails
        // stops the check. An empty key set passes, because the loop never runs.
        for (String key : keySet) {
            Resource resource = resourcePkg.get(new ResourceQuery(key));
            if (resource == null) {
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog(stageName, "resourcePkg = " + resourcePkg + " , is empty , cancel preload.");
                return false;
            }
            byte[] data = resource.getBytes();
            if (data == null || data.length < 100) {
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog(stageName, "resource = " + key + " , is not Ok , cancel preload " + ", size = " + (data == null ? null : data.length));
                return false;
            }
        }
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog(stageName, "resourcePkg = " + resourcePkg + " , is Ok");
        return true;
    }

    public static String getStringMD5(String input) {
        return com.alibaba.ariver.kernel.common.utils.FileUtils.getMD5(input);
    }

    public static boolean isFastMode(App app) {
        if (app == null) {
            return false;
        }
        Bundle startParams = app.getStartParams();
        if (startParams == null) {
            return false;
        }
        // The decision is stored in the start params under "fastMode". The first call derives it
        // from the URL parameters and writes it back, and later calls return the stored value.
        // Only the exact string "true" enables fast mode; a missing map or key stores false.
        String key = "fastMode";
        if (startParams.containsKey(key)) {
            return startParams.getBoolean(key);
        }
        Map<String, String> paramsMap = TRiverUrlUtils.getAllUrlParam(app);
        if (paramsMap == null) {
            startParams.putBoolean(key, false);
            return false;
        }
        if (paramsMap.containsKey(key)) {
            String fastModeStr = paramsMap.get(key);
            startParams.putBoolean(key, "true".equals(fastModeStr));
            return "true".equals(fastModeStr);
        } else {
            startParams.putBoolean(key, false);
            return false;
        }
    }

    public static boolean isFastMode(Page page) {
        if (page == null) {
            return false;
        }
        return isFastMode(page.getApp());
    }

    public static boolean isBadShopBucket() {
        return TROrangeController.isBadBucket();
    }

    public static int getShopBucket(String output) {
        if (output == null) {
            return 0;
        }
        int bucket = 0;
        try {
            // The path is data.components.header_4.payload.bucket. Any missing object along it
            // throws a NullPointerException that is caught, leaving bucket at 0. A missing final
            // key also gives 0 through getIntValue.
            bucket = JSONObject.parseObject(output).getJSONObject("data").getJSONObject("components").getJSONObject("header_4").getJSONObject("payload").getIntValue("bucket");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bucket;
    }

    public static JSONObject getAppLaunchParams(App app) {
        if (app == null) {
            return null;
        }
        // Launch params come from the AppConfigModel, which is a different source from the
        // ContainerModel launch params read in isUrlInPreloadConfig.
        AppConfigModel appConfigModel = app.getData(AppConfigModel.class);
        if (appConfigModel == null) {
            return null;
        }
        return appConfigModel.getAppLaunchParams();
    }

    public static long getLongConfigFromAppJSON(String configKey, long defaultValue, App app) {
        JSONObject appJSON = getAppLaunchParams(app);
        if (appJSON == null) {
            return defaultValue;
        }
        try {
            // getLong returns a boxed Long, so a missing key gives null, and unboxing it throws.
            // The catch then falls through to defaultValue. The same path handles a missing key in
            // the boolean variant below.
            return appJSON.getLong(configKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static boolean getBooleanConfigFromAppJSON(String configKey, boolean defaultValue, App app) {
        JSONObject appJSON = getAppLaunchParams(app);
        if (appJSON == null) {
            return defaultValue;
        }
        try {
            return appJSON.getBoolean(configKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    public static String getStringConfigFromAppJSON(String configKey, String defaultValue, App app) {
        JSONObject appJSON = getAppLaunchParams(app);
        if (appJSON == null) {
            return null;
        }
        try {
            return appJSON.getString(configKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static App getAppByNode(Node node) {
        try {
            // An App is returned as itself, a Page maps to its owning app, and any other node type
            // or null gives null.
            if (node instanceof App) {
                return (App) node;
            } else if (node instanceof Page) {
                return ((Page) node).getApp();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Context getApplicationContextNullable() {
        RVEnvironmentService service = RVProxy.get(RVEnvironmentService.class);
        if (service == null) {
            return null;
        }
        return service.getApplicationContext();
    }

}

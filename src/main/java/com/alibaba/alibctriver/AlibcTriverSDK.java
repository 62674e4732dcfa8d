/*
 * Wraps TriverSDK initialization and adds dynamic-plugin preloading driven by the remote mini
 * config. During init it installs a logger proxy before the default pre-init, starts live support
 * after init, and registers a data-prefetch preload job after WindVane init. On success it calls
 * the caller's onReady and then registers a worker listener with two preload paths, each switched
 * on by a "true" flag under triver_common_config. When a worker is created, plugins from the
 * current page's suites that are on the preload_plugins list get their cached package read into
 * memory and a loadPlugin call posted to the worker. When a worker node is created, plugins
 * declared in that app's info model are posted for loading instead.
 */
package com.alibaba.alibctriver;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.alibcprotocol.route.config.AlibcConfigService;
import com.alibaba.alibcprotocol.route.model.ConfigDO;
import com.alibaba.alibcprotocol.route.model.FuncDO;
import com.alibaba.alibcprotocol.route.model.MiscDO;
import com.alibaba.alibcprotocol.route.model.PageDO;
import com.alibaba.alibcprotocol.route.model.PluginDO;
import com.alibaba.alibcprotocol.route.model.SuiteDO;
import com.alibaba.alibctriver.api.AlibcTriverLiveProxy;
import com.alibaba.alibctriver.preload.SuiteTemplateDataPreload;
import com.alibaba.alibctriver.proxy.AlibcTriverLogger;
import com.alibaba.alibctriver.util.AlibcTriverHelper;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.Worker;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.open.TriverSDK;
import com.alibaba.triver.utils.ZCachePackageUtils;

import java.util.ArrayList;
import java.util.List;

public class AlibcTriverSDK {

    private static final String TAG = "TriverSDK";

    private static final String TRIVER_COMMON_CONFIG = "triver_common_config";

    /**
     * 是否在应用启动前预加载动态插件
     */
    private static final String PRELOAD_DYNAMIC_PLUGIN_BAS = "preloadDynamicPluginBeforeAppStart";

    /**
     * 是否在应用启动后预加载动态插件
     */
    private static final String PRELOAD_DYNAMIC_PLUGIN_AAS = "preloadDynamicPluginAfterAppStart";

    /**
     * 可以进行预加载的动态容器
     */
    private static final String PRELOAD_PLUGINS = "preload_plugins";

    /**
     * 进行预加载的接入方
     */
    private static final String PRELOAD_APPKEY = "preload_appkey";

    private static final String OPEN_PRELOAD = "openPreload";


    /**
     * callback is dereferenced on both success and failure, so it must be non-null. The worker
     * listener is added only on success, after onReady has returned, so workers created before
     * that get no preload.
     */
    public static void init(Application application, final InitCallback callback) {
        TriverSDK.init(application,
                new TriverSDK.DefaultInitializer() {
                    @Override
                    public void onPreInit(Context context) {
                        // The proxy is set before super.onPreInit runs, so it is already in place
                        // during the default pre-init steps.
                        RVProxy.set(RVLogger.Proxy.class,
                                new AlibcTriverLogger());
                        super.onPreInit(context);
                    }

                    @Override
                    public void onPostInit(Context context) {
                        AlibcTriverSDK.initTbLive();
                    }

                    @Override
                    public void onWindVaneInit(Context context) {
                        super.onWindVaneInit(context);
                        // The preload job is registered only after the default WindVane init has
                        // finished.
                        AlibcTriverSDK.initPreload();
                    }
                },
                new TriverSDK.InitResultCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onReady();
                        com.alibaba.triver.triver_worker.v8worker.listener.WorkerListenerHub.addListener(new com.alibaba.triver.triver_worker.v8worker.listener.WorkerListenerHub.WorkerListener() {
                            @Override
                            public void onWorkerCreated(Worker worker) {
                                // The first gate is the app-key allow list stored under
                                // PRELOAD_APPKEY; when that list is absent from the config, every
                                // app key passes.
                                if (AlibcTriverHelper.isAppKeyAllowed(PRELOAD_APPKEY)) {
                                    try {
                                        JSONObject config = AlibcTriverHelper.getMiniConf();
                                        if (null != config) {
                                            JSONObject triverConfig = config.getJSONObject(TRIVER_COMMON_CONFIG);
                                            if (null != triverConfig) {
                                                // String.valueOf turns a missing entry into "null",
                                                // so only a stored true value (string or boolean)
                                                // passes the check below.
                                                String openPreload = String.valueOf(triverConfig.get(OPEN_PRELOAD));
                                                if ("true".equals(openPreload)) {
                                                    // The flag under PRELOAD_DYNAMIC_PLUGIN_BAS is
                                                    // checked again inside executeBeforePluginLoad, so
                                                    // both openPreload and that flag must be "true" for
                                                    // any plugin to load here.
                                                    executeBeforePluginLoad(worker);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        AlibcLogger.e(TAG, "data parse exception: " + e.getMessage());
                                    }
                                }
                            }

                            @Override
                            public void onWorkerNodeCreated(Worker worker, Node node) {
                                // This path depends only on the PRELOAD_DYNAMIC_PLUGIN_AAS flag
                                // and skips the app-key and openPreload checks used on worker
                                // creation.
                                if (openDynamicPluginPreload(PRELOAD_DYNAMIC_PLUGIN_AAS)) {
                                    executeAfterPluginLoad(worker, node);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String s, String s1) {
                        callback.onError(s, s1);
                    }
                });
    }

    /**
     * 读取页面中配置的动态插件包，并在 worker 中预加载允许预加载的插件
     */
    private static void executeBeforePluginLoad(final Worker worker) {
        // Nothing happens for a null worker or when the before-start flag is not the string
        // "true".
        if (null != worker && openDynamicPluginPreload(PRELOAD_DYNAMIC_PLUGIN_BAS)) {
            try {
                PageDO page = AlibcConfigService.getInstance().getPage();
                // Only plugins whose id appears in this list are preloaded. The list is empty when
                // the config or its misc part is missing, and then the loop below matches nothing.
                List<String> preloads = getPreloadPlugins();
                if (null != page) {
                    List<SuiteDO> suites = page.getSuites();
                    // The result holds one object per "miniapp_plugin" func across all suites, in
                    // suite order, so a plugin id can repeat.
                    JSONArray pluginList = parseDynamicPlugins(suites);
                    // 读取插件包并加载插件
                    for (int i = 0; i < pluginList.size(); i++) {
                        JSONObject pluginObj = (JSONObject) pluginList.get(i);
                        // pluginId is null when the func had no app id. A null never matches the
                        // list, because the list holds only String.valueOf results.
                        final String pluginId = pluginObj.getString("pluginId");
                        if (preloads.contains(pluginId)) {
                            // Plugins without a cached model are skipped entirely, so neither
                            // their package nor their worker load is touched.
                            PluginModel model = PluginInfoCenter.getCachedPluginModel(pluginId, "*");
                            if (null != model) {
                                // The plugin's tar is read into AlibcTriverHelper's in-memory
                                // cache under pluginId before the load is posted, and
                                // readPluginResource can then serve its files.
                                AlibcTriverHelper.loadPluginPackages(pluginId, ZCachePackageUtils.getPluginInstallPath(model.getPackageUrl()));
                                if (preloads.contains(pluginId)) {
                                    // Posting to the worker handler runs loadPlugin on the
                                    // worker's own thread, not on the listener's calling thread.
                                    worker.getWorkerHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            worker.loadPlugin(pluginId);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                // Any Throwable, including one from the config or parsing, ends the whole loop, so
                // plugins after the failing one are not preloaded.
                AlibcLogger.e(TAG, "execute preload dynamic plugin before app start exception: " + t.getMessage());
            }
        }

    }

    /**
     * 从小程序的 Node 中获取，预加载的插件
     */
    private static void executeAfterPluginLoad(final Worker worker, Node node) {
        // The node passed by the listener is cast to App, so a non-App node would fail here.
        if (null != node) {
            App app = (App) node;
            try {
                AppModel appModel = app.getData(AppModel.class);
                if (null != appModel) {
                    List<PluginModel> dynamicPlugins = null;
                    // The plugin list is used only when the app info and its plugins exist and the
                    // list is non-empty; otherwise nothing is posted.
                    if (appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getPlugins() != null
                            && appModel.getAppInfoModel().getPlugins().size() > 0) {
                        dynamicPlugins = appModel.getAppInfoModel().getPlugins();
                    }
                    if (null != worker && null != dynamicPlugins && !dynamicPlugins.isEmpty()) {
                        // The app's start params are handed to the worker before any plugin load
                        // is queued, so every queued load runs after the params are set.
                        worker.setStartupParams(app.getStartParams());
                        // One task is posted per declared plugin, in list order, each loading by
                        // the plugin's app id.
                        for (final PluginModel plugin : dynamicPlugins) {
                            worker.getWorkerHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    worker.loadPlugin(plugin.getAppId());
                                }
                            });
                        }
                    }

                }
            } catch (Throwable t) {
                AlibcLogger.e(TAG, "execute preload dynamic plugin after app start exception: " + t.getMessage());
            }
        }

    }

    public static void initTbLive() {
        // Startup fails at this point unless an AlibcTriverLiveProxy has been registered with
        // RVProxy by the host.
        RVProxy.get(AlibcTriverLiveProxy.class).initTbLive();
    }

    public static void initPreload() {
        // SuiteTemplateDataPreload runs at the scheduler's DATA_PREFETCH point.
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.DATA_PREFETCH, SuiteTemplateDataPreload.class);
    }


    /**
     * Returns true only when the misc mini config has a triver_common_config object whose
     * configKey entry reads "true"; a missing config, misc part or object, or any other value,
     * gives false.
     */
    private static boolean openDynamicPluginPreload(String configKey) {
        ConfigDO config = AlibcConfigService.getInstance().getConfig();
        // 插件预处理
        if (null != config) {
            MiscDO misc = config.getMisc();
            if (null != misc) {
                JSONObject adapterConfig = misc.getMiniConfJson().getJSONObject(TRIVER_COMMON_CONFIG);
                if (null != adapterConfig) {
                    if ("true".equals(adapterConfig.getString(configKey))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collects the preload_plugins array from the mini config, turning each element into its
     * string form, so a numeric id 123 becomes "123".
     */
    private static List<String> getPreloadPlugins() {
        ConfigDO config = AlibcConfigService.getInstance().getConfig();
        List<String> preloads = new ArrayList<>();
        if (null != config) {
            MiscDO misc = config.getMisc();
            if (null != misc) {
                JSONArray list = misc.getMiniConfJson().getJSONArray(PRELOAD_PLUGINS);
                for (int i = 0; i < list.size(); i++) {
                    preloads.add(String.valueOf(list.get(i)));
                }
            }
        }
        return preloads;
    }

    /**
     * Receives the outcome of init: onReady on success, and onError with the code and message
     * passed through unchanged from TriverSDK on failure.
     */
    public interface InitCallback {
        void onReady();

        void onError(String errorCode, String errorMsg);
    }

    /**
     * 页面资源预加载
     */
    public static void preloadResource(Context context, List<SuiteDO> suiteDOS) {
        // The appId-to-plugin map built from the suites is handed to TriverSDK as the preload
        // description.
        JSONObject appIdInfo = parseSuites(suiteDOS);
        TriverSDK.preloadResource(context, appIdInfo);
    }

    /**
     * Builds a map from app id to the plugins that app needs. A "miniapp" func with appType "1"
     * only ensures an empty entry for its app. A "miniapp_plugin" func adds its own plugin and
     * then each dynamic plugin with a non-empty id. For example, a plugin func whose baseUrl
     * points to app A, with appId P1, version 1.0 and one dynamic plugin P2, yields
     * {"A":[{"pluginId":"P1","requireVersion":"1.0"},{"pluginId":"P2",...}]}. Any other func type
     * is ignored.
     */
    public static JSONObject parseSuites(List<SuiteDO> suites) {
        // key:appId,value:需要预加载插件的列表
        JSONObject jsonObject = new JSONObject();
        if (null != suites && suites.size() > 0) {
            for (SuiteDO suiteDo : suites) {
                List<FuncDO> funcs = suiteDo.getFuncs();
                if (null != funcs && funcs.size() > 0) {
                    for (FuncDO func : funcs) {
                        String type = func.getType();
                        String appType = func.getAppType();
                        String baseUrl = func.getBaseUrl();
                        if ("miniapp".equals(type) && "1".equals(appType)) {
                            String appId = TRiverUtils.getAppId(Uri.parse(baseUrl));
                            // An existing array is kept, so several funcs pointing at the same app
                            // accumulate into one list, and duplicate plugin ids are not removed.
                            if (!jsonObject.containsKey(appId)) {
                                jsonObject.put(appId, new JSONArray());
                            }
                        } else if ("miniapp_plugin".equals(type)) {
                            String appId = TRiverUtils.getAppId(Uri.parse(baseUrl));
                            if (!jsonObject.containsKey(appId)) {
                                jsonObject.put(appId, new JSONArray());
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray(appId);
                            JSONObject pluginObj = new JSONObject();
                            String pluginId = func.getAppId();
                            // When the plugin func has no app id of its own, only its dynamic
                            // plugins are added, and the app still gets its (possibly empty)
                            // entry.
                            if (!TextUtils.isEmpty(pluginId)) {
                                pluginObj.put("pluginId", pluginId);
                                pluginObj.put("requireVersion", func.getVersion());
                                jsonArray.add(pluginObj);
                            }

                            List<PluginDO> dynamicPlugins = func.getDynamicPlugins();
                            // 支持多个动态容器
                            if (null != dynamicPlugins && !dynamicPlugins.isEmpty()) {
                                for (PluginDO plugin : dynamicPlugins) {
                                    JSONObject pluginObj2 = new JSONObject();
                                    String dynamicAppId = plugin.getAppId();
                                    if (TextUtils.isEmpty(dynamicAppId)) {
                                        continue;
                                    } else {
                                        pluginObj2.put("pluginId", dynamicAppId);
                                        pluginObj2.put("requireVersion", plugin.getVersion());
                                        jsonArray.add(pluginObj2);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
        return jsonObject;
    }

    /**
     * Flattens every "miniapp_plugin" func across all suites into a plain array of plugin
     * descriptors, with no grouping by app. executeBeforePluginLoad uses it to match against the
     * preload list.
     */
    public static JSONArray parseDynamicPlugins(List<SuiteDO> suites) {
        JSONArray array = new JSONArray();
        if (null != suites && suites.size() > 0) {
            for (SuiteDO suiteDo : suites) {
                List<FuncDO> funcs = suiteDo.getFuncs();
                for (FuncDO func : funcs) {
                    if (funcs.size() > 0 && "miniapp_plugin".equals(func.getType())){
                        String appId = func.getAppId();
                        String version = func.getVersion();
                        JSONObject pluginObj = new JSONObject();
                        if (!TextUtils.isEmpty(appId)) {
                            pluginObj.put("pluginId", appId);
                        }
                        if (!TextUtils.isEmpty(version)) {
                            pluginObj.put("requireVersion", version);
                        }
                        // The object is added even when both fields were empty, so a reader can
                        // get a null pluginId or requireVersion from it.
                        array.add(pluginObj);
                    }
                }
            }
        }
        return array;
    }

    /**
     * Both openApp overloads forward directly to TriverSDK; this one uses its default initializer.
     */
    public static void openApp(Context context, Uri uri, Bundle bundle) {
        TriverSDK.openApp(context, uri, bundle);
    }

    public static void openApp(Context context, Uri uri, Bundle bundle, TriverSDK.DefaultInitializer initializer) {
        TriverSDK.openApp(context, uri, bundle, initializer);
    }
}

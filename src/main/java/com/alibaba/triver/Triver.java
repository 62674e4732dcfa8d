/*
 * Launches mini-app containers from a URI and manages the instances already running. openApp first
 * ensures framework initialization and a cached device id. In the main process it then parses the
 * app id and handles the debug-only hot-change and cache-clear URI flags. After that it either
 * reuses an existing RVAppRecord through restartApp or builds start params in startAppByUri and
 * hands them to RVMain.startApp; any other process forwards the request over IPC instead. A
 * downgrade switch picks how reuse is judged: either a single record from getAppRecord, or the
 * open-mode proxy, which can allow several instances and evicts the one with the smallest start
 * token. Static caches for the process flags, utdid, the init flag and the data-synced flag are
 * shared by all calls.
 */
package com.alibaba.triver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.WorkerThread;
import android.support.v4.app.ActivityOptionsCompat;
import android.taobao.windvane.WindVaneSDK;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.integration.RVInitializer;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcClientKernelUtils;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.AppInfoCache;
import com.alibaba.triver.appinfo.core.PluginInfoCenter;
import com.alibaba.triver.appinfo.storage.AppInfoStorage;
import com.alibaba.triver.container.AppProcessManager;
import com.alibaba.triver.container.ContainerAnimModel;
import com.alibaba.triver.container.TriverProxyActivity;
import com.alibaba.triver.extensions.DefOpenModeExtension;
import com.alibaba.triver.impl.InitializerPrinter;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.event.TriverEventCenter;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.proxy.ITriverToolsProxy;
import com.alibaba.triver.kit.api.proxy.IUserTrackProxy;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;
import com.alibaba.triver.point.TriverAnalyticsPoint;
import com.alibaba.triver.point.TriverLifecyclePoint;
import com.alibaba.triver.point.TriverOpenModeProxy;
import com.alibaba.triver.resource.debug.DebugInfo;
import com.alibaba.triver.trace.TriverRemoteLog;
import com.alibaba.triver.utils.CommonUtils;
import com.alipay.mobile.jsengine.JSEngine2;

import java.util.List;
import java.util.Set;

/**
 * 小程序启动器类
 */
public class Triver {
    public static final String TAG = "AriverTriver:AppStarter";
    /**
     * Computed lazily by isMainProcess(Context) on its first call and reused afterwards; null
     * means it has not been computed yet.
     */
    private static Boolean isMainProcess;
    public static volatile AppModel currentAppxModel;

    /**
     * Guards initNecessary so the printer, initializer and event center are set up once per
     * process.
     */
    private static volatile boolean isInitNecessary = false;

    /**
     * triver所有组件的必要初始化
     *
     * @param context
     */
    public static synchronized void initNecessary(Application context) {
        // Checked inside the synchronized method, so concurrent first callers still run the setup
        // only once; every later call is a no-op.
        if (!isInitNecessary) {
            // The printer is set before RVInitializer.init so it is already in place when init
            // runs.
            RVInitializer.setPrinter(new InitializerPrinter());
            RVInitializer.init(context);
            TriverEventCenter.init();  //初始化triver事件中心
            // Set only after all three steps return; if one of them throws, the flag stays false
            // and the next call retries the whole sequence.
            isInitNecessary = true;
        }
    }

    /**
     * 是否已经初始化了UC JSEngine
     *
     * @return
     */
    public static synchronized boolean isInitUCJSEngine() {
        boolean initUCJSEngine = false;
        try {
            // Both SDKs must report initialized; any Throwable from either check is swallowed and
            // the result stays false.
            initUCJSEngine = WindVaneSDK.isInitialized() && JSEngine2.isInitialized();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return initUCJSEngine;
    }

    /**
     * 小程序根据requestCode启动api
     *
     * @param context
     * @param uri
     * @param params
     * @param requestCode
     */
    public static boolean openApp(Context context, Uri uri, Bundle params, int requestCode) {
        // A null bundle is replaced so the request code can always be stored; restartApp later
        // reads triverRequestCode to decide on startActivityForResult.
        if (params == null) {
            params = new Bundle();
        }
        params.putInt("triverRequestCode", requestCode);
        return openApp(context, uri, params);
    }

    /**
     * Cached device id, filled by getUtdid or by openApp and fetched again on each call while it
     * is still empty.
     */
    private static String utdid;

    public static String getUtdid() {
        // A failed lookup is not cached, so every call retries while the value is empty; the
        // application context comes from RVEnvironmentService and is cast to Application.
        if (TextUtils.isEmpty(utdid)) {
            try {
                Application appCtx = (Application) RVProxy.get(RVEnvironmentService.class).getApplicationContext();
                utdid = RVProxy.get(IUserTrackProxy.class).getUtdid(appCtx);
            } catch (Exception e) {
                // On failure the current value, possibly null, is returned unchanged.
                RVLogger.e(Triver.TAG, "get utdid error", e);
            }
        }
        return utdid;
    }

    /**
     * 启动小程序容器，根据openUrl启动小程序 And 触发小程序开启流程
     *
     * @param context
     * @param uri
     * @param params
     */
    public static boolean openApp(Context context, Uri uri, Bundle params) {
        // The full guarded init runs only when the application context is an Application;
        // otherwise only RVInitializer.init runs, without the printer or event center, and it
        // repeats on every call.
        if (context != null && context.getApplicationContext() instanceof Application) {
            // 任何方式打开小程序都必须首先确保triver整体完成初始化
            initNecessary((Application) context.getApplicationContext());
        } else {
            RVInitializer.init(context);
        }
        if (TextUtils.isEmpty(utdid)) {
            try {
                // Uses the passed context, not the application context; errors are only logged, so
                // launching continues without a utdid.
                utdid = RVProxy.get(IUserTrackProxy.class).getUtdid(context);
            } catch (Exception e) {
                RVLogger.e(Triver.TAG, "get utdid error", e);
            }
        }
        // Only the main process decides between reuse and new instances; other processes hand the
        // URI and params to the server side.
        if (isMainProcess(context)) {
            if (uri != null) {
                // 获取appId，如果解析失败，直接结束流程返回false
                String appId = TRiverUtils.getAppId(uri);

                // 尝试打开Analyzer工具进行调试
                startAnalyzerTools(context, uri, appId);

                // The analyzer tools call above has already run with the empty id; the failure is
                // logged before returning false.
                if (TextUtils.isEmpty(appId)) {
                    TriverRemoteLog.logEventWithAppId("Triver/Launch/Container", "START_APP_FAIL", TRiverUtils.getSessionId(params), appId, null);
                    return false;
                }

                // create() is called twice: the null check applies to the first result and
                // onStartApp runs on the second.
                if (ExtensionPoint.as(TriverLifecyclePoint.class).create() != null) {
                    ExtensionPoint.as(TriverLifecyclePoint.class).create().onStartApp(context, uri, params);
                }

                // 如果URL上有 _hot_change 参数并且当前APK为debug，启动热更新调试
                if (CommonUtils.isApkDebug() && isAppxHotChange(uri)) {
                    // Hot-change debugging needs both a debug APK and _hot_change=true; it
                    // replaces the normal launch and reports true even if startDebugByUri returned
                    // false.
                    startDebugByUri(context, uri, params);
                    return true;
                }

                // With _clear_cache=true the launch is replaced by an asynchronous cache clear; if
                // the switch turns the feature off, control falls through to a normal launch with
                // the same URI.
                if (isClearCache(uri)) {
                    // 开关可以关闭该功能
                    if (!CommonUtils.closeClearCacheByUrl()) {
                        // True means the clear was queued, not that any app started.
                        startClearCache(context, uri, params);
                        return true;
                    }
                }

                RVLogger.d("AriverInt:Main", "openApp: " + appId);

                // With the downgrade switch on, reuse is judged on one record from getAppRecord;
                // with it off, every record for the app id is weighed under the open-mode proxy.
                if (TROrangeController.downgradeInstanceOptimization()) {
                    // 如果降级开关打开了，走原来的逻辑
                    RVAppRecord appRecord = getAppRecord(appId, uri);
                    // A record is reusable only with a known activity class and a running task;
                    // anything less, including a shop URL that getAppRecord turns away, starts
                    // fresh.
                    if (appRecord == null || appRecord.getActivityClz() == null || appRecord.getRunningTaskInfo() == null) {
                        return startAppByUri(context, uri, params);
                    }
                    // 判断是否启动新的小程序实例
                    if (isNewInstance(appRecord, uri)) {
                        //结束旧的小程序实例，启动新的小程序
                        appRecord.finishClient();
                        // The old client is finished first so the new launch does not run
                        // alongside it.
                        return startAppByUri(context, uri, params);
                    } else {
                        //复用同一个小程序实例，restart app
                        Bundle startParams = parseParams(uri);
                        // URI query values go in first and caller params override them on
                        // duplicate keys; the ori_url and default flags that startAppByUri adds
                        // are not part of a restart.
                        if (params != null) {
                            startParams.putAll(params);
                        }
                        // leftOutRightIn is false, so the animation comes from the record's scene
                        // params or from the default container animation.
                        return restartApp(context, appRecord, startParams, false);
                    }
                } else {
                    // A null or empty list means no instance of this app id exists, so a fresh
                    // launch follows.
                    List<RVAppRecord> appRecordList = RVMain.getAppRecords(appId);
                    if (appRecordList == null || appRecordList.isEmpty()) {
                        return startAppByUri(context, uri, params);
                    }

                    // 首先获取OpenModeProxy的配置，如果没有配置，就使用默认的DefOpenModeExtension
                    TriverOpenModeProxy openModeProxy = RVProxy.get(TriverOpenModeProxy.class, true);
                    if (openModeProxy == null) {
                        openModeProxy = new DefOpenModeExtension();
                    }
                    // The mode is derived from the app id, the URI and all current records;
                    // MULTI_INSTANCE always ends in a fresh launch, and any other value goes to
                    // the single-instance handling below.
                    TriverOpenModeProxy.OpenMode openMode = openModeProxy.getOpenMode(appId, uri, appRecordList);
                    if (openMode == TriverOpenModeProxy.OpenMode.MULTI_INSTANCE) {
                        // 如果多实例启动达到了最大数量，需要回收一个实例出来
                        if (appRecordList.size() >= openModeProxy.getMaxInstanceCount(appId, uri)) {
                            RVAppRecord appRecord = findFirstRecord(appRecordList);
                            if (appRecord != null) {
                                appRecord.finishClient();
                            }
                        }
                        return startAppByUri(context, uri, params);
                    }
                    // Records that fail the validity check are neither reused nor finished here.
                    RVAppRecord appRecord = findValidRecord(appId, appRecordList);
                    if (appRecord != null) {  // 找到了有效的实例
                        // SingleMode NEW_INSTANCE forces replacement even when isNewInstance would
                        // allow reuse.
                        if (openModeProxy.getSingleMode(appId, uri) == TriverOpenModeProxy.SingleMode.NEW_INSTANCE) {
                            // 回收当前实例，启动新的实例
                            appRecord.finishClient();
                            return startAppByUri(context, uri, params);
                        }
                        // 判断是否启动新的小程序实例
                        if (isNewInstance(appRecord, uri)) {
                            //结束旧的小程序实例，启动新的小程序
                            appRecord.finishClient();
                            return startAppByUri(context, uri, params);
                        } else {
                            //复用同一个小程序实例，restart app
                            Bundle startParams = parseParams(uri);
                            if (params != null) {
                                startParams.putAll(params);
                            }
                            return restartApp(context, appRecord, startParams, false);
                        }
                    } else {  // 没有找到有效的实例，就走新启动的逻辑
                        return startAppByUri(context, uri, params);
                    }
                }
            }
            // Reached in the main process only when uri is null.
            return false;
        } else {
            // The forwarded bundle holds the URI and the caller params as given, so null params
            // stay null; true means the message was sent, not that an app started.
            Bundle data = new Bundle();
            data.putParcelable("openUri", uri);
            data.putBundle("openParams", params);
            IpcClientKernelUtils.sendMsgToServer("AriverMsg_App", 103, data);
            return true;
        }
    }

    /**
     * 尝试打开Analyzer工具进行调试
     *
     * @param context
     * @param uri
     * @param appId
     */
    private static void startAnalyzerTools(Context context, Uri uri, String appId) {
        // Precedence: the global close switch disables everything; a debug APK always starts the
        // tools; a release APK acts only when its switch allows, starting them for nbsn=DEBUG in
        // any case and stopping them otherwise. Any Throwable, including one from the proxy
        // lookup, is logged as a warning so launching goes on.
        try {
            if (!CommonUtils.closeAnalyzerTools()) {
                if (CommonUtils.isApkDebug()) {
                    RVProxy.get(ITriverToolsProxy.class).startAnalyzerTools(context, appId);
                } else {
                    if (!CommonUtils.closeToolsInRelease()) {
                        // uri is non-null here because both callers run this only inside their own
                        // uri null check.
                        String nbsn = uri.getQueryParameter("nbsn");
                        if ("DEBUG".equalsIgnoreCase(nbsn)) {
                            RVProxy.get(ITriverToolsProxy.class).startAnalyzerTools(context, appId);
                        } else {
                            RVProxy.get(ITriverToolsProxy.class).stopAnalyzerTools();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            RVLogger.w(TAG, "startAnalyzerTools: ", e);
        }
    }

    /**
     * uri中有_hot_change参数时, 启动热更新调试界面
     *
     * @param context
     * @param uri
     * @param params
     * @return
     */
    private static boolean startDebugByUri(Context context, Uri uri, Bundle params) {
        RVInitializer.init(context);

        String appId = TRiverUtils.getAppId(uri);
        if (TextUtils.isEmpty(appId)) {
            return false;
        }

        // The debug screen is reached by an implicit action, so an activity must handle this
        // action or startActivity throws ActivityNotFoundException.
        Intent intent = new Intent("com.alibaba.triver.tools.debug.hotchange");
        intent.putExtra("url", uri.toString());
        intent.putExtra("type", "hotChange");
        intent.putExtra("appId", appId);
        // An Application context cannot start an activity without NEW_TASK, so the flag is added
        // for it.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Clears cached app info off the main thread, then shows a toast. The app id all clears every
     * app info and plugin cache through clearTriverCache, while any other id clears only that
     * app's stored info. Returns true as soon as the task is queued, before clearing finishes, and
     * false when the URI has no app id.
     */
    private static boolean startClearCache(final Context context, Uri uri, Bundle params) {
        final String appId = TRiverUtils.getAppId(uri);
        if (TextUtils.isEmpty(appId)) {
            return false;
        }

        // AsyncTask runs doInBackground on a worker thread, which clearTriverCache needs as a
        // WorkerThread method, and onPostExecute on the UI thread where the toast is shown.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if ("all".equals(appId)) {
                    clearTriverCache();
                } else {
                    AppInfoStorage.getInstance().clear(appId);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                TriverToastUtils.showToast(context, context.getString(R.string.triver_clear_cache));
            }
        }.execute();
        return true;
    }

    /**
     * 通过uri启动应用
     *
     * @param context
     * @param uri
     * @param params
     */
    private static boolean startAppByUri(final Context context, Uri uri, final Bundle params) {
        // Launch params are built in layers, each overriding the one before on duplicate keys:
        // first the defaults (ori_url, enablePolyfillWorker, isTinyApp, and debug in a debug APK),
        // then the URI query values, then the caller params. For example, ?page=a with params
        // {page=b} starts with page=b.
        if (uri != null) {
            // 获取appId，如果解析失败，直接结束流程返回false
            final String originAppId = TRiverUtils.getAppId(uri);
            String appId = originAppId;
            if (TextUtils.isEmpty(appId)) {
                return false;
            }
            JSONObject monitorParams = new JSONObject();
            monitorParams.put("url", uri.toString());
            // The begin event goes to both the remote log and the RVMonitor flow log with the full
            // URI, under the parsed app id before any debug prefix.
            TriverRemoteLog.logEventWithAppId("Triver/Launch/Container", "START_APP_BEGIN", TRiverUtils.getSessionId(params), appId, monitorParams);
            RVProxy.get(RVMonitor.class).flowLog("START_APP_BEGIN", null, "AppStart", appId, null, monitorParams);

            Bundle startParams = new Bundle();
            startParams.putString("ori_url", uri.toString());
            startParams.putString("enablePolyfillWorker", "true");
            startParams.putBoolean("isTinyApp", true);

            if (CommonUtils.isApkDebug(context)) {
                startParams.putString("debug", "framework");
            }

            Bundle parseParams = parseParams(uri);
            if (parseParams != null) {
                startParams.putAll(parseParams);
            }

            if (params != null) {
                startParams.putAll(params);
            }

            // commit launch stage message
            TriverLaunchPointer launchPointer = TriverLaunchPointer.build().setAppId(appId)
                    .setStage("appStart")
                    .setStatus(1.0)
                    .setStartParams(startParams)
                    .create();
            // The launch stage is committed before the _debug removal and the superSplash override
            // below are applied.
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(launchPointer);

            // 如果是调试状态,生成调试key
            // 这里取APK属性, APK如果不是debug, 就不往下传这些信息
            Bundle bundle = new Bundle();
            // In a debug APK, _debug=true attaches DebugInfo built from the full URL and prefixes
            // the id, so app id abc starts as debugabc. In a release APK any _debug value, whether
            // from the URI or the caller, is dropped.
            if (CommonUtils.isApkDebug(context)) {
                if (isDebug(uri)) {
                    bundle.putSerializable("debugInfo", new DebugInfo(uri.toString()));
                    appId = "debug" + appId;
                }
            } else {
                startParams.remove("_debug");
            }

            // isToolsOpen travels in the scene bundle, not in startParams.
            if (RVProxy.get(ITriverToolsProxy.class).isToolsOpen()) {
                bundle.putBoolean("isToolsOpen", true);
            }

            // 跳转到小程序的计时起点
            final long startTime = params != null ? params.getLong("jumpAppStartTimeStamp", 0) : 0L;
            bundle.putLong("jumpAppStartTimeStamp", startTime);

            // The switch only downgrades YES to NO; every other superSplash value passes through
            // untouched.
            if ("YES".equals(startParams.getString("superSplash")) && CommonUtils.closeSuperSplash()) {
                startParams.putString("superSplash", "NO");
            }
            // Captured after the optional debug prefix, so both launch calls below use the same
            // id.
            String finalAppId = appId;
            // debug包的主进程中, 经由TriverAnalyticsPoint处理启动参数
            try {
                // In a debug APK in the main process, unless params set enableAnalytics to false,
                // the analytics point can veto the launch: if onStart returns false nothing
                // starts, yet true is still returned. Without a point, the app starts normally.
                if (CommonUtils.isApkDebug(context) && isMainProcess(context)
                        && (params == null || params.getBoolean("enableAnalytics", true))) {
                    TriverAnalyticsPoint tbcAnalyticsPoint = ExtensionPoint.as(TriverAnalyticsPoint.class).nullable().create();
                    RVProxy.getPrinter();
                    if (tbcAnalyticsPoint != null && !tbcAnalyticsPoint.onStart(context, startParams)) {
                        RVLogger.d("AriverTriverTriverNavHooker", "RVInitializer failed" + finalAppId);
                    } else {
                        RVMain.startApp(context, finalAppId, startParams, bundle);
                        RVLogger.d("AriverTriverTriverNavHooker", "nav to triver app appId:" + finalAppId);
                    }
                    return true;
                }
            } catch (Throwable e) {
                // A Throwable from the analytics step is logged and control falls through to the
                // plain launch below.
                RVLogger.e(TAG, "analytics error", e);
            }
            RVMain.startApp(context, finalAppId, startParams, bundle);
            RVLogger.d("AriverTriverTriverNavHooker", "nav to triver app appId:" + finalAppId);
            return true;
        }
        // A null URI starts nothing.
        return false;
    }

    /**
     * Starts the mini app inside a host container view instead of a new activity, passing
     * containerId as subPageContainerId. Unlike startAppByUri, caller params go in before the
     * debug flag and the URI query values, so a query value wins on a duplicate key. The url key
     * is not skipped, and there is no _debug or superSplash handling. The extras object goes to
     * RVMain.createFragment as given.
     */
    public static void createFragment(Context context, Uri uri, Bundle params, int containerId, RVMain.a extras) {
        if (uri != null) {
            // 获取appId，如果解析失败，直接结束流程
            final String originAppId = TRiverUtils.getAppId(uri);
            String appId = originAppId;
            if (TextUtils.isEmpty(appId)) {
                return;
            }

            startAnalyzerTools(context, uri, appId);

            Bundle startParams = new Bundle();
            startParams.putString("ori_url", uri.toString());
            startParams.putString("enablePolyfillWorker", "true");
            startParams.putInt("subPageContainerId", containerId);

            if (params != null) {
                startParams.putAll(params);
            }

            if (CommonUtils.isApkDebug(context)) {
                startParams.putString("debug", "framework");
            }

            // 将uri的query参数追加到启动参数中
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            // Empty keys and empty values are skipped and values are trimmed, so ?a=&b=%201 adds
            // only b=1.
            for (String key : queryParameterNames) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String value = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(value)) {
                    startParams.putString(key, value.trim());
                }
            }


            // commit launch stage message
            TriverLaunchPointer launchPointer = TriverLaunchPointer.build().setAppId(appId)
                    .setStage("appStart")
                    .setStatus(1.0)
                    .setStartParams(startParams)
                    .create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(launchPointer);

            Bundle bundle = new Bundle();

            // 跳转到小程序的计时起点
            final long startTime = params != null ? params.getLong("jumpAppStartTimeStamp", 0) : 0L;
            bundle.putLong("jumpAppStartTimeStamp", startTime);

            // No debug prefix is applied here, so a debug URI starts under its plain app id.
            RVMain.createFragment(context, appId, startParams, bundle, extras);
        }

    }

    /**
     * Brings an existing instance's activity back to front: CLEAR_TOP with SINGLE_TOP targets the
     * record's activity class, record_id and record_token identify the instance, and the new
     * params travel under startParams next to an empty sceneParams. NEW_TASK is added when the
     * record is a task root, and also whenever the start is not for a result. Returns false only
     * for a null record.
     */
    public static boolean restartApp(Context context,  RVAppRecord appRecord, Bundle startParams, boolean leftOutRightIn) {
        if (appRecord == null) {
            return false;
        }
        TriverRemoteLog.logEventWithAppId("Triver/Launch/Container", "RESTART_APP_BEGIN", TRiverUtils.getSessionId(startParams),
                appRecord.getAppId(), null);
        RVInitializer.init(context);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (appRecord.isTaskRoot()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle startBundle = new Bundle();
        startBundle.putParcelable("startParams", startParams);
        startBundle.putParcelable("sceneParams", new Bundle());
        intent.putExtras(startBundle);

        //set data
        intent.putExtra("record_id", appRecord.getAppId());
        intent.putExtra("record_token", appRecord.getStartToken());

        ActivityOptionsCompat optionsCompat = null;
        ContainerAnimModel animModel = new ContainerAnimModel();
        animModel.frontEnterAnim = R.anim.triver_pri_enter_up_in;
        animModel.backgroundEnterAnim = R.anim.triver_pri_enter_scale;
        animModel.frontExitAnim = R.anim.triver_pri_exit_scale;
        animModel.backgroundExitAnim = R.anim.triver_pri_exit_down_out;

        // The four defaults apply unless the record's scene params hold a ContainerAnimModel under
        // containerAnim, which then replaces them all.
        Bundle sceneBundle = appRecord.getSceneParams();
        if (sceneBundle != null) {
            Object obj = sceneBundle.getSerializable("containerAnim");
            if (obj != null) {
                animModel = (ContainerAnimModel) obj;
            }
        }

        // Only the front and background enter animations are passed; the exit pair in the model is
        // not used here.
        if (leftOutRightIn) {
            optionsCompat = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.ariver_fragment_translate_in_right, R.anim.ariver_fragment_translate_out_right);
        } else {
            optionsCompat = ActivityOptionsCompat.makeCustomAnimation(context, animModel.frontEnterAnim, animModel.backgroundEnterAnim);
        }

        // The replacement application context is not an Activity, so the start below always takes
        // the NEW_TASK branch and never runs for a result.
        if (context == null) {
            context = (Context) RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        }

        intent.setClass(context, appRecord.getActivityClz());

        // A request code is honored only when it is stored under triverRequestCode, as openApp
        // with a requestCode does, and only when context is an Activity.
        Integer startForResultId = (startParams == null || !startParams.containsKey("triverRequestCode")) ? null : startParams.getInt("triverRequestCode");
        // Animation options need API 16; older devices start the activity without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (startForResultId != null && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, startForResultId, optionsCompat.toBundle());
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent, optionsCompat.toBundle());
            }
        } else {
            if (startForResultId != null && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, startForResultId);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Launch", "End create activity");
        return true;
    }

    /**
     * Starts TriverProxyActivity without animation, carrying the real target intent, the app id
     * and the animation model as extras; the log records it as added to the main task. From a
     * non-Activity context NEW_TASK is required and no result can be requested; from an Activity,
     * a given request code starts it for a result.
     */
    static void startTargetWithProxy(Context context, String appKey, Intent targetIntent, ContainerAnimModel containerAnimModel, Integer startForResultId) {
        Intent proxyActivity = new Intent(context, TriverProxyActivity.class);
        proxyActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        proxyActivity.putExtra("appId", appKey);
        proxyActivity.putExtra("targetIntent", targetIntent);
        proxyActivity.putExtra("containerAnim", containerAnimModel);
        if (!(context instanceof Activity)) {
            proxyActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(proxyActivity);
        } else {
            if (startForResultId != null) {
                ((Activity) context).startActivityForResult(proxyActivity, startForResultId);
            } else {
                context.startActivity(proxyActivity);
            }
        }
        RVLogger.d(TAG, "new task mode, add proxy to main task");
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Launch", "End create activity");
    }

    /**
     * Moves the record's running task to the front with a slide-in animation on API 16 and later.
     * The record must have a running task info, since its id is read directly; returns false only
     * when no ActivityManager is available.
     */
    public static boolean reShowAppTask(final Context context, final RVAppRecord appRecord) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            return false;
        }

        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.ariver_fragment_translate_in_right, R.anim.ariver_fragment_translate_out_right);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mActivityManager.moveTaskToFront(appRecord.getRunningTaskInfo().id, 0, optionsCompat.toBundle());
        } else {
            mActivityManager.moveTaskToFront(appRecord.getRunningTaskInfo().id, 0);
        }
        return true;
    }

    /**
     * Finishes every instance whose start token AppProcessManager reports as active, removing its
     * activity proxy first. Null tokens and unknown records are skipped, and an exception on one
     * record is logged without stopping the loop. Returns true whenever a token list exists, even
     * an empty one, and false only for a null list.
     */
    public static boolean releaseAllApp() {
        List<Long> startTokenList = AppProcessManager.getInstance().getActiveStartTokens();
        if (startTokenList != null) {
            for (Long aStartToken : startTokenList) {
                if (aStartToken == null) {
                    continue;
                }
                try {
                    RVAppRecord temp = RVMain.getAppRecord(aStartToken);
                    if (temp != null) {
                        AppProcessManager.removeActivityProxy(temp.getAppId());

                        temp.finishClient();
                        RVLogger.d(TAG, "close app instance:" + temp.getAppId());
                    }
                } catch (Exception e) {
                    RVLogger.e(TAG, "releaseAllApp error", e);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * A negative start token means no active instance for the app id. Returns true only after the
     * record is found, its proxy removed and its client finished.
     */
    public static boolean releaseApp(final String appId) {
        long startToken = AppProcessManager.getInstance().getStartToken(appId);
        if (startToken > -1) {
            try {
                RVAppRecord temp = RVMain.getAppRecord(startToken);
                if (temp == null) return false;
                AppProcessManager.removeActivityProxy(temp.getAppId());
                temp.finishClient();
                RVLogger.d(TAG, "close app instance:" + temp.getAppId());
                return true;
            } catch (Exception e) {
                RVLogger.e(TAG, "releaseApp error：" + appId, e);
            }
        }
        return false;
    }

    /**
     * Copies each URI query parameter into a new bundle as a trimmed string, skipping empty keys,
     * empty values and the url key in any letter case. The result is never null; for example,
     * ?page=%20a%20&URL=x&e= gives just page=a.
     */
    private static Bundle parseParams(Uri startUri) {
        Bundle params = new Bundle();
        //输入的query
        Set<String> queryParameterNames = startUri.getQueryParameterNames();
        for (String key : queryParameterNames) {
            if (TextUtils.isEmpty(key) || "url".equals(key.toLowerCase())) {
                continue;
            }
            String value = startUri.getQueryParameter(key);
            if (!TextUtils.isEmpty(value)) {
                params.putString(key, value.trim());
            }
        }
        return params;
    }


    /**
     * Only stored and read through the setter and getter below; volatile so a value set on one
     * thread is seen on others.
     */
    private static volatile boolean dataSynced = false;

    public static void setDataSynced(boolean synced) {
        dataSynced = synced;
    }

    public static boolean isDataSynced() {
        return dataSynced;
    }

    /**
     * Only the exact lowercase value true counts, as in isAppxHotChange and isClearCache;
     * _debug=TRUE or _debug=1 gives false.
     */
    public static boolean isDebug(Uri uriParams) {
        String isDebug = uriParams.getQueryParameter("_debug");
        if ("true".equals(isDebug)) {
            return true;
        }
        return false;
    }

    private static boolean isAppxHotChange(Uri uriParams) {
        String isAppxHotChange = uriParams.getQueryParameter("_hot_change");
        if ("true".equals(isAppxHotChange)) {
            return true;
        }
        return false;
    }

    private static boolean isClearCache(Uri uriParams) {
        String isClearCache = uriParams.getQueryParameter("_clear_cache");
        if ("true".equals(isClearCache)) {
            return true;
        }
        return false;
    }

    /**
     * Compares the current process name with the package name once and caches the result for every
     * later call, whatever context is passed.
     */
    public static boolean isMainProcess(Context context) {
        if (isMainProcess == null) {
            isMainProcess = TextUtils.equals(ProcessUtils.getProcessName(), context.getPackageName());
        }
        return isMainProcess;
    }


    /**
     * Looks for an exact process-name match among the running processes; entries with an empty
     * name are ignored.
     */
    public static boolean isProcessAlive(Context context, String processName) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
            if (!TextUtils.isEmpty(runningAppProcessInfo.processName) && runningAppProcessInfo.processName.equals(processName)) {
                return true;
            }
        }
        return false;
    }

    private static Boolean isLiteProcess = null;

    /**
     * Cached on the first call: true when the process name contains :wml, false when the name is
     * empty.
     */
    public static boolean isTinyProcess() {
        if (isLiteProcess == null) {
            String curProcess = ProcessUtils.getProcessName();
            isLiteProcess = !TextUtils.isEmpty(curProcess) && curProcess.contains(":wml");
        }
        return isLiteProcess;
    }

    /**
     * Decides replacement versus reuse. newInstance=true forces a new instance, as does a missing
     * record or missing start params. Otherwise nbsource and nbsv of the running instance must
     * both equal the URI's, with both absent counting as equal; a running nbsv=1 against a URI
     * with nbsv=2 gives true. A null URI gives false, meaning reuse.
     */
    private static boolean isNewInstance(RVAppRecord appRecord, Uri uri) {
        if (uri == null) {
            return false;
        }

        String newInstance = uri.getQueryParameter("newInstance");
        if (TextUtils.equals("true", newInstance)) {
            return true;
        }

        if (appRecord == null) {
            return true;
        }
        Bundle bundle = appRecord.getStartParams();
        if (bundle == null) {
            return true;
        }
        String curInstanceNbsource = bundle.getString("nbsource");
        String curInstanceNbsv = bundle.getString("nbsv");

        String tryOpenNbsource = uri.getQueryParameter("nbsource");
        String tryOpenNbsv = uri.getQueryParameter("nbsv");

        //if different, we will create new instance.
        return !TextUtils.equals(curInstanceNbsource, tryOpenNbsource) || !TextUtils.equals(curInstanceNbsv, tryOpenNbsv);
    }

    public static boolean isTriverUrl(Uri uri) {
        return TRiverUtils.isTriverUrl(uri);
    }

    /**
     * startClearCache calls this from AsyncTask's background step; the app info cache is cleared
     * first, then the plugin cache.
     */
    @WorkerThread
    public static void clearTriverCache() {
        // 清除appinfo中的信息
        AppInfoCache.clearAppInfo();

        // 清除plugin中的信息
        PluginInfoCenter.clearCache();
    }

    /**
     * Shop URLs get no record unless the shop single-instance switch is on, so on the downgrade
     * path they always start fresh.
     */
    private static RVAppRecord getAppRecord(String appId, Uri uri) {
        RVAppRecord record = null;
        if (TRiverUrlUtils.isShop(uri.toString()) && !TBShopOrangeController.openShopSingleInstance()) {
            return null;
        }
        record = RVMain.getAppRecord(appId);
        RVLogger.d("AriverInt:Main", "getAppRecord: " + record);
        return record;
    }

    /**
     * Walks the list in order and returns the first record with both an activity class and running
     * task info, or null when none qualifies.
     */
    private static RVAppRecord findValidRecord(String appId, List<RVAppRecord> appRecordList) {
        for (RVAppRecord temp : appRecordList) {
            if (temp != null && temp.getActivityClz() != null && temp.getRunningTaskInfo() != null) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Returns the record with the smallest start token, or null for a null or empty list; on ties
     * the earlier position wins because only a strictly smaller token replaces it, so tokens [5,
     * 3, 3] return index 1.
     */
    private static RVAppRecord findFirstRecord(List<RVAppRecord> appRecordList) {
        if (appRecordList != null && appRecordList.size() > 0) {
            int size = appRecordList.size();
            if (size == 1) {
                return appRecordList.get(0);
            }
            int result = 0;
            long resultToken = appRecordList.get(0).getStartToken();
            for (int i = 1; i < size; i++) {
                RVAppRecord appRecord = appRecordList.get(i);
                long startToken = appRecord.getStartToken();
                if (startToken < resultToken) {
                    result = i;
                    resultToken = startToken;
                }
            }
            return appRecordList.get(result);
        }
        return null;
    }
}

/*
 * Sets up a mini-app container and opens mini-apps either full screen or embedded in a host view.
 * Initialisation runs the hooks of an InitLifecycleCallback around TRiverSDK.init: the default
 * hooks configure WindVane with UC core download settings and register the preload jobs, and then
 * AppInfoCore is set up and started. Two static flags are shared: sInit gates preloadResource,
 * openApp and renderApp, and sEnable4G is read by CustomUCService to allow core downloads on
 * mobile networks. Full-screen opening checks the network type and whether the UC core is present,
 * and may ask the user before downloading. Embedded rendering delivers a lifecycle-aware view
 * holder through a callback.
 */
package com.alibaba.triver.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.taobao.windvane.WindVaneSDK;
import android.taobao.windvane.b.g;
import android.taobao.windvane.base.IBridgeDelegateService;
import android.taobao.windvane.base.ILogService;
import android.taobao.windvane.base.IUCService;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.config.WVAppParams;
import android.taobao.windvane.extra.core.WVCore;
import android.taobao.windvane.extra.service.WVUCService;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.jsbridge.service.WVBridgeDelegateImpl;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.view.EmbedViewHelper;
import com.alibaba.ariver.integration.RVInitializer;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.baichuan.trade.common.ut.AlibcUserTracker;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.TRiverSDK;
import com.alibaba.triver.Triver;
import com.alibaba.triver.TriverEmbedLauncher;
import com.alibaba.triver.appinfo.core.AppInfoCore;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.preload.core.PreloadScheduler;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.open.api.DowngradeEnum;
import com.alibaba.triver.open.container.OpenAppContext;
import com.alibaba.triver.open.container.OpenContainerListener;
import com.alibaba.triver.open.container.OpenEmbedViewHolder;
import com.alibaba.triver.open.preload.AppxPreloadJob;
import com.alibaba.triver.open.preload.DataPreloadJob;
import com.alibaba.triver.open.preload.PluginPreloadJob;
import com.alibaba.triver.open.preload.WVRenderPreloadJob;
import com.alibaba.triver.open.proxy.IRouterProxy;
import com.taobao.uc.UCSoSettings;
import com.uc.webview.export.extension.UCCore;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mtopsdk.mtop.intf.Mtop;

public class TriverSDK {
    private static final String TAG = "TriverSDK";

    /**
     * Set once initialisation has run; volatile so a flag written on one thread is seen on others.
     * Nothing in this class clears it again.
     */
    private static volatile boolean sInit = false;

    /**
     * Read by CustomUCService.open4GDownload; only enable4GDownload sets it, and nothing here
     * resets it to false.
     */
    private static volatile boolean sEnable4G = false;

    /**
     * Passes a null initializer, so the full DefaultInitializer sequence is used.
     */
    public static void init(Application application, InitResultCallback callback) {
        init(application, null, callback);
    }

    /**
     * Runs the hooks in a fixed order: pre-init, WindVane, core SDK, preload jobs, post-init, then
     * the app-info core. onSuccess is reported on every call, including repeat calls that skip the
     * work, and onFail is never called from here.
     */
    public static void init(Application application, InitLifecycleCallback initializer, InitResultCallback callback) {
        if (!sInit) {
            // The flag is raised before the steps run, so a second call made while the first is
            // still running does not start the sequence again.
            sInit = true;
            if (initializer == null) {
                initializer = new DefaultInitializer();
            }
            initializer.onPreInit(application);
            initializer.onWindVaneInit(application);
            TRiverSDK.init(application);
            // Processes other than the main one also need the business handler registered before
            // any app can open in them.
            if (!ProcessUtils.isMainProcess()) {
                RVInitializer.registerBizHandler();
            }
            initializer.onPreloadInit(application);
            initializer.onPostInit(application);
            // The app-info core is started only after every hook has finished, so the preload jobs
            // are already registered when it starts.
            AppInfoCore.setUp();
            AppInfoCore.start();
        }
        callback.onSuccess();
    }

    //预加载小程序资源
    public static void preloadResource(Context context, JSONObject param) {
        // Before init the request is dropped without notice; afterwards param goes to the jobs
        // registered for PRELOAD_RESOURCE in initPreload.
        if (sInit) {
            PreloadScheduler.getInstance().preLoad(PreloadScheduler.PointType.PRELOAD_RESOURCE, param);
        }
    }

    /**
     * Only sets the flag. The UC service reads it when it decides whether to download, so the call
     * has to come before UCCore.startDownload to take effect.
     */
    public static void enable4GDownload() {
        sEnable4G = true;
    }

    /**
     * Any exception is logged and swallowed, so initialisation carries on even when WindVane could
     * not be configured.
     */
    private static void initWindVane(Context context) {
        try {
            //设置UC内核下载地址
            UCSoSettings.getInstance().setUCCoreRelease64(UC_CORE_URL_64)
                    .setUCCoreRelease32(UC_CORE_URL_32)
                    .setUCCoreDebug64(UC_CORE_URL_DEBUG_64)
                    .setUCCoreDebug32(UC_CORE_URL_DEBUG_32);
            // appKey and ttid come from the Mtop instance named "OPEN" and must already be
            // configured in that instance.
            WVAppParams params = new WVAppParams();

            //设置WindVane参数
            params.appKey = Mtop.instance("OPEN", context).getMtopConfig().appKey;
            params.ttid = Mtop.instance("OPEN", context).getMtopConfig().ttid;
            params.appVersion = "5.0.1.0";
            params.ucsdkappkeySec = new String[]{UC_KEY_SECRET};

            // Registers the bridge delegate as a class and the UC and log services as ready
            // instances, then initialises WindVane with the params built above.
            new WindVaneSDK.ServiceBuilder()
                    .register(IBridgeDelegateService.class, WVBridgeDelegateImpl.class) //自定义bridge导航回调
                    .registerObj(IUCService.class, new CustomUCService(context)) //自定义UC预加载相关配置服务
                    .registerObj(ILogService.class, new WindVaneLogService()) //日志接管
                    .init(context, params);
        } catch (Exception e) {
            RVLogger.e(TAG, "init WindVane in triver exception: " + e.getMessage());
        }
    }

    /**
     * WVRenderPreloadJob is registered under two points, resource preload and app close.
     * PluginPreloadJob runs on close and DataPreloadJob on data prefetch.
     */
    private static void initPreload() {
        //自定义预加载小程序资源插件实现
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PRELOAD_RESOURCE, AppxPreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.PRELOAD_RESOURCE, WVRenderPreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP, WVRenderPreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.CLOSE_APP, PluginPreloadJob.class);
        PreloadScheduler.getInstance().registerPreLoadJob(PreloadScheduler.PointType.DATA_PREFETCH, DataPreloadJob.class);
    }

    /**
     * Routes WindVane log calls to RVLogger: a, c and d go to debug, b to error and e to warning.
     * With a throwable, a and d append its stack trace to the message, b and e pass it on, and c
     * logs the message alone.
     */
    private static class WindVaneLogService implements ILogService {

        @Override
        public void a(String tag, String msg) {
            RVLogger.d(tag, msg);
        }

        @Override
        public void a(String tag, String msg, Throwable tr) {
            RVLogger.d(tag, msg + Log.getStackTraceString(tr));
        }

        @Override
        public void b(String tag, String msg) {
            RVLogger.e(tag, msg);
        }

        @Override
        public void b(String tag, String msg, Throwable tr) {
            RVLogger.e(tag, msg, tr);
        }

        @Override
        public void c(String tag, String msg) {
            RVLogger.d(tag, msg);
        }

        @Override
        public void c(String tag, String msg, Throwable tr) {
            RVLogger.d(tag, msg);
        }

        @Override
        public void d(String tag, String msg) {
            RVLogger.d(tag, msg);
        }

        @Override
        public void d(String tag, String msg, Throwable tr) {
            RVLogger.d(tag, msg + Log.getStackTraceString(tr));
        }

        @Override
        public void e(String tag, String msg) {
            RVLogger.w(tag, msg);
        }

        @Override
        public void e(String tag, String msg, Throwable tr) {
            RVLogger.w(tag, msg, tr);
        }

        /**
         * Reports a level as enabled when it is at or above the level of LogLevelEnum.DEBUG.
         */
        @Override
        public boolean a(int logLevel) {
            int debugLevel = LogLevelEnum.DEBUG.getLogLevel();
            return (debugLevel <= logLevel);
        }
    }

    /**
     * Supplies the UC core settings used by WindVane. Its download permission on mobile networks
     * follows the shared sEnable4G flag.
     */
    private static class CustomUCService extends WVUCService {

        public CustomUCService(Context mContext) {
            super(mContext);
        }

        //定制UC内核下载逻辑，移动网络下需先调用enable4GDownload
        @Override
        public int getCorePolicy() {
            return 1;
        }

        @Override
        public boolean open4GDownload() {
            // Returns false until enable4GDownload has been called, so a core download over a
            // mobile network waits for the user to accept the prompt in openAppInner.
            return sEnable4G;
        }

        @Override
        public void updateConfig(final android.taobao.windvane.extra.core.UCParamData config) {
            // Replaces whatever embedViewTypes the incoming config held with this fixed list.
            config.embedViewTypes = "0^^*,map,camera,ai-camera,canvas,weex-view";
        }
    }

    /**
     * Does nothing when init has not run or the URL is not a Triver URL. Unlike the overload
     * below, it never initialises and never sets a sessionId.
     */
    public static void openApp(Context context, Uri url, Bundle extraData) {
        if (sInit && TRiverUtils.isTriverUrl(url)) {
            // Logged at error level under the AriverPerformance tag as a stage marker with a
            // wall-clock timestamp.
            RVLogger.e("AriverPerformance", "[Thread:" + Thread.currentThread().getName() + "] [Stage:openApp] [Info:open MiniApp] [TimeStamp:" + System.currentTimeMillis() + "]", null);
            Bundle triverStartupParams = new Bundle();
            triverStartupParams.putBoolean("enableAnalytics", false);
            triverStartupParams.putBundle("triverOverParams", extraData);
            // Uses elapsedRealtime, a monotonic clock, so the start time is not affected by
            // changes to the wall clock.
            triverStartupParams.putLong("jumpAppStartTimeStamp", SystemClock.elapsedRealtime());
            openAppInner(context, url, triverStartupParams);
        }
    }

    /**
     * Initialises on first use from any Context, running the same steps as init. Here sInit is set
     * only after every step has finished.
     */
    public static void openApp(final Context context, final Uri url, Bundle extraData, DefaultInitializer initializer) {
        Bundle triverStartupParams = new Bundle();
        if (!sInit) {
            if (null == initializer) {
                initializer = new DefaultInitializer();
            }
            initializer.onPreInit(context);
            initializer.onWindVaneInit(context);
            // TRiverSDK.init takes the Application from an Activity, or the application context
            // for any other context.
            if (context instanceof Activity) {
                TRiverSDK.init(((Activity) context).getApplication());
            } else {
                // For a context that is not an Activity, the application context is cast to
                // Application.
                TRiverSDK.init((Application) context.getApplicationContext());
            }
            if (!ProcessUtils.isMainProcess()) {
                RVInitializer.registerBizHandler();
            }
            initializer.onPreloadInit(context);
            initializer.onPostInit(context);
            AppInfoCore.setUp();
            AppInfoCore.start();
            sInit = true;
        }

        // After the block above sInit is always true, so only the URL check can stop the launch
        // here.
        if (sInit && TRiverUtils.isTriverUrl(url)) {
            RVLogger.e("AriverPerformance", "[Thread:" + Thread.currentThread().getName() + "] [Stage:openApp] [Info:open MiniApp] [TimeStamp:" + System.currentTimeMillis() + "]", (Throwable) null);
            triverStartupParams.putBoolean("enableAnalytics", false);
            triverStartupParams.putBundle("triverOverParams", extraData);
            triverStartupParams.putLong("jumpAppStartTimeStamp", SystemClock.elapsedRealtime());
            // The sessionId is read from extraData when it is present.
            triverStartupParams.putString("sessionId", extraData != null ? extraData.getString("sessionId") : null);
            openAppInner(context, url, triverStartupParams);
        }
    }

    /**
     * Chooses how to launch based on network and core state. On wifi it opens at once. On another
     * network with the UC core present it records "exist" and opens. Otherwise it asks the user
     * before downloading the core, or downgrades.
     */
    private static void openAppInner(final Context context, final Uri url, final Bundle triverStartupParams) {
        // The network type is read through GlobalConfig.context, not the context passed in.
        String networkType = WVCore.getNetworkType(GlobalConfig.context);
        //wifi直接下载不提示
        if (TextUtils.equals("wifi", networkType)) {
            Triver.openApp(context, url, triverStartupParams);
            return;
        }

        final JSONObject trackParams = new JSONObject();
        //UC内核已经下载直接打开小程序
        if (WVUCWebView.getUCSDKSupport()) {
            trackParams.put("core_type", "exist");
            AlibcUserTracker.getInstance().trackAlarm(true, "uc_core_download", "", "", trackParams);
            Triver.openApp(context, url, triverStartupParams);
            return;
        }

        //4G流量提示，同意则下载打开小程序，不同意则降级
        trackParams.put("core_type", "download");
        // Posted to the main thread because the dialog and the Activity checks must run there.
        ExecutorUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // The size shown in the prompt depends on the active core URL. For example, the
                // 64-bit URL gives "20.0M" and any other URL gives "16.5M".
                double costMb = 0.0;
                double coreCostMb32 = 16.5;
                double coreCostMb64 = 20.0;
                if (TextUtils.equals(UC_CORE_URL_64, WVCore.getInstance().getCoreUrl())) {
                    costMb = coreCostMb64;
                } else {
                    costMb = coreCostMb32;
                }
                // A dialog needs a live Activity. Without one the download is not offered and the
                // URL goes to the router proxy's downgrade path with the UC_CORE key.
                if (null == context || !(context instanceof Activity) || ((Activity)context).isFinishing()) {
                    AlibcUserTracker.getInstance().trackAlarm(false, "uc_core_download", "ERROR_FINISH", "uc core not available activity cancel", new JSONObject());
                    RVProxy.get(IRouterProxy.class).downgrade(context, null, url.toString(), DowngradeEnum.UC_CORE.getKey());
                    return;
                }

                // setCancelable(false) means the prompt can only be dismissed through one of its
                // two buttons, so every path either opens the app or downgrades.
                new AlertDialog.Builder(context).setMessage("正在使用移动网络下载UC内核，预计消耗" + costMb + "M流量").setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The app is opened at once, and the core download and the wait for it run
                        // on an URGENT executor thread so the main thread is not blocked.
                        Triver.openApp(context, url, triverStartupParams);
                        ExecutorUtils.execute(ExecutorType.URGENT, new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    long start = System.currentTimeMillis();
                                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                                    // The listener is registered before startDownload so a fast
                                    // completion cannot fire before anyone is listening. Its a()
                                    // callback releases the latch.
                                    g.a().a(new android.taobao.windvane.b.b() {
                                        @Override
                                        protected void a() {
                                            super.a();
                                            countDownLatch.countDown();
                                        }
                                    });
                                    // Must come before startDownload so that open4GDownload
                                    // returns true when the UC service checks it.
                                    TriverSDK.enable4GDownload();
                                    UCCore.startDownload();
                                    //等待UC内核初始化完成，超时则上报失败
                                    try {
                                        // The wait is six times the configured UC init time. For
                                        // example, a configured 5000 ms gives a limit of 30000 ms.
                                        countDownLatch.await(TROrangeController.waitUCInitTime() * 6, TimeUnit.MILLISECONDS);
                                    } catch (InterruptedException e) {
                                        RVLogger.w(Log.getStackTraceString(e));
                                    }
                                    // Success is judged by whether the core is usable after the
                                    // wait, not by whether the latch reached zero, so a late but
                                    // finished init still counts as success.
                                    if (WVUCWebView.getUCSDKSupport()) {
                                        trackParams.put("costTime", String.valueOf(System.currentTimeMillis() - start));
                                        AlibcUserTracker.getInstance().trackAlarm(true, "uc_core_download", "", "", trackParams);
                                    } else {
                                        AlibcUserTracker.getInstance().trackAlarm(false, "uc_core_download", "ERROR_TIMEOUT", "init failed 4G timeout", trackParams);
                                    }
                                } catch (Throwable e) {
                                    // Any throwable from registering, downloading or tracking is
                                    // reported as ERROR_EXCEPTION, and nothing is rethrown from
                                    // the executor task.
                                    AlibcUserTracker.getInstance().trackAlarm(false, "uc_core_download", "ERROR_EXCEPTION", "init failed on exception" + e.getLocalizedMessage(), trackParams);
                                    RVLogger.w(Log.getStackTraceString(e));
                                }
                            }
                        });
                    }
                }).setNegativeButton("取消并退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining records a cancel alarm and sends the URL down the same UC_CORE
                        // downgrade path used when no Activity is available.
                        AlibcUserTracker.getInstance().trackAlarm(false, "uc_core_download", "Error_CANCEL", "uc core not available on cancel download", trackParams);
                        RVProxy.get(IRouterProxy.class).downgrade(context, null, url.toString(), DowngradeEnum.UC_CORE.getKey());
                    }
                }).setCancelable(false).create().show();
            }
        });
    }

    /**
     * Before init it fails at once with AC_INIT_FAILED. Otherwise it starts the app embedded in
     * the given activity and reports the resulting view through the callback.
     */
    public static void renderApp(FragmentActivity activity, Uri uri, Bundle extraData, final TriverRenderCallback callback) {
        if (!sInit) {
            if (callback != null) {
                callback.onFailure("AC_INIT_FAILED", "uninit");
            }
            return;
        }

        // Created before the launcher so the anonymous container listener can store the content
        // view in it before handing it to onSuccess.
        final TriverEmbedViewHolder holder = new TriverEmbedViewHolder();
        TriverEmbedLauncher embedLauncher = new TriverEmbedLauncher(activity) {
            @Override
            protected AppContext createAppContext(App app, FragmentActivity activity) {
                // Records the view-creation stage from the launcher's start time, then a second
                // stage marker at this point.
                RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, "viewCreate", launchStartTime);
                RVProxy.get(ITriverMonitorProxy.class).addStagePerformance(app, "viewCreated");
                return new OpenAppContext(app, activity, 0, new OpenContainerListener() {
                    @Override
                    public void addComponentView(View view) {
                        if (callback != null) {
                            // The holder is filled only when a callback exists. Each call gets a
                            // new, empty restore bundle.
                            holder.setContentView(view);
                            Bundle restoreBundle = new Bundle();
                            holder.setRestoreBundle(restoreBundle);
                            callback.onSuccess(holder);
                        }
                    }

                    @Override
                    public void onError(String code, String msg) {
                        if (callback != null) {
                            callback.onFailure(code, msg);
                        }
                    }

                    @Override
                    public void onReady() {
                        if (null != callback) {
                            callback.onRefresh();
                        }
                    }

                    @Override
                    public int getWidth() {
                        // Reports a size of 0 for width and height when no callback was given.
                        return callback != null ? callback.getWidth() : 0;
                    }

                    @Override
                    public int getHeight() {
                        return callback != null ? callback.getHeight() : 0;
                    }
                });
            }
        };
        // The launcher itself is the EmbedViewHelper, so lifecycle calls on the holder reach the
        // running app.
        holder.setEmbedViewHelper(embedLauncher);
        Bundle startOptions = new Bundle();
        startOptions.putBoolean("enableAnalytics", false);
        startOptions.putBundle("triverOverParams", extraData);
        startOptions.putLong("jumpAppStartTimeStamp", SystemClock.elapsedRealtime());
        embedLauncher.startFromUri(uri, startOptions);
        RVLogger.d(TAG, "renderApp: " + uri);
        // Resumes at once so the embedded app starts in the running state. A later onResume from
        // the host is then skipped until a pause or stop.
        holder.onResume();
    }

    /**
     * Guards lifecycle forwarding with flags so repeated calls are not passed on twice. Before the
     * first onResume it starts as paused and stopped.
     */
    private static class TriverEmbedViewHolder implements OpenEmbedViewHolder {

        private View contentView;

        private EmbedViewHelper embedViewHelper;

        private Bundle restoreBundle;

        private boolean resumed = false;

        private boolean paused = true;

        private boolean stopped = true;

        private boolean active = true;

        public void setContentView(View contentView) {
            this.contentView = contentView;
        }

        public void setEmbedViewHelper(EmbedViewHelper embedViewHelper) {
            this.embedViewHelper = embedViewHelper;
        }

        public void setRestoreBundle(Bundle restoreBundle) {
            this.restoreBundle = restoreBundle;
        }

        @Override
        public View getContentView() {
            return contentView;
        }

        @Override
        public Bundle getRestoreBundle() {
            return restoreBundle;
        }

        @Override
        public void onResume() {
            // Forwards only from a non-resumed state. For example, resume then resume forwards
            // once, while stop then resume forwards both.
            if (null != embedViewHelper && !resumed) {
                embedViewHelper.onResume();
                resumed = true;
                paused = false;
                stopped = false;
            }
        }

        @Override
        public void onStop() {
            // Stop is forwarded from a resumed or paused state and marks all three flags as
            // stopped.
            if (null != embedViewHelper && !stopped) {
                embedViewHelper.onStop();
                resumed = false;
                paused = true;
                stopped = true;
            }
        }

        @Override
        public void onPause() {
            // Pause is forwarded only from the resumed state. After a stop, or before the first
            // resume, it does nothing.
            if (null != embedViewHelper && !stopped && !paused) {
                embedViewHelper.onPause();
                resumed = false;
                paused = true;
            }
        }

        @Override
        public void onDestroy() {
            // Destroy is forwarded whenever a helper is set, whatever the flags say, and leaves
            // the holder stopped.
            if (null != embedViewHelper) {
                embedViewHelper.onDestroy();
                resumed = false;
                paused = true;
                stopped = true;
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Passes results straight through once a helper is set, regardless of lifecycle state.
            if (null != embedViewHelper) {
                embedViewHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Only the WindVane and preload hooks do work; the pre-init and post-init hooks are empty. A
     * subclass can override single hooks and keep the rest.
     */
    public static class DefaultInitializer implements InitLifecycleCallback {

        @Override
        public void onPreInit(Context context) {

        }

        @Override
        public void onWindVaneInit(Context context) {
            TriverSDK.initWindVane(context);
        }

        @Override
        public void onPreloadInit(Context context) {
            TriverSDK.initPreload();
        }

        @Override
        public void onPostInit(Context context) {

        }

    }

    /**
     * Hooks called in this order by init and the lazy openApp: pre-init, WindVane, preload and
     * post-init, with the core SDK initialised between WindVane and preload.
     */
    public interface InitLifecycleCallback {

        void onPreInit(Context context);

        void onWindVaneInit(Context context);

        void onPreloadInit(Context context);

        void onPostInit(Context context);
    }

    /**
     * Within this class only onSuccess is ever called.
     */
    public interface InitResultCallback {

        void onSuccess();

        void onFail(String errCode, String errInfo);
    }

    /**
     * Release core locations for 64-bit and 32-bit devices, set in initWindVane. The 64-bit one
     * also picks the larger size shown in the download prompt.
     */
    public static final String UC_CORE_URL_64 = "https://bcsdk.alicdn.com/8.6.2.32-U4-3-rc4/release/arm64-v8a/libkernelu4_zip_uc_3.22.1.58_windvane.so";
    public static final String UC_CORE_URL_32 = "https://bcsdk.alicdn.com/8.6.2.32-U4-3-rc4/release/armeabi-v7a/libkernelu4_zip_uc_3.22.1.58_windvane.so";

    /**
     * Debug-build core locations, given to the UC settings next to the release ones.
     */
    public static final String UC_CORE_URL_DEBUG_64 = "https://bcsdk.alicdn.com/8.6.2.32-U4-3-rc4/debug/arm64-v8a/libkernelu4_zip_uc_3.22.1.58_windvane.so";
    public static final String UC_CORE_URL_DEBUG_32 = "https://bcsdk.alicdn.com/8.6.2.32-U4-3-rc4/debug/armeabi-v7a/libkernelu4_zip_uc_3.22.1.58_windvane.so";

    /**
     * Passed as the only element of ucsdkappkeySec in the WindVane params.
     */
    private static final String UC_KEY_SECRET = "YOUR_UC_APP_KEY_SECRET";

}

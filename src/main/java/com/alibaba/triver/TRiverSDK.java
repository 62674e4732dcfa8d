/*
 * Starts the mini-app container once per process and tells waiting listeners how it went. An
 * accepted init call sets isIniting under the class lock and runs the synchronous setup on the
 * caller's thread. It then hands config reads, the cache switch and JS engine start-up to the
 * urgent executor. Only that task sets isInit and clears isIniting, so another init call made
 * while it runs does not start a second run. initTriverEngine can also be called on its own and
 * keeps its success. With shouldPreLaunch, the main process also registers a one-shot config
 * listener that may schedule a pre-launch.
 */
package com.alibaba.triver;

import android.app.Application;
import android.os.Process;
import android.taobao.windvane.WindVaneSDK;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.legacy.v8worker.V8Proxy;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.channel.AppInfoChannel;
import com.alibaba.triver.container.AppProcessManager;
import com.alibaba.triver.inside.impl.TriverEnvProxy;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IZCacheProxy;
import com.alibaba.triver.kit.api.utils.SPUtils;
import com.alibaba.triver.preload.PreloadRegistry;
import com.alibaba.triver.trace.TriverRemoteLog;
import com.alibaba.triver.utils.CommonUtils;
import com.alipay.mobile.jsengine.Delegate;
import com.alipay.mobile.jsengine.JSEngine2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TRiverSDK implements Serializable {
    /**
     * Config key read by the pre-launch listener. A value of "false", in any letter case, stops
     * the pre-launch, and any other value lets it go ahead.
     */
    private static final String ORANGE_KEY_OPEN_PRELAUNCH_MODE = "openPreLaunchMode";

    /**
     * Cached engine result. Once it is true, initTriverEngine returns at once without waiting or
     * touching JSEngine2 again.
     */
    private static volatile boolean isInitUCJSEngine = false;
    /**
     * True from an accepted init call until the executor task ends, whether the run succeeds or
     * fails. While it is set, init calls do not start another run.
     */
    private static volatile boolean isIniting = false;
    /**
     * Set only by the executor task after the engine step. A failed run leaves it false, so a
     * later init call starts over.
     */
    private static volatile boolean isInit = false;
    /**
     * Filled by the three-argument init. At the end of a run, the executor task calls every
     * non-null entry on the executor's thread.
     */
    private static volatile List<InitListener> initListeners = new ArrayList<>();

    //判断是否初始化了
    public synchronized static boolean isInit() {
        return isInit;
    }

    //init method, should only init once
    public static synchronized void init(Application application) {
        // Ignored once a run is in progress or done. This overload takes no listener, so the
        // caller can learn the outcome only by polling isInit.
        if (!isInit && !isIniting) {
            isIniting = true;
            doInit(application, false);
        }
    }

    /**
     * @param application 宿主 application
     * @param shouldPreLaunch 是否需要预启动
     */
    public static synchronized void init(Application application, boolean shouldPreLaunch) {
        if (!isInit && !isIniting) {
            isIniting = true;
            doInit(application, shouldPreLaunch);
        }
    }

    /**
     * Three cases. If init is already done, onSuccess runs at once on the caller's thread. If a
     * run is in progress, the listener is queued for that run. Otherwise it is queued and a new
     * run starts. A failed run clears both flags, so a retry lands in the last case.
     */
    public static synchronized void init(Application application, boolean shouldPreLaunch, InitListener listener) {
        if (!isInit && !isIniting) {
            isIniting = true;
            initListeners.add(listener);
            doInit(application, shouldPreLaunch);
        } else if (isInit) {
            listener.onSuccess();
        } else {
            initListeners.add(listener);
        }
    }

    /**
     * The caller holds the class lock and has already set isIniting. Everything up to the execute
     * call runs on the caller's thread, so this returns before the engine is up and before isInit
     * changes.
     */
    private static synchronized void doInit(final Application application, boolean shouldPreLaunch) {
        TriverEnvProxy.init(application);
        //1. Triver.initNecessary
        Triver.initNecessary(application);
        RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("Process", "process init start");
        JSONObject processInit = new JSONObject();
        processInit.put("ProcessId", Process.myPid());
        TriverRemoteLog.logEvent("Triver/Launch/Process", "PROCESS_INIT_FINISH", "", null);

        //2. preload some task
        PreloadRegistry.registerPreLoadJobs(application);
        //3. run the remaining init steps on the urgent executor
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.URGENT).execute(new Runnable() {
            @Override
            public void run() {
                SPUtils.initIfNeed();
                IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
                // In a non-main process the four common config groups are requested up front, and
                // the returned maps are not kept. The main process instead feeds the app-info
                // router config to AppInfoChannel.
                if (!ProcessUtils.isMainProcess()) {
                    configProxy.getConfigsByGroup("triver_common_config");
                    configProxy.getConfigsByGroup("ariver_common_config");
                    configProxy.getConfigsByGroup("triver_important_config");
                    configProxy.getConfigsByGroup("group_windmill_common");
                } else {
                    if (!CommonUtils.closeAppInfoRouter()) {
                        AppInfoChannel.getInstance().updateConfig(configProxy.getCustomConfigsByGroup("miniapp-appinfo-router-config"));
                        // Pushes the router group again on every later update of it. One listener
                        // is registered for each run that takes this branch.
                        RVProxy.get(IConfigProxy.class).registerListener("miniapp-appinfo-router-config", new IConfigProxy.ConfigListener() {
                            @Override
                            public void onConfigUpdate(Map<String, String> latestOrangeConfig) {
                                AppInfoChannel.getInstance().updateConfig(configProxy.getCustomConfigsByGroup("miniapp-appinfo-router-config"));
                            }
                        });
                    }

                }

                // A failure in the cache setup is only logged, so the engine still starts and the
                // listeners are still told.
                try {
                    Map<String, String> triverCommonConfig = configProxy.getConfigsByGroup("triver_common_config");
                    String zCacheSwitch = triverCommonConfig != null ? triverCommonConfig.get("triverZCacheSwitch") : "";
                    String zCacheBlackList = triverCommonConfig != null ? triverCommonConfig.get("triverZCacheBlackList") : "";
                    // A missing config map gives "", and a missing key gives null. Neither equals
                    // "close", so both leave the switch open. Only "close", in any letter case,
                    // turns it off.
                    boolean isSwitchOpen = !"close".equalsIgnoreCase(zCacheSwitch);
                    RVProxy.get(IZCacheProxy.class).setConfig(isSwitchOpen, zCacheBlackList);
                } catch (Throwable e) {
                    RVLogger.e("TRiverSDK", "init error", e);
                }
                // Can block this executor thread for up to 8 seconds while WindVaneSDK starts.
                boolean initEngineSuccess = initTriverEngine();
                if (initEngineSuccess) {
                    for (InitListener listener : initListeners) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                    // isInit changes only after every listener has returned, so a listener that
                    // calls isInit() still sees the old value.
                    isInit = true;
                } else {
                    for (InitListener listener : initListeners) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                    isInit = false;
                }
                // Cleared last, after either branch. After a failure both flags are false, so the
                // next init call starts a fresh run.
                isIniting = false;
            }
        });
        // Registered on the caller's thread, whatever the outcome of the executor task.
        if (shouldPreLaunch) {
            try {
                if (ProcessUtils.isMainProcess()) {
                    RVProxy.get(IConfigProxy.class).registerListener("ariver_common_config", new IConfigProxy.ConfigListener() {
                        @Override
                        public void onConfigUpdate(Map<String, String> newConfig) {
                            Map<String, String> configMap = RVProxy.get(IConfigProxy.class).getConfigsByGroup("ariver_common_config");
                            String preLaunctMode = configMap.get(ORANGE_KEY_OPEN_PRELAUNCH_MODE);
                            // The listener removes itself on the first update of the group, so
                            // each registration checks the pre-launch setting at most once.
                            RVProxy.get(IConfigProxy.class).unregisterListener("ariver_common_config", this);
                            // Example: "FALSE" returns without a pre-launch. A missing value, an
                            // empty one or "true" falls through to schedulePreLaunch.
                            if (!TextUtils.isEmpty(preLaunctMode) && preLaunctMode.equalsIgnoreCase(String.valueOf(false))) {
                                return;
                            }
                            AppProcessManager.getInstance().schedulePreLaunch(application, 0);
                        }
                    });
                }
            } catch (Throwable throwable) {
                // Covers only the registration. Errors thrown later inside onConfigUpdate are not
                // caught here.
                RVLogger.e("PreloadInitializer", "process preload error", throwable);
            }
        }
    }


    /**
     * 初始化JS引擎，WindVane未初始化时最多等待8秒
     */
    public static synchronized boolean initTriverEngine() {
        // Shares the class lock with the init overloads and isInit(), so those calls wait while
        // this method waits for WindVaneSDK.
        try {
            if (!isInitUCJSEngine) {
                // Polls every 100 ms, starting at once. The timer counts the latch down and
                // cancels itself when it first sees WindVaneSDK initialized.
                if (!WindVaneSDK.isInitialized()) {
                    final Timer timer = new Timer();
                    final CountDownLatch latch = new CountDownLatch(1);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                if (WindVaneSDK.isInitialized()) {
                                    latch.countDown();
                                    timer.cancel();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 0, 100);
                    // The boolean returned by await is not checked. After 8 seconds the engine
                    // step runs anyway, even if WindVaneSDK is still not initialized.
                    latch.await(8, TimeUnit.SECONDS);
                }
                // If JSEngine2 was already initialized by another caller, that counts as success
                // without a new delegate.
                if (!JSEngine2.isInitialized()) {
                    // With no V8Proxy registered, the flag stays false and the method reports
                    // failure.
                    if(RVProxy.get(V8Proxy.class, true) != null) {
                        Delegate delegate = RVProxy.get(V8Proxy.class).generateDelegate();
                        if (delegate == null) {
                            isInitUCJSEngine = false;
                        } else if (JSEngine2.Initialize(delegate)) {
                            isInitUCJSEngine = true;
                        } else {
                            isInitUCJSEngine = false;
                        }
                    }
                } else {
                    isInitUCJSEngine = true;
                }
            }
        } catch (Throwable e) {
            RVLogger.e("initTriverEngine Fail: " + e.getMessage());
        }
        return isInitUCJSEngine;
    }

    /**
     * Callbacks run on the executor thread at the end of a run, or on the caller's thread when
     * init was already done.
     */
    public interface InitListener {
        public void onSuccess();
        public void onFailure();
    }

}

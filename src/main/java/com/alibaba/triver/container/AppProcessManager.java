/*
 * Assigns mini app launches to a fixed pool of five sub-process slots and moves each slot through
 * a small state machine: free, ready, active, background, waiting and last used. Launch requests
 * go through selectLaunchSpec or acquireLaunchSpec, which pick a slot, start and bind its IPC
 * service and mark it active. Closing, backgrounding, memory trims and binder deaths then move
 * slots to other states. A worker HandlerThread runs CleanWorker, which turns waiting slots back
 * into free ones by unbinding and stopping their services and killing their processes. The slot
 * list, the limits and the AR settings are shared state, mostly guarded by the singleton's
 * monitor, and the limits come from the device level and the "triver_common_config" group.
 */
package com.alibaba.triver.container;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.ipc.IpcServerUtils;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.integration.ipc.server.RVAppRecord;
import com.alibaba.ariver.kernel.api.IIpcChannel;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.kernel.ipc.IpcChannelManager;
import com.alibaba.ariver.kernel.ipc.IpcClientKernelUtils;
import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.Measure;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.alibaba.triver.Triver;
import com.alibaba.triver.ipc.client.IpcMsgClientService;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IDeviceInfoProxy;
import com.alibaba.triver.point.OnPreloadPoint;
import com.alibaba.triver.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppProcessManager {
    /**
     * Action names passed to RVMonitor.flowLog when a launch slot is chosen, when a process is
     * released, and when a pre-launch finishes.
     */
    private static final String chooseLaunchActivityFinishAction = "CHOOSE_LAUNCH_ACTIVITY_FINISH";
    private static final String releaseProcessFinishAction = "RELEASE_PROCESS_FINISH";
    private static final String processRebootFinishAction = "PROCESS_REBOOT_FINISH";
    private static final String preLaunchProcessFinishAction = "PRELAUNCH_PROCESS_FINISH";
    /**
     * Keys read from the "triver_common_config" group by the config listener; each overrides one
     * per-tier limit below when its value is non-empty.
     */
    private static final String topMaxProcessNumKey = "topMaxProcessNum";
    private static final String mediumMaxProcessNumKey = "mediumMaxProcessNum";
    private static final String bottomMaxProcessNumKey = "bottomMaxProcessNum";
    private static final String topMaxIdleProcessNumKey = "topMaxIdleProcessNum";
    private static final String mediumMaxIdleProcessNumKey = "mediumMaxIdleProcessNum";
    private static final String bottomMaxIdleProcessNumKey = "bottomMaxIdleProcessNum";
    /**
     * Dimension and measure names registered in initMonitor; the AppMonitor commits below fill
     * values under these same names.
     */
    private static final String isHitHotStartKey = "IsHitHotStart";
    private static final String appIdKey = "AppID";
    private static final String phoneScoreKey = "phoneScore";
    private static final String triverProcessModule = "Triver_Process";
    private static final String launchProcessName = "LaunchProcess";
    /**
     * Public dimension keys for pre-launch reporting; reportPreLaunchStart and
     * reportPreLaunchSuccess set the phase to "start" or "succ".
     */
    public static final String preLaunchProcessKey = "PreLaunchProcess";
    public static final String preLaunchProcessPhaseKey = "PreLaunchProcessPhase";
    private static final String arAppListKey ="arAppList";
    private static final String enableArKey ="enableAr";
    /**
     * Fallback returned by getProcessName when the package name can't be read, so callers always
     * get a non-null name.
     */
    public static final String unknownProcessName = "unknown process";
    /**
     * preLaunchAction is the boolean intent extra that marks a pre-launch service start;
     * processMessageKey carries the Bundle forwarded to a sub-process.
     */
    public static final String preLaunchAction = "preLaunch";
    public static final String processMessageKey = "processMessage";
    /**
     * Per-tier limits, chosen by applyDeviceLevelLimits. The plain counts cap slots in active
     * status, and the idle counts cap slots that are ready or last used. Defaults are 4 and 2 for
     * the top tier, 3 and 1 for medium, and 1 and 1 for bottom. Remote config can overwrite them
     * at runtime.
     */
    public static int topMaxProcessCount = 4;
    public static int mediumMaxProcessCount = 3;
    public static int bottomMaxProcessCount = 1;
    public static int topMaxIdleProcessCount = 2;
    public static int mediumMaxIdleProcessCount = 1;
    public static int bottomMaxIdleProcessCount = 1;
    /**
     * Effective limits for this device, copied from one tier. selectLaunchSpec can also force
     * maxProcessCount to 0 or 1, and that holds until applyDeviceLevelLimits runs again on the
     * next config update.
     */
    private static int maxProcessCount;
    private static int maxIdleProcessCount;
    /**
     * AR app ids and switch from config. An AR app always runs in the last slot. arLock is the
     * monitor that selectLaunchSpec waits on while killArProcess frees that slot.
     */
    private String[] arAppIds;
    private boolean arEnabled;
    private Object arLock = new Object();

    /**
     * Static list filled once by the private constructor in the order wml1 to wml5. The find
     * helpers return the first match in this order, so lower-numbered slots are preferred, and
     * getLastProcessInfo relies on wml5 being last.
     */
    private static final List<ProcessInfo> processInfos = new ArrayList<>();

    /**
     * The worker thread runs CleanWorker, delayed pre-launches, AR kills and launch reports. It
     * stays null until startWorkerThread finds an application context in the main process, so code
     * that posts to workerHandler depends on that having happened.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;

    private static AppProcessManager instance = null;

    /**
     * The periodic cleaner. This exact object is what removeCallbacks and postDelayed pause and
     * re-queue. One-off cleanups use separate CleanWorker(true) objects, so they don't disturb
     * this schedule.
     */
    private CleanWorker cleanWorker = new CleanWorker();

    /**
     * initMonitor runs first so every later AppMonitor commit has a registered schema.
     * startWorkerThread runs before registerMemoryWatch because the memory watch's single retry is
     * posted on workerHandler; if the handler doesn't exist yet, that retry is skipped.
     */
    private AppProcessManager() {
        initMonitor();

        // Each spec pairs an activity class, an IPC service class and a process suffix. The suffix
        // appended to the package name gives the slot's process name, for example the package name
        // followed by ":wml1".
        ProcessSpec spec1 = new ProcessSpec();
        spec1.activityClass = TriverSubActivity.TriverSubActivity1.class;
        spec1.serviceClass = IpcMsgClientService.IpcMsgClientService1.class;
        spec1.processSuffix = ":wml1";

        ProcessInfo info1 = new ProcessInfo(spec1);
        
        processInfos.add(info1);

        ProcessSpec spec2 = new ProcessSpec();
        spec2.activityClass = TriverSubActivity.TriverSubActivity2.class;
        spec2.serviceClass = IpcMsgClientService.IpcMsgClientService2.class;
        spec2.processSuffix = ":wml2";

        ProcessInfo info2 = new ProcessInfo(spec2);

        processInfos.add(info2);

        ProcessSpec spec3 = new ProcessSpec();
        spec3.activityClass = TriverSubActivity.TriverSubActivity3.class;
        spec3.serviceClass = IpcMsgClientService.IpcMsgClientService3.class;
        spec3.processSuffix = ":wml3";

        ProcessInfo info3 = new ProcessInfo(spec3);

        processInfos.add(info3);

        ProcessSpec spec4 = new ProcessSpec();
        spec4.activityClass = TriverSubActivity.TriverSubActivity4.class;
        spec4.serviceClass = IpcMsgClientService.IpcMsgClientService4.class;
        spec4.processSuffix = ":wml4";

        ProcessInfo info4 = new ProcessInfo(spec4);

        processInfos.add(info4);

        ProcessSpec spec5 = new ProcessSpec();
        spec5.activityClass = TriverSubActivity.TriverSubActivity5.class;
        spec5.serviceClass = IpcMsgClientService.IpcMsgClientService5.class;
        spec5.processSuffix = ":wml5";

        ProcessInfo info5 = new ProcessInfo(spec5);

        processInfos.add(info5);

        try {
            // On every update the listener re-reads the whole group instead of using the map it is
            // passed. A null result is fetched once more with the same call; if it is still null,
            // each ternary yields "" and every limit keeps its current value.
            RVProxy.get(IConfigProxy.class).registerListener("triver_common_config", new IConfigProxy.ConfigListener() {
                @Override
                public void onConfigUpdate(Map<String, String> newConfig) {
                    try {
                        Map<String, String> configData = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
                        if (configData == null) {
                            configData = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
                        }

                        String topMax = configData != null ? configData.get(topMaxProcessNumKey) : "";
                        RVLogger.d("AriverTriver:AppStarter", "update max:" + topMax);
                        // Integer.valueOf throws on a non-numeric value. The outer catch only logs
                        // it, so the keys after the bad one are not applied in that update and
                        // applyDeviceLevelLimits is not run.
                        if (!TextUtils.isEmpty(topMax)) {
                            topMaxProcessCount = Integer.valueOf(topMax);
                        }

                        String mediMax = configData != null ? configData.get(mediumMaxProcessNumKey) : "";
                        RVLogger.d("AriverTriver:AppStarter", "update medium:" + mediMax);
                        if (!TextUtils.isEmpty(mediMax)) {
                            mediumMaxProcessCount = Integer.valueOf(mediMax);
                        }

                        String bottomMax = configData != null ? configData.get(bottomMaxProcessNumKey) : "";
                        RVLogger.d("AriverTriver:AppStarter", "update bottom:" + bottomMax);
                        if (!TextUtils.isEmpty(bottomMax)) {
                            bottomMaxProcessCount = Integer.valueOf(bottomMax);
                        }

                        String topIdleMax = configData != null ? configData.get(topMaxIdleProcessNumKey) : "";
                        RVLogger.d("AriverTriver:AppStarter", "update max idle:" + topIdleMax);
                        if (!TextUtils.isEmpty(topIdleMax)) {
                            topMaxIdleProcessCount = Integer.valueOf(topIdleMax);
                        }

                        String mediIdleMax = configData != null ? configData.get(mediumMaxIdleProcessNumKey) : "";
                        RVLogger.d("AriverTriver:AppStarter", "update medium idle:" + mediIdleMax);
                        if (!TextUtils.isEmpty(mediIdleMax)) {
                            mediumMaxIdleProcessCount = Integer.valueOf(mediIdleMax);
                        }

                        String bottomIdleMax = configData != null ? configData.get(bottomMaxIdleProcessNumKey) : "";
                        RVLogger.d("AriverTriver:AppStarter", "update bottom idle:" + bottomIdleMax);
                        if (!TextUtils.isEmpty(bottomIdleMax)) {
                            bottomMaxIdleProcessCount = Integer.valueOf(bottomIdleMax);
                        }

                        RVLogger.d("AriverTriver:AppStarter", "update ar config");
                        // While AR is on, a missing or empty app list keeps the previous arAppIds.
                        // Switching AR off clears them, so later membership checks fail.
                        arEnabled = TROrangeController.enableAr();
                        if (arEnabled) {
                            String mimiAppIds = configData != null ? configData.get(arAppListKey) : "";
                            if (!TextUtils.isEmpty(mimiAppIds)) {
                                try {
                                    arAppIds = mimiAppIds.split(",");
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                        } else {
                            arAppIds = null;
                        }

                        // Recomputes the effective limits from the updated tiers. This also
                        // replaces any 0 or 1 that selectLaunchSpec forced into maxProcessCount.
                        applyDeviceLevelLimits();
                    } catch (Exception e) {
                        RVLogger.e("AriverTriver:AppStarter", "onConfigUpdate exception:", e);
                    }
                }
            });
        } catch (Throwable throwable) {
            RVLogger.d("AriverTriver:AppStarter", throwable.getMessage());
        }

        // Computes the limits once at construction, so they are set even if the config listener
        // never fires.
        applyDeviceLevelLimits();

        startWorkerThread();
        registerMemoryWatch(true);
    }

    /**
     * Maps the device level to a tier. Level0 uses the top tier; Level1, Level2 and UNKNOWN use
     * medium; any other level uses bottom. If the device proxy throws, medium is used. For
     * example, with the defaults a Level1 device gets maxProcessCount 3 and maxIdleProcessCount 1.
     */
    private static void applyDeviceLevelLimits() {
        try {
            int deviceLevel = RVProxy.get(IDeviceInfoProxy.class).getDeviceLevel();
            if (deviceLevel == CommonUtils.DeviceLevel.Level0.ordinal()) {
                maxProcessCount = topMaxProcessCount;
                maxIdleProcessCount = topMaxIdleProcessCount;
            } else if (deviceLevel == CommonUtils.DeviceLevel.Level1.ordinal() ||
                    deviceLevel == CommonUtils.DeviceLevel.Level2.ordinal() ||
                    deviceLevel == CommonUtils.DeviceLevel.UNKNOWN.ordinal()) {
                maxProcessCount = mediumMaxProcessCount;
                maxIdleProcessCount = mediumMaxIdleProcessCount;
            } else {
                maxProcessCount = bottomMaxProcessCount;
                maxIdleProcessCount = bottomMaxIdleProcessCount;
            }
        } catch (Throwable throwable) {
            maxProcessCount = mediumMaxProcessCount;
            maxIdleProcessCount = mediumMaxIdleProcessCount;
        }
    }

    /**
     * The thread is created only in the main process once an application context exists. Otherwise
     * the method re-posts itself on the main looper every 5 s, with no retry limit. Once it
     * starts, the first periodic CleanWorker run comes 10 s later.
     */
    private void startWorkerThread() {
        Context applicationContext = RVProxy.get(RVEnvironmentService.class) == null ? null :
                RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        if (applicationContext == null || !ProcessUtils.isMainProcess()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    startWorkerThread();
                }
            }, 5000);
        } else {
            workerThread = new HandlerThread("AppManagerThread");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
            // Removing before posting leaves at most this one queued copy of the periodic cleaner
            // on the new handler.
            workerHandler.removeCallbacks(cleanWorker);
            workerHandler.postDelayed(cleanWorker, 10000);
        }
    }

    /**
     * With retry true, a missing context or a non-main process schedules one more attempt after 5
     * s on the worker handler. That attempt passes false, so it is not repeated, and no attempt is
     * scheduled when the worker handler doesn't exist.
     */
    private void registerMemoryWatch(boolean retry) {
        Context applicationContext = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        if (applicationContext == null || !ProcessUtils.isMainProcess()) {
            if (retry) {
                if (workerHandler != null) {
                    workerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerMemoryWatch(false);
                        }
                    }, 5000);
                }
            }
        } else {
            RVLogger.d("AriverTriver:AppStarter", "registerMemoryWatch in");
            applicationContext.registerComponentCallbacks(new ComponentCallbacks2() {
                @Override
                public void onTrimMemory(int i) {
                    RVLogger.e("AriverTriver:AppStarter", "onTrimMemory:" + i);
                    // cleanIdleProcesses and releaseBackgroundProcesses lock on instance, and the
                    // callback is registered inside the constructor before instance is assigned.
                    // The early return avoids locking on null in that window.
                    if (instance == null) {
                        return;
                    }
                    // Moderate and background trims only mark idle slots above the idle limit. Low
                    // and moderate force every ready and last-used slot to waiting. Critical and
                    // complete do the same and also queue background slots with an immediate
                    // one-off cleanup. Any other level is ignored.
                    switch (i) {
                        case TRIM_MEMORY_RUNNING_MODERATE:
                            cleanIdleProcesses(false);
                            break;
                        case TRIM_MEMORY_RUNNING_LOW:
                            cleanIdleProcesses(true);
                            break;
                        case TRIM_MEMORY_RUNNING_CRITICAL:
                            cleanIdleProcesses(true);
                            releaseBackgroundProcesses();
                            break;
                        case TRIM_MEMORY_BACKGROUND:
                            cleanIdleProcesses(false);
                            break;
                        case TRIM_MEMORY_MODERATE:
                            cleanIdleProcesses(true);
                            break;
                        case TRIM_MEMORY_COMPLETE:
                            cleanIdleProcesses(true);
                            releaseBackgroundProcesses();
                            break;
                    }
                }

                @Override
                public void onConfigurationChanged(Configuration configuration) {
                }

                @Override
                public void onLowMemory() {
                }
            });
        }
    }

    /**
     * Lazily creates the singleton with a double check. The first call runs the whole constructor,
     * including the slot setup, the config listener, the worker thread and the memory watch.
     */
    public static AppProcessManager getInstance() {
        if (instance == null) {
            synchronized (AppProcessManager.class) {
                if (instance == null) {
                    instance = new AppProcessManager();
                }
            }
        }
        return instance;
    }

    /**
     * Predicts the process name a launch would use without changing any slot. The order is last
     * used, ready, free (only while active slots are below the limit), background, then active. It
     * returns null when maxProcessCount is 0, or for example when every slot is waiting. Unlike
     * getNextLaunchSpec, it considers background slots and has no main-process fallback.
     */
    public String getNextProcessName() {
        if (maxProcessCount == 0) {
            return null;
        }
        ProcessInfo lastUsed = findLastUsedProcess();
        if (lastUsed != null) {
            return getProcessName(lastUsed);
        }
        ProcessInfo idle = findIdleProcess();
        if (idle != null) {
            return getProcessName(idle);
        }
        if (countInUseProcesses() < getMaxProcessCount()) {
            ProcessInfo free = findFreeProcess();
            if (free != null) {
                return getProcessName(free);
            }
        }
        ProcessInfo bg = findBackgroundProcess();
        if (bg != null) {
            return getProcessName(bg);
        }
        ProcessInfo active = findActiveProcess();
        if (active != null) {
            return getProcessName(active);
        }
        return null;
    }

    public void reportPreLaunchStart(){
        DimensionValueSet dimensionValueSet = DimensionValueSet.create();
        dimensionValueSet.setValue(preLaunchProcessKey, "1");
        dimensionValueSet.setValue(preLaunchProcessPhaseKey, "start");
        AppMonitor.Stat.commit(triverProcessModule, launchProcessName, dimensionValueSet, null);
    }

    public void reportPreLaunchSuccess(){
        DimensionValueSet dimensionValueSet = DimensionValueSet.create();
        dimensionValueSet.setValue(preLaunchProcessKey, "1");
        dimensionValueSet.setValue(preLaunchProcessPhaseKey, "succ");
        AppMonitor.Stat.commit(triverProcessModule, launchProcessName, dimensionValueSet, null);
    }

    /**
     * IsHitHotStart is true when the chosen slot's process is already running at report time,
     * which marks a warm start. The device score goes in as the single measure. Any failure is
     * logged and does not affect the launch, because selectLaunchSpec posts this to the worker
     * thread.
     */
    private void reportLaunchInfo(ProcessSpec spec, String startAppId){
        try {
            DimensionValueSet dimensionValueSet = DimensionValueSet.create();
            if (spec != null) {
                String targetProcess = getProcessName(spec);
                if (Triver.isProcessAlive(RVProxy.get(RVEnvironmentService.class).getApplicationContext(), targetProcess)) {
                    dimensionValueSet.setValue(isHitHotStartKey, String.valueOf(true));
                } else {
                    dimensionValueSet.setValue(isHitHotStartKey, String.valueOf(false));
                }
            }

            dimensionValueSet.setValue(preLaunchProcessKey, "1");
            dimensionValueSet.setValue(appIdKey, startAppId);
            MeasureValueSet measureValueSet1 =  MeasureValueSet.create();
            measureValueSet1.setValue(phoneScoreKey,RVProxy.get(IDeviceInfoProxy.class).getDeviceScore());
            AppMonitor.Stat.commit(triverProcessModule, launchProcessName,dimensionValueSet,measureValueSet1);
        } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "commitStartActivityInfo exception:", e);
        }
    }

    /**
     * Registers the module and monitor point with the four dimensions and one measure. Failure is
     * only logged, so construction continues without monitoring.
     */
    private void initMonitor(){
        try {
            DimensionSet dimens = DimensionSet.create();
            dimens.addDimension(isHitHotStartKey);
            dimens.addDimension(appIdKey);
            dimens.addDimension(preLaunchProcessKey);
            dimens.addDimension(preLaunchProcessPhaseKey);
            MeasureSet set = MeasureSet.create();
            set.addMeasure(new Measure(phoneScoreKey));
            AppMonitor.register(triverProcessModule, launchProcessName, set, dimens);
        } catch (Throwable throwable) {
            RVLogger.e("AriverTriver:AppStarter", "initMonitor exception:", throwable);
        }
    }

    /**
     * Each finder below returns the first slot with the given status in wml1 to wml5 order, or
     * null.
     */
    private ProcessInfo findActiveProcess() {
        return findProcessByStatus(ProcessInfo.statusActive);
    }

    private ProcessInfo findBackgroundProcess() {
        return findProcessByStatus(ProcessInfo.statusBackground);
    }

    private ProcessInfo findFreeProcess() {
        return findProcessByStatus(ProcessInfo.statusFree);
    }

    public ProcessInfo findIdleProcess() {
        return findProcessByStatus(ProcessInfo.statusReady);
    }

    public ProcessInfo findLastUsedProcess() {
        return findProcessByStatus(ProcessInfo.statusLastUsed);
    }

    private ProcessInfo findPendingProcess() {
        return findProcessByStatus(ProcessInfo.statusWaiting);
    }

    /**
     * This scan is unsynchronized. Callers that act on the result, such as getNextLaunchSpec, hold
     * the singleton monitor so that the status can't change between the find and the update.
     */
    private ProcessInfo findProcessByStatus(int status) {
        for (ProcessInfo info : processInfos) {
            if (info.status == status) {
                return info;
            }
        }
        return null;
    }

    private static int countFreeProcesses() {
        return countProcessesWithStatus(ProcessInfo.statusFree);
    }

    /**
     * Counts ready plus last-used slots, which are warm processes with no app, and is compared
     * against maxIdleProcessCount. For example, one ready slot and one last-used slot give 2,
     * which exceeds the medium-tier idle limit of 1.
     */
    private static int countActiveProcesses() {
        return countProcessesWithStatus(ProcessInfo.statusReady) + countProcessesWithStatus(ProcessInfo.statusLastUsed);
    }

    /**
     * Counts only active slots and is compared against maxProcessCount. Background slots are not
     * included, so an app sent to the background frees room under the limit.
     */
    private static int countInUseProcesses() {
        return countProcessesWithStatus(ProcessInfo.statusActive);
    }

    private static int countProcessesWithStatus(int status) {
        int count = 0;
        for(ProcessInfo info : processInfos) {
            if (info.status == status) {
                count ++;
            }
        }
        return count;
    }

    /**
     * Returns the AR slot. The list always holds five entries after construction, so the index is
     * never negative.
     */
    public static ProcessInfo getLastProcessInfo() {
        return processInfos.get(processInfos.size() - 1);
    }

    /**
     * In the main process, the message goes as an intent extra to the service of the slot the next
     * launch would pick; startService starts that service if needed, and the slot's status is not
     * changed. In a sub-process, the message goes to the main process over IPC with code 105 on
     * "AriverMsg_App". A null message is ignored.
     */
    public void sendMessageToProcess(Context context, Bundle message) {
        if (message == null) {
            return;
        }
        if (ProcessUtils.isMainProcess()) {
            ProcessSpec spec = getNextLaunchSpec();
            if (spec != null) {
                Class serviceClass = spec.serviceClass;
                if (serviceClass != null) {
                    Intent intent = new Intent(context, serviceClass);
                    intent.putExtra(processMessageKey, message);
                    context.startService(intent);
                }
            } else {
                RVLogger.e("AriverTriver:AppStarter", "Next Activity is null?");
            }
        } else {
            Bundle params = new Bundle();
            params.putBundle(processMessageKey, message);
            IpcClientKernelUtils.sendMsgToServer("AriverMsg_App", 105, params);
        }
    }

    /**
     * Schedules one pre-launch on the worker thread after the given delay. It is skipped with a
     * log entry if the worker thread hasn't started yet. The body matches preLaunchProcessAsync.
     */
    public void schedulePreLaunch(final Context context, long delay) {
        if (workerHandler == null) {
            RVLogger.e("AriverTriver:AppStarter", "workerHandler is null");
            return;
        }
        workerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    RVLogger.d("AriverTriver:AppStarter", "preLaunchProcess in");
                    // Only the main process holds the authoritative slot table, so a sub-process
                    // call returns without doing anything.
                    if (!ProcessUtils.isMainProcess()) {
                        RVLogger.e("AriverTriver:AppStarter", "preLaunchProcess can't be invoked in sub process!");
                        return;
                    }

                    // Holding the singleton monitor keeps the check-then-mark sequence from
                    // interleaving with launch selection, removeFromStack or the trim callbacks.
                    synchronized (instance) {
                        // One warm slot is enough: the pre-launch stops if a last-used or ready
                        // slot already exists.
                        ProcessInfo processInfo = findLastUsedProcess();
                        if (processInfo != null) {
                            RVLogger.e("AriverTriver:AppStarter",  "There is already a last used process waiting");
                            return;
                        }
                        processInfo = findIdleProcess();
                        if (processInfo != null) {
                            RVLogger.e("AriverTriver:AppStarter",  "There is already a process ready for pre-start");
                            return;
                        }
                        // The pool counts as full once active slots reach the limit. For example,
                        // the medium tier with 3 active slots stops here, and a limit of 0 always
                        // stops here.
                        if (countInUseProcesses() >= maxProcessCount) {
                            RVLogger.e("AriverTriver:AppStarter",  "Reach the max process num :" + maxProcessCount);
                            return;
                        }
                        if (countFreeProcesses() > 0) {
                            ProcessInfo target = findFreeProcess();
                            ProcessSpec spec = target.spec;
                            // startPreLaunchService also returns true when the slot's binder is
                            // still alive, without starting anything. Ready therefore means the
                            // process was requested or still bound, not that it is confirmed
                            // running.
                            if (startPreLaunchService(context, spec)) {
                                RVLogger.d("AriverTriver:AppStarter", "Pre launch process:" + getProcessName(target));
                                try {
                                    Map<String, String> monitorPoint = new HashMap<>();
                                    String targetProcess = getProcessName(target);
                                    monitorPoint.put("targetProcess", targetProcess);
                                    RVProxy.get(RVMonitor.class).flowLog(preLaunchProcessFinishAction, "preLaunch process finish", "process", "", "", (Map) monitorPoint);
                                } catch (Exception e) {
                                    //ignore
                                }
                                // Marking the slot ready clears its app id and token, so
                                // findIdleProcess now returns it for the next launch.
                                setProcessStatus(target, ProcessInfo.statusReady);
                            }
                        } else {
                            RVLogger.w("AriverTriver:AppStarter", "There is no process can be pre launch");
                        }
                    }
                } catch (Exception e) {
                    RVLogger.e("AriverTriver:AppStarter",  "preLaunchProcess exception:", e);
                } finally {
                    RVLogger.d("AriverTriver:AppStarter",  "preLaunchProcess finish");
                    printStatus();
                }
            }
        }, delay);
    }

    /**
     * Same check-then-pre-launch as schedulePreLaunch, but it runs at once on the NORMAL executor
     * instead of the worker thread, so it doesn't depend on the worker having started.
     */
    public void preLaunchProcessAsync(final Context context) {
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.NORMAL).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RVLogger.d("AriverTriver:AppStarter", "preLaunchProcess in");
                    if (!ProcessUtils.isMainProcess()) {
                        RVLogger.e("AriverTriver:AppStarter", "preLaunchProcess can't be invoked in sub process!");
                        return;
                    }

                    synchronized (instance) {
                        ProcessInfo processInfo = findLastUsedProcess();
                        if (processInfo != null) {
                            RVLogger.e("AriverTriver:AppStarter",  "There is already a last used process waiting");
                            return;
                        }
                        processInfo = findIdleProcess();
                        if (processInfo != null) {
                            RVLogger.e("AriverTriver:AppStarter",  "There is already a process ready for pre-start");
                            return;
                        }
                        if (countInUseProcesses() >= maxProcessCount) {
                            RVLogger.e("AriverTriver:AppStarter",  "Reach the max process num :" + maxProcessCount);
                            return;
                        }
                        if (countFreeProcesses() > 0) {
                            ProcessInfo target = findFreeProcess();
                            ProcessSpec spec = target.spec;
                            if (startPreLaunchService(context, spec)) {
                                RVLogger.d("AriverTriver:AppStarter", "Pre launch process:" + getProcessName(target));
                                try {
                                    Map<String, String> monitorPoint = new HashMap<>();
                                    String targetProcess = getProcessName(target);
                                    monitorPoint.put("targetProcess", targetProcess);
                                    RVProxy.get(RVMonitor.class).flowLog(preLaunchProcessFinishAction, "preLaunch process finish", "process", "", "", (Map) monitorPoint);
                                } catch (Exception e) {
                                    //ignore
                                }
                                setProcessStatus(target, ProcessInfo.statusReady);
                            }
                        } else {
                            RVLogger.w("AriverTriver:AppStarter", "There is no process can be pre launch");
                        }
                    }
                } catch (Exception e) {
                    RVLogger.e("AriverTriver:AppStarter",  "preLaunchProcess exception:", e);
                } finally {
                    RVLogger.d("AriverTriver:AppStarter",  "preLaunchProcess finish");
                    printStatus();
                }
            }
        });
    }

    private String getProcessName(ProcessInfo info) {
        return getProcessName(info.spec);
    }

    /**
     * The process name is the package name plus the suffix. Any exception, such as a missing
     * environment service or context, yields unknownProcessName instead of propagating.
     */
    private String getProcessName(ProcessSpec spec) {
        String processName;
        try {
            processName = RVProxy.get(RVEnvironmentService.class).getApplicationContext().getPackageName() + spec.processSuffix;
        } catch (Exception e) {
           processName = unknownProcessName;
        }
        return processName;
    }

    /**
     * Starts the slot's service with the preLaunch extra. It returns true without starting
     * anything when the existing binder is alive, and false for a null spec or a failed start.
     * reportPreLaunchStart is committed only when a start request was actually made.
     */
    private boolean startPreLaunchService(Context context, ProcessSpec spec) {
        try {
            if (spec == null) {
                return false;
            }
            if ( spec.binder != null && spec.binder.isBinderAlive() ) {
                return true;
            }
            Intent intent = new Intent();
            intent.putExtra(preLaunchAction, true);
            intent.setClass(context, spec.serviceClass);
            context.startService(intent);
            reportPreLaunchStart();
            return true;
        } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter",  "preLaunchService exception:", e);
            return false;
        } finally {
            RVLogger.d("AriverTriver:AppStarter",  "preLaunchService finish");
            printStatus();
        }
    }

    /**
     * Synchronized on this, which is the singleton, so it shares the monitor with the
     * synchronized(instance) blocks and can be re-entered from them.
     */
    private synchronized void markProcessWaiting(ProcessInfo info) {
        info.status = ProcessInfo.statusWaiting;
    }

    /**
     * Chooses a spec without changing its slot; bindProcessService, through pushToStack, later
     * marks it active. A null result means no sub-process slot is used. The order is last used,
     * ready, a free slot below the active limit, then an active slot shared with its current app.
     */
    private ProcessSpec getNextLaunchSpec() {
        synchronized (instance) {
            try {
                // can't launch any activity
                if (maxProcessCount == 0) {
                    return null;
                }
                ProcessInfo lastUsedInfo = findLastUsedProcess();
                ProcessSpec spec = null;
                if (lastUsedInfo != null) {
                    spec = lastUsedInfo.spec;
                    RVLogger.d("AriverTriver:AppStarter", "Use last process: " + getProcessName(lastUsedInfo));
                    return spec;
                }
                ProcessInfo target = findIdleProcess();
                if (target != null) {
                    spec = target.spec;
                    RVLogger.d("AriverTriver:AppStarter", "Use idle process: " + getProcessName(target));
                    return spec;
                }

                target = findFreeProcess();

                // For example, with a limit of 3, two active slots and wml3 free, wml3 is chosen.
                // When the main-process fallback flag is on, a free slot (a cold process) is
                // refused instead: the app record is tagged "subProcessPreloadMiss" and null is
                // returned.
                if (countInUseProcesses() < maxProcessCount && target != null) {
                    spec = target.spec;
                    RVLogger.d("AriverTriver:AppStarter", "Use new process: " + getProcessName(target));
                    if (TROrangeController.enableUseMainProcessWhenSubProcessNotReady()) {
                        //do fallback
                        RVAppRecord appRecord = RVMain.getAppRecord(target.startToken);
                        if (appRecord != null && appRecord.getSceneParams() != null) {
                            appRecord.getSceneParams().putString("processModel", "subProcessPreloadMiss");
                        }
                        return null;
                    }
                    return spec;
                }

                // With no warm slot and no allowed free slot, an active slot's spec is returned,
                // so the new app shares that slot's process.
                target = findActiveProcess();

                if (target != null) {
                    ProcessSpec activeSpec = target.spec;
                    if (activeSpec != null) {
                        RVLogger.d("AriverTriver:AppStarter", "Reuse background info: " + getProcessName(target));
                        return activeSpec;
                    }
                }
                RVAppRecord appRecord = RVMain.getAppRecord(target.startToken);
                // Same main-process fallback as for a cold free slot: it tags the record and
                // returns null when the flag is on.
                if (TROrangeController.enableUseMainProcessWhenSubProcessNotReady()) {
                    //do fallback
                    if (appRecord != null && appRecord.getSceneParams() != null) {
                        appRecord.getSceneParams().putString("processModel", "subProcessPreloadMiss");
                    }
                    return null;
                }
                // Second reuse path: the client of the app record looked up by the slot's token is
                // finished before the active slot's spec is handed out.
                ProcessInfo reuseInfo = findActiveProcess();
                if (reuseInfo != null) {
                    if (appRecord != null) {
                        appRecord.finishClient();
                    }
                    RVLogger.d("AriverTriver:AppStarter", "Fallback: Reuse info:" + getProcessName(reuseInfo));
                    return reuseInfo.spec;
                }
                // No slot fits, so a one-off cleanup is queued to free waiting slots for a later
                // launch, and this launch gets null.
                workerHandler.post(new CleanWorker(true));
                RVLogger.e("AriverTriver:AppStarter", "Error, Can't find container to launch, please Check");
                return null;
            } finally {
                RVLogger.d("AriverTriver:AppStarter", "getNextLaunchActivityInfo finish");
                printStatus();
            }
        }
    }

    public int getMaxProcessCount() {
        return maxProcessCount;
    }

    /**
     * Matches by reference rather than by equals, so only the five pooled spec objects are found.
     * Any other spec object yields null.
     */
    private ProcessInfo findProcessBySpec(ProcessSpec spec) {
        for (ProcessInfo info : processInfos) {
            if (info.spec == spec) {
                return info;
            }
        }
        return null;
    }

    /**
     * An empty app id never matches. Otherwise the first slot recording that app id in list order
     * is returned.
     */
    private ProcessInfo findProcessByAppId(String appId) {
        for (ProcessInfo info : processInfos) {
            if (!TextUtils.isEmpty(appId) && appId.equals(info.appId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Undoes a launch choice after a failure. The slot returns to free if its process isn't
     * running, or to ready if it is, and its app id and token are cleared either way. The main
     * activity spec has no slot and is ignored.
     */
    public void revertLaunchSetting(ProcessSpec spec) {
        synchronized (instance) {
            try {
                if (spec == null) {
                    return;
                }
                if (spec.activityClass.equals(TriverMainActivity.class)) {
                    return;
                }
                Application context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
                ProcessInfo target = findProcessBySpec(spec);
                String targetProcess = getProcessName(target);
                if (!Triver.isProcessAlive(context, targetProcess)) {
                    setProcessStatus(target, ProcessInfo.statusFree);
                } else {
                    setProcessStatus(target, ProcessInfo.statusReady);
                }
            } catch (Exception e) {
                RVLogger.e("AriverTriver:AppStarter", "revertLaunchSetting exception:", e);
            } finally {
                RVLogger.d("AriverTriver:AppStarter", "revertLaunchSetting finish");
                printStatus();
            }
        }
    }

    /**
     * Mutable slot record. appId and startToken identify the app assigned to the slot;
     * setProcessStatus clears them, while moveToBackground and moveToForeground keep them.
     * taskType holds the task id set by setProcessTaskType.
     */
    static class ProcessInfo {
        /**
         * Free: no process expected. Ready: process started with no app. Active: app assigned and
         * in front. Background: app assigned but moved back. Waiting: queued for release by
         * CleanWorker. Last used: kept warm after its app closed and picked first for the next
         * launch.
         */
        public static final int statusFree = 0;
        public static final int statusReady = 1;
        public static final int statusActive = 2;
        public static final int statusBackground = 3;
        public static final int statusWaiting = 4;
        public static final int statusLastUsed = 5;

        public ProcessSpec spec;
        public int status = statusFree;
        public String appId;
        public long startToken;
        public int taskType;

        public ProcessInfo(ProcessSpec spec) {
            this.spec = spec;
        }

        @Override
        public String toString() {
            return "ProcessInfo:" + spec.processSuffix + ",status:" + status + ",appId:" + appId + ",apptoken:" + startToken;
        }
    }

    /**
     * Static slot description plus its live binding. binder and deathWatcher are written from the
     * service connection callback and cleared by the cleanup paths on other threads, hence
     * volatile.
     */
    public static class ProcessSpec {
        public Class<? extends TriverSubActivity> activityClass;
        public Class<? extends IpcMsgClientService> serviceClass;
        public String processSuffix;

        public volatile IBinder binder;
        public volatile ProcessDeathWatcher deathWatcher;

        /**
         * Equality compares only the three descriptive fields and ignores binder and deathWatcher.
         * removeFromStack and CleanWorker use it to compare slots.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            } else if (obj instanceof ProcessSpec) {
                return activityClass.equals(((ProcessSpec)obj).activityClass) && serviceClass.equals(((ProcessSpec)obj).serviceClass) && processSuffix.equals(((ProcessSpec)obj).processSuffix);
            } else {
                return false;
            }
        }
    }

    /**
     * When the referring app's start token is held by a slot, the new app is bound to that same
     * spec and process, and pushToStack replaces the slot's app id and token with the new app's.
     * Without a referrer, or with no matching slot, it falls back to selectLaunchSpec. This path
     * locks the list, not the singleton.
     */
    public ProcessSpec acquireLaunchSpec(Context context, RVAppRecord appRecord, RVAppRecord refer) {
        if (refer == null) {
            return selectLaunchSpec(context, appRecord);
        }
        long token = refer.getStartToken();
        ProcessInfo inUse = null;
        synchronized (processInfos) {
            for (ProcessInfo pi : processInfos) {
                if (pi != null && pi.spec != null && pi.startToken == token) {
                    inUse = pi;
                    break;
                }
            }
            if (inUse == null) {
                return selectLaunchSpec(context, appRecord);
            }
            try {
                bindProcessService(context, appRecord, inUse.spec);
            } catch (Exception e) {
                RVLogger.e("AriverTriver:AppStarter", "preLaunchActivity exception:", e);
            } finally {
                RVLogger.d("AriverTriver:AppStarter",  "preLaunchActivity finish");
                printStatus();
            }
        }
        return inUse.spec;
    }

    /**
     * Applies config gates, then the AR rule, then the normal choice. It returns a spec that is
     * bound and marked active, or null when no sub-process should be used or when selection fails.
     */
    public ProcessSpec selectLaunchSpec(Context context, RVAppRecord ar) {
        ProcessSpec spec = null;
        Map<String, String> configData = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
        boolean singleMultiProcessMode = false;
        try {
            if (configData != null) {
                String appId = ar.getAppId();
                String singleMultiProcess = configData.get("triverStopAllMultiProcess");
                // A case-insensitive "true" sets maxProcessCount to 0, so getNextLaunchSpec and
                // getNextProcessName return null until the next config update recomputes the
                // limits.
                if ("true".equalsIgnoreCase(singleMultiProcess)) {
                    maxProcessCount = 0;
                    return spec;
                }
                // A comma-separated list of app ids that skip sub-processes. Matching is exact
                // with no trimming, so the list "a, b" does not match app id "b".
                String stopMultiProcessForAppId = configData.get("triverStopMultiProcessAppId");
                if (!TextUtils.isEmpty(stopMultiProcessForAppId)) {
                    String[] appIds = stopMultiProcessForAppId.split(",");
                    for (String item : appIds) {
                        if (appId.equals(item)) {
                            return spec;
                        }
                    }
                }
                // Only an exact lowercase "true" enables this mode, unlike the case-insensitive
                // check above. It caps maxProcessCount at 1 and later builds a fresh spec instead
                // of choosing from the pool.
                String singleMultiProcessModeFromConfig = configData.get("triverSingleMultiProcessMode");
                if ("true".equals(singleMultiProcessModeFromConfig)) {
                    singleMultiProcessMode = true;
                    maxProcessCount = 1;
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "getNextLaunchActivityInfo error", e);
        }
        try {
            synchronized (instance) {
                String appId = ar.getAppId();
                try {
                    // An AR app always takes the last slot. If that slot is waiting for release,
                    // killArProcess is put at the front of the worker queue, and this thread waits
                    // up to 1 s on arLock for its notifyAll. The singleton monitor stays held
                    // during the wait; only arLock is released.
                    if (arEnabled && !TextUtils.isEmpty(appId) && arAppIds != null) {
                        for (String item : arAppIds) {
                            if (appId.equals(item)) {
                                ProcessInfo arProcess = getLastProcessInfo();
                                if (arProcess.status == ProcessInfo.statusWaiting) {
                                    synchronized (arLock) {
                                        RVLogger.d("AriverTriver:AppStarter", "AR process is in wait list, we need to wait");
                                        workerHandler.postAtFrontOfQueue(new Runnable() {
                                            @Override
                                            public void run() {
                                                killArProcess(context);
                                            }
                                        });
                                        arLock.wait(1000);
                                    }
                                }
                                RVLogger.d("AriverTriver:AppStarter", "Ready to start Ar mimiapp");
                                spec = arProcess.spec;
                            }
                        }
                    }
                } catch (Exception e) {
                    RVLogger.e("AriverTriver:AppStarter", "AR launch exception:", e);
                }
                if (spec == null) {
                    if (singleMultiProcessMode) {
                        // A new spec object with the base activity class and the wml1 service and
                        // suffix. It is not one of the pooled objects.
                        spec = new ProcessSpec();
                        spec.activityClass = TriverSubActivity.class;
                        spec.serviceClass = IpcMsgClientService.IpcMsgClientService1.class;
                        spec.processSuffix = ":wml1";
                    } else {
                        spec = getNextLaunchSpec();
                    }
                }

                if (spec != null) {
                    final ProcessSpec finalSpec = spec;
                    // The launch report runs on the worker thread at the front of the queue, so it
                    // runs before any cleanup already queued there.
                    workerHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                reportLaunchInfo(finalSpec, appId);
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                    });
                }
                // Binding marks the slot active. resumeCleanup then queues the periodic cleaner,
                // which may have paused while no slot was active or waiting.
                if (spec != null) {
                    bindProcessService(context, ar, spec);
                    resumeCleanup();
                    return spec;
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "preLaunchActivity exception:", e);
        } finally {
            RVLogger.d("AriverTriver:AppStarter", "preLaunchActivity finish");
            printStatus();
        }
        // Reached only when an exception skipped the return inside the lock. If a spec had already
        // been chosen, its slot is reverted before null is returned.
        if (spec != null) {
            revertLaunchSetting(spec);
        }

        return null;
    }

    /**
     * Starts the service, then binds with BIND_AUTO_CREATE. pushToStack marks the slot active
     * right away, before the connection arrives. On connection, the client IPC channel is
     * registered under the app's start token, the binder is stored and the death watcher is
     * replaced. A disconnect is only logged; a dead process is handled by the death watcher.
     */
    private void bindProcessService(Context context, final RVAppRecord appRecord, final ProcessSpec spec) {
        Intent intent = new Intent();
        intent.setClass(context, spec.serviceClass);
        context.startService(intent);
        final ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                RVLogger.d("AriverTriver:AppStarter", "onServiceConnected " + name);
                IpcChannelManager.getInstance().registerClientChannel(appRecord.getStartToken(), IIpcChannel.Stub.asInterface(service));

                spec.binder = service;
                linkProcessDeath(context, appRecord, spec, spec.binder, this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                RVLogger.d("AriverTriver:AppStarter", "onServiceDisconnected " + name);
            }
        };
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        pushToStack(appRecord.getAppId(), appRecord.getStartToken(), spec);
        RVLogger.d("AriverTriver:AppStarter", "preLaunchActivity: " + spec.activityClass);
        try {
            Map<String, String> monitorPoint = new HashMap<>();
            monitorPoint.put("targetProcess", getProcessName(spec));
            String mainUrl = "";
            if (appRecord.getAppModel() != null) {
                if (appRecord.getAppModel().getAppInfoModel() != null) {
                    mainUrl = appRecord.getAppModel().getAppInfoModel().getMainUrl();
                }
            }
            RVProxy.get(RVMonitor.class).flowLog(chooseLaunchActivityFinishAction, "choose launch activity finish", "process", appRecord.getAppId(), mainUrl, (Map) monitorPoint);
        } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "bindIPC ", e);
        }
    }

    /**
     * Marks the slot active and records the app id and token. It takes no lock itself; callers
     * hold the singleton monitor or the list lock. Any exception is logged and the slot table is
     * left as it was.
     */
    private void pushToStack(String appId, long token, ProcessSpec spec) {
        try {
            if (spec == null) {
                return;
            }
            RVLogger.d("AriverTriver:AppStarter", "addStack:" + spec.activityClass + " " + appId);
            ProcessInfo target = findProcessBySpec(spec);
            target.status = ProcessInfo.statusActive;
            target.appId = appId;
            target.startToken = token;
        } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "addStack exception:", e);
        } finally {
            RVLogger.d("AriverTriver:AppStarter", "addStack finish");
            printStatus();
        }
    }

    /**
     * Called when an app leaves its slot. forceFree frees the slot outright. An AR app's slot goes
     * to waiting and is killed 500 ms later. Otherwise the slot becomes last used or ready, or is
     * queued for release, depending on the current idle slots. The slot activity's recent task is
     * removed in every case that reaches it.
     */
    public void removeFromStack(String appId, boolean forceFree) {
        synchronized (instance) {
            try {
                RVLogger.d("AriverTriver:AppStarter", "removeFromStack:" + appId);
                ProcessInfo target = findProcessByAppId(appId);
                if (target == null) {
                    return;
                }
                String targetProcess = getProcessName(target);
                ProcessSpec spec = target.spec;
                if (TextUtils.isEmpty(targetProcess) || spec == null) {
                    RVLogger.e("AriverTriver:AppStarter", "removeFromStack:Can't find target in sActivityStack?");
                    return;
                } else {
                    RVLogger.d("AriverTriver:AppStarter", "removeFromStack:" + targetProcess);
                    removeFromRecentTasks(spec.activityClass);
                }
                // Freeing clears the app id too, so a second removeFromStack for the same app
                // finds no slot and returns early.
                if (forceFree) {
                    setProcessStatus(target, ProcessInfo.statusFree);
                    return;
                }
                boolean forMimiApp = false;
                if (arEnabled && !TextUtils.isEmpty(appId) && arAppIds != null) {
                    for (String item : arAppIds) {
                        if (appId.equals(item)) {
                            forMimiApp = true;
                            break;
                        }
                    }
                }
                if (forMimiApp) {
                    RVLogger.d("AriverTriver:AppStarter", "release ar process:" + getProcessName(target));
                    markProcessWaiting(target);
                    cleanIdleProcesses(false);
                    workerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            killArProcess(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
                        }
                    }, 500);
                    return;
                }

                // Example with an idle limit of 1: an app closes in wml2 while wml1 is last used,
                // so the idle count is 1, which reaches the limit, and wml2 goes to waiting. With
                // no last-used slot, wml2 itself becomes last used.
                ProcessInfo lastUsedProcess = findLastUsedProcess();

                if (lastUsedProcess != null && !lastUsedProcess.spec.equals(spec)) {
                    if (countActiveProcesses() >= maxIdleProcessCount) {
                        markProcessWaiting(target);
                    } else {
                        setProcessStatus(target, ProcessInfo.statusReady);
                    }
                } else if (!(lastUsedProcess != null && lastUsedProcess.spec.equals(spec))) {
                    if (lastUsedProcess == null) {
                        setProcessStatus(target, ProcessInfo.statusLastUsed);
                    }
                }
                // Idle slots are trimmed after every non-forced removal, so a newly ready slot may
                // immediately be marked waiting if the idle count exceeds the limit.
                cleanIdleProcesses(false);
            } catch (Exception e) {
                RVLogger.e("AriverTriver:AppStarter", "removeFromStack exception:", e);
            } finally {
                RVLogger.d("AriverTriver:AppStarter", "removeFromStack finish");
                printStatus();
            }
        }
    }

    /**
     * Works in two passes, ready slots first and then last-used slots. The count is recomputed on
     * each check, so marking stops once it drops to the limit. Example with a limit of 1, two
     * ready slots and one last-used slot: the count goes 3, then 2, then 1, so both ready slots
     * are marked and the last-used slot is kept. forceClean marks every slot in both passes.
     */
    private void cleanIdleProcesses(boolean forceClean) {
        synchronized (instance) {
            for (ProcessInfo info : processInfos) {
                if (info.status == ProcessInfo.statusReady) {
                    if (forceClean || countActiveProcesses() > maxIdleProcessCount) {
                        markProcessWaiting(info);
                    }
                }
            }

            for (ProcessInfo info : processInfos) {
                if (info.status == ProcessInfo.statusLastUsed) {
                    if (forceClean || countActiveProcesses() > maxIdleProcessCount) {
                        markProcessWaiting(info);
                    }
                }
            }
        }
    }

    /**
     * Queues every background slot for release and posts a one-off cleanup so they are handled at
     * once rather than on the next periodic run.
     */
    private void releaseBackgroundProcesses() {
        synchronized (instance) {
            for (ProcessInfo info : processInfos) {
                if (info.status == ProcessInfo.statusBackground) {
                    markProcessWaiting(info);
                }
            }
            workerHandler.post(new CleanWorker(true));
        }
    }

    /**
     * Clears the app identity along with the status, so findProcessByAppId and getStartToken stop
     * finding the slot. It takes no lock; callers mostly hold the singleton monitor.
     */
    private static void setProcessStatus(ProcessInfo info, int status) {
        info.appId = null;
        info.startToken = 0;
        info.status = status;
    }

    /**
     * Queues the periodic cleaner 15 s ahead, but only if the worker thread is running.
     */
    private void resumeCleanup() {
        if (workerThread != null && workerThread.isAlive()) {
            RVLogger.d("AriverTriver:AppStarter", "resume clean");
            workerHandler.postDelayed(cleanWorker, 15000);
        }
    }

    /**
     * Changes only the status and keeps the app id and token, so moveToForeground can find the
     * slot again by app id.
     */
    public void moveToBackground(String appId) {
        synchronized (instance) {
            try {
                RVLogger.d("AriverTriver:AppStarter", "moveToBackground:" + appId);
                ProcessInfo target = findProcessByAppId(appId);
                if (target.spec != null) {
                    target.status = ProcessInfo.statusBackground;
                } else {
                    RVLogger.e("AriverTriver:AppStarter", "moveToBackground:Can't find target in sActivityStack?");
                }
            } catch (Exception e) {
                RVLogger.e("AriverTriver:AppStarter", "moveToBackground exception:", e);
            } finally {
                RVLogger.d("AriverTriver:AppStarter", "moveToBackground finish");
                printStatus();
            }
        }
    }

    public void moveToForeground(String appId) {
        synchronized (instance) {
            try {
                RVLogger.d("AriverTriver:AppStarter", "moveToForeground:" + appId);
                ProcessInfo target = findProcessByAppId(appId);
                if (target.spec != null) {
                    target.status = ProcessInfo.statusActive;
                } else {
                    RVLogger.e("AriverTriver:AppStarter", "moveToForeground:Can't find target in sActivityStack?");
                }
            } catch (Exception e) {
                RVLogger.e("AriverTriver:AppStarter", "moveToForeground exception:", e);
            } finally {
                RVLogger.d("AriverTriver:AppStarter", "moveToForeground finish");
                printStatus();
            }
        }
    }

    /**
     * One watcher per spec, linked to the service binder. It keeps the application context, the
     * connection and the app record needed to tear the slot down.
     */
    public class ProcessDeathWatcher implements IBinder.DeathRecipient {
        private Context context;
        private ServiceConnection connection;
        private ProcessSpec spec;
        private RVAppRecord appRecord;

        public ProcessDeathWatcher(Context context, ProcessSpec spec, RVAppRecord appRecord, ServiceConnection conn) {
            this.context = context.getApplicationContext();
            this.connection = conn;
            this.spec = spec;
            this.appRecord = appRecord;
        }

        /**
         * Returns early when the process is still running. The finally block then marks the slot
         * waiting on both paths. On the dead path the slot is first force-freed, then set to
         * waiting, and CleanWorker finds no running process for it and resets it to free.
         */
        public void binderDied() {
            synchronized (instance) {
                try {
                    RVLogger.d("AriverTriver:AppStarter", "binderDied in: " + spec.serviceClass);
                    String processName = getProcessName(spec);
                    if (Triver.isProcessAlive(context, processName)) {
                        return;
                    }
                    if (context == null || connection == null) {
                        return;
                    }
                    if (appRecord != null) {
                        removeActivityProxy(appRecord.getAppId());
                        IpcChannelManager.getInstance().unRegisterClientChannel(appRecord.getStartToken());
                        AppProcessManager.getInstance().removeFromStack(appRecord.getAppId(), true);
                    }
                    try {
                        if (connection != null) {
                            context.unbindService(connection);
                        }
                    } catch (Throwable throwable) {
                        //ignore
                    }
                    // The preload hook runs on the UI executor, after the singleton monitor has
                    // been released.
                    RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                        @Override
                        public void run() {
                            OnPreloadPoint onPreloadPoint = ExtensionPoint.as(OnPreloadPoint.class).create();
                            onPreloadPoint.processDiedPreload();
                        }
                    });

                } catch (Exception e) {
                    RVLogger.e("AriverTriver:AppStarter", "binderDied exception:", e);
                } finally {
                    markProcessWaiting(findProcessBySpec(spec));
                }
            }
        }
    }

    /**
     * Removes the previous watcher and its connection before linking a new one, so a spec never
     * has two watchers. Failures are ignored; if unlinking throws, the old connection is not
     * unbound in that attempt.
     */
    private void linkProcessDeath(Context context, RVAppRecord appRecord, ProcessSpec spec, IBinder binder, ServiceConnection conn) {
        try {
            if (spec.deathWatcher != null) {
                try {
                    binder.unlinkToDeath(spec.deathWatcher, 0);
                    if (spec.deathWatcher.connection != null) {
                        context.unbindService(spec.deathWatcher.connection);
                    }
                } catch (Exception e) {
                    //ignore
                }

            }
        } catch (Exception e) {
            //ignore
        }

        try {
            spec.deathWatcher = new ProcessDeathWatcher(context, spec, appRecord, conn);
            binder.linkToDeath(spec.deathWatcher, 0);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Releases the AR slot. It only acts when AR is enabled and the last slot is waiting. If no
     * running process matches the name, it returns without notifying, and a waiter in
     * selectLaunchSpec times out after 1 s. The finally block frees the slot and wakes any
     * waiters.
     */
    private void killArProcess(Context callerContext) {
        if (callerContext == null) {
            return;
        }
        RVLogger.d("AriverTriver:AppStarter", "killForArProcess");
        if (arEnabled && getLastProcessInfo().status == ProcessInfo.statusWaiting) {
            if (getLastProcessInfo().status == ProcessInfo.statusFree) {
                try {
                    RVLogger.d("AriverTriver:AppStarter", "notify ar dead");
                    synchronized (arLock) {
                        arLock.notifyAll();
                    }
                } catch (Exception e) {
                    //ignore
                }
                return;
            }
            ProcessInfo arProcessInfo = getLastProcessInfo();
            int pid = 0;
            ActivityManager am = (ActivityManager) callerContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                if (!TextUtils.isEmpty(appProcess.processName) && appProcess.processName.equals(getProcessName(arProcessInfo))) {
                    pid = appProcess.pid;
                }
            }
            if (pid == 0) {
                RVLogger.e("Can't find AR process pid");
                return;
            }
            try {
                RVLogger.d("AriverTriver:AppStarter", "release ar process: " + arProcessInfo.spec.processSuffix);
                try {
                    RVLogger.d("AriverTriver:AppStarter", "Try to unlinkToDeath");
                    // The watcher is unlinked before the kill so the death doesn't reach
                    // binderDied, which would mark the slot waiting again.
                    if (arProcessInfo != null && arProcessInfo.spec.deathWatcher != null && arProcessInfo.spec.binder != null) {
                        arProcessInfo.spec.binder.unlinkToDeath(arProcessInfo.spec.deathWatcher, 0);
                    }
                } catch (Throwable throwable) {
                    //ignore
                }

                try {
                    RVLogger.d("AriverTriver:AppStarter", "Try to release resource");
                    // Sends message 201 to the client under the token of the app record kept by
                    // the watcher. A null watcher or record throws and is ignored.
                    IpcServerUtils.sendMsgToClient("", arProcessInfo.spec.deathWatcher.appRecord.getStartToken(), 201, "triver_process", null);
                } catch (Throwable throwable) {
                    // ignore
                }

                try {
                    if (arProcessInfo.spec.deathWatcher != null && arProcessInfo.spec.deathWatcher.connection != null) {
                        callerContext.unbindService(arProcessInfo.spec.deathWatcher.connection);
                    }

                    Intent intent = new Intent();
                    intent.setClass(callerContext, arProcessInfo.spec.serviceClass);
                    callerContext.stopService(intent);
                } catch (Exception e) {
                    //ignore
                }

                try {
                    removeFromRecentTasks(arProcessInfo.spec.activityClass);
                    removeActivityProxy(arProcessInfo.spec.deathWatcher.appRecord.getAppId());
                } catch (Exception e) {
                    //ignore
                }

                try {
                    RVLogger.d("AriverTriver:AppStarter", "kill ar process: " + arProcessInfo.spec.processSuffix + " " + pid);
                    android.os.Process.killProcess(pid);
                } catch (Exception e) {
                    RVLogger.w(Log.getStackTraceString(e));
                }

                try {
                    Map<String, String> monitorPoint = new HashMap<>();
                    String targetProcess = getProcessName(arProcessInfo);
                    monitorPoint.put("targetProcess", targetProcess);
                    RVProxy.get(RVMonitor.class).flowLog(releaseProcessFinishAction, "releaseProcess finish", "process", "", "", (Map) monitorPoint);
                } catch (Exception e) {
                    //ignore
                }
            } finally {
                try {
                    synchronized (arLock) {
                        RVLogger.d("AriverTriver:AppStarter", "AR killed, notify ar dead");
                        arProcessInfo.spec.binder = null;
                        arProcessInfo.spec.deathWatcher = null;
                        setProcessStatus(arProcessInfo, ProcessInfo.statusFree);
                        arLock.notifyAll();
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Used by CleanWorker to exempt wml1 from being killed.
     */
    private static boolean isWml1Process(ProcessInfo info) {
        return info.spec.processSuffix.equals(":wml1");
    }

    /**
     * runOnce selects a one-off pass; otherwise the worker re-queues itself when done.
     */
    class CleanWorker implements Runnable {
        boolean runOnce = false;

        /**
         * Drops the binder and watcher and frees the slot, so the next launch starts and binds
         * again.
         */
        private void resetProcess(ProcessInfo info) {
            info.spec.binder = null;
            info.spec.deathWatcher = null;
            setProcessStatus(info, ProcessInfo.statusFree);
        }

        public CleanWorker(boolean once) {
            this.runOnce = once;
        }

        public CleanWorker() {
            this.runOnce = false;
        }

        @Override
        public void run() {
            try {
                RVLogger.d("AriverTriver:AppStarter", "CleanWorker in");
                // Trims idle slots first, so any slot marked waiting here is released in this same
                // run.
                if (countActiveProcesses() > maxIdleProcessCount) {
                    RVLogger.d("AriverTriver:AppStarter", "ready clear idle");
                    cleanIdleProcesses(false);
                }
                Application context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
                if (context == null) {
                    return;
                }

                // A free slot whose process still runs is queued for release; a non-active slot whose process died is freed
                synchronized (instance) {
                    // Statuses are synced with the running processes here; dead active slots keep
                    // their status.
                    for (ProcessInfo info : processInfos) {
                        String processName = getProcessName(info);
                        if (info.status == ProcessInfo.statusFree && Triver.isProcessAlive(context, processName)) {
                            info.status = ProcessInfo.statusWaiting;
                        } else if (!Triver.isProcessAlive(context, processName)) {
                            if (info.status != ProcessInfo.statusFree && info.status != ProcessInfo.statusActive) {
                                setProcessStatus(info, ProcessInfo.statusFree);
                            }
                        }
                    }
                }

                Map<String, ProcessInfo> maps = new HashMap<>();
                List<ProcessInfo> pendingList = new ArrayList<>();
                for (ProcessInfo info : processInfos) {
                    if (info.status == ProcessInfo.statusWaiting) {
                        maps.put(getProcessName(info), info);
                        pendingList.add(info);
                    }
                }

                // Snapshot of running processes keyed by name; it is taken once and used for the
                // whole loop.
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                Map<String, ActivityManager.RunningAppProcessInfo> procMap = new HashMap<>();
                for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                    if (!TextUtils.isEmpty(appProcess.processName)) {
                        procMap.put(appProcess.processName, appProcess);
                    }
                }

                for (ProcessInfo info : pendingList) {
                    // The AR slot is left to killArProcess, which also wakes the thread waiting in
                    // selectLaunchSpec.
                    if (arEnabled && info.spec.equals(getLastProcessInfo().spec)) {
                        continue;
                    }
                    // A waiting slot with a running process gets the full release sequence. One
                    // with no running process is reset to free straight away.
                    if (procMap.containsKey(getProcessName(info))) {
                        try {
                            RVLogger.d("AriverTriver:AppStarter", "release process: " + info.spec.processSuffix);
                            try {
                                RVLogger.d("AriverTriver:AppStarter", "Try to unlinkToDeath");
                                // Unlinking first keeps the kill below from reaching binderDied
                                // and marking the slot waiting again.
                                if (info != null && info.spec.deathWatcher != null && info.spec.binder != null) {
                                    info.spec.binder.unlinkToDeath(info.spec.deathWatcher, 0);
                                }
                            } catch (Throwable throwable) {
                                //ignore
                            }

                            try {
                                RVLogger.d("AriverTriver:AppStarter", "Try to release resource");
                                IpcServerUtils.sendMsgToClient("", info.spec.deathWatcher.appRecord.getStartToken(), 201, "triver_process", null);
                            } catch (Throwable throwable) {
                                // ignore
                            }

                            try {
                                if (info.spec.deathWatcher != null && info.spec.deathWatcher.connection != null) {
                                    context.unbindService(info.spec.deathWatcher.connection);
                                }
                                Intent intent = new Intent();
                                intent.setClass(context, info.spec.serviceClass);
                                context.stopService(intent);
                            } catch (Exception e) {
                                // ignore
                            }

                            try {
                                removeFromRecentTasks(info.spec.activityClass);
                                removeActivityProxy(info.spec.deathWatcher.appRecord.getAppId());
                            } catch (Exception e) {
                                // ignore
                            }

                            try {
                                if (isWml1Process(info)) {
                                    RVLogger.d("AriverTriver:AppStarter", "Skip wml1 release, because H5 may run in this process");
                                    info.spec.binder = null;
                                    info.spec.deathWatcher = null;
                                    setProcessStatus(info, ProcessInfo.statusReady);
                                    // The return ends the whole run, so the remaining waiting
                                    // slots wait for the next run. The finally blocks still apply:
                                    // after the 1 s sleep, the slot is reset to free if its
                                    // process is gone or maxProcessCount is 1, and the periodic
                                    // cleaner is rescheduled.
                                    return;
                                }
                                int pid = procMap.get(getProcessName(info)).pid;
                                RVLogger.d("AriverTriver:AppStarter", "kill process: " + info.spec.processSuffix + " " + pid);
                                android.os.Process.killProcess(pid);
                            } catch (Exception e) {
                                RVLogger.w(Log.getStackTraceString(e));
                            }

                            try {
                                Map<String, String> monitorPoint = new HashMap<>();
                                String targetProcess = getProcessName(info);
                                monitorPoint.put("targetProcess", targetProcess);
                                RVProxy.get(RVMonitor.class).flowLog(releaseProcessFinishAction, "releaseProcess finish", "process", "", "", (Map) monitorPoint);
                            } catch (Exception e) {
                                //ignore
                            }
                        } finally {
                            // The 1 s sleep gives the kill time to take effect before the check.
                            // An interrupted sleep goes to the outer catch. If the process is
                            // still alive and the limit isn't 1, the slot stays waiting and the
                            // next run tries again. With a limit of 1, the slot is freed even if
                            // its process is still alive.
                            Thread.sleep(1000);
                            synchronized (instance) {
                                if (Triver.isProcessAlive(context, getProcessName(info)) && maxProcessCount != 1) {
                                    // wml1 is kept alive on purpose, so only other processes count as a failure
                                    if (!isWml1Process(info)) {
                                        RVLogger.e("AriverTriver:AppStarter", "Try to kill " + info.spec.processSuffix + " but we fail");
                                    }
                                } else {
                                    resetProcess(info);
                                }
                            }
                        }
                    } else {
                        RVLogger.d("AriverTriver:AppStarter", "remove dead process: " + info.spec.processSuffix);
                        resetProcess(info);
                    }
                }
            } catch (Exception e) {
                RVLogger.e("AriverTriver:AppStarter", "CleanWorker exception:", e);
            } finally {
                if (runOnce) {
                    RVLogger.d("AriverTriver:AppStarter", "use once");
                } else {
                    // The cleaner pauses when no slot is active or waiting; resumeCleanup restarts
                    // it. removeCallbacks also drops any copies already queued by resumeCleanup.
                    if (findActiveProcess() == null && findPendingProcess() == null) {
                        RVLogger.d("AriverTriver:AppStarter", "pause clean");
                        workerHandler.removeCallbacks(cleanWorker);
                    } else {
                        workerHandler.postDelayed(cleanWorker, 15000);
                    }
                }
            }
        }
    }

    /**
     * Needs API 21 or later. It finishes and removes the first app task whose base component class
     * matches the activity's canonical name, ignoring case, and returns true. Below API 21, or
     * with no match, it returns false.
     */
    private boolean removeFromRecentTasks(Class clazz) {
        if (clazz == null) {
            return false;
        }
        Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
                for (ActivityManager.AppTask item : tasks) {
                    ActivityManager.RecentTaskInfo taskInfo = item.getTaskInfo();
                    if (taskInfo != null && taskInfo.baseIntent != null
                            && taskInfo.baseIntent.getComponent() != null) {
                        String clsName = taskInfo.baseIntent.getComponent().getClassName();
                        if (clazz.getCanonicalName().equalsIgnoreCase(clsName)) {
                            item.finishAndRemoveTask();
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            RVLogger.e("AriverTriver:AppStarter", "removeFromRecentTasksList exception", e);
        }
        return false;
    }

    private void printStatus() {
        try {
            RVLogger.d("AriverTriver:AppStarter", "=========printStatus start==========");
            for (ProcessInfo info : processInfos) {
                RVLogger.d("AriverTriver:AppStarter", info.toString());
            }
            RVLogger.d("AriverTriver:AppStarter", "=========printStatus end==========");
        } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "printStatus exception:", e);
        }
    }

    /**
     * Returns -1 for an empty app id or when no slot records it.
     */
    public long getStartToken(String appId) {
        long token = -1;
        RVLogger.d("AriverTriver:AppStarter", "getStartToken:" + appId);
        for (ProcessInfo info : processInfos) {
            if (!TextUtils.isEmpty(appId) && appId.equals(info.appId)) {
                token = info.startToken;
                break;
            }
        }
        return token;
    }

    /**
     * Updates every slot recording this app id. An empty app id changes nothing.
     */
    public static void setProcessTaskType(String appId, int taskType) {
        for (ProcessInfo info : processInfos) {
            if (!TextUtils.isEmpty(appId) && appId.equals(info.appId)) {
                info.taskType = taskType;
            }
        }
    }

    /**
     * -1 always gives false. Otherwise it checks each slot's stored task type against the id;
     * slots that were never given a task type hold 0.
     */
    public static boolean isTriverTask(int taskId) {
        if (taskId == -1) {
            return false;
        }
        try {
            for (ProcessInfo info : processInfos) {
                if (info.taskType == taskId) {
                    return true;
                }
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "isTriverTask error", e);
        }
        return false;
    }

    /**
     * Counts only slots in active status, the same count used against maxProcessCount.
     */
    public static int getActiveProcessCount() {
        return countInUseProcesses();
    }

    /**
     * Maps app id to a weak reference to its proxy activity, so proxies can still be collected.
     * The concurrent map allows access from the binder, worker and UI threads.
     */
    private static Map<String, WeakReference<Activity>> activityProxies = new ConcurrentHashMap<String, WeakReference<Activity>>();
    /**
     * Finishes any previous proxy for the same app id before storing the new one, so each app
     * keeps at most one.
     */
    static void addActivityProxy(String appId, Activity proxy) {
        try {
            WeakReference<Activity> oldProxy = activityProxies.remove(appId);
            if (oldProxy != null && oldProxy.get() != null) {
                oldProxy.get().finish();
            }
            WeakReference<Activity> proxyWeak = new WeakReference<>(proxy);
            activityProxies.put(appId, proxyWeak);
        } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "addProxy error", e);
        }
    }
    /**
     * Removes the proxy and finishes it. Any exception, including one from a reference that has
     * already been cleared, is logged.
     */
    public static void removeActivityProxy(String appId) {
        try {
            WeakReference<Activity> proxy = activityProxies.remove(appId);
            if (proxy != null) {
                proxy.get().finish();
            }
        } catch (Exception e) {
            RVLogger.e("AriverTriver:AppStarter", "removeProxyAndFinish error", e);
        }
    }

    /**
     * Returns null rather than an empty list when no slot is active.
     */
    public List<Long> getActiveStartTokens() {
        List<Long> tokens = new ArrayList<>();
        for (ProcessInfo item : processInfos) {
            if (item.status == ProcessInfo.statusActive) {
                tokens.add(item.startToken);
            }
        }
        return tokens.size() == 0 ? null : tokens;
    }
}

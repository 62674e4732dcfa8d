/*
 * Acts as a prepare-step interceptor for a mini-app launch. It records timing and strategy data
 * and commits launch monitor points and remote logs when the setup, update (app info), offline
 * (package) and start steps begin and end, and it reports mapped error codes when the update or
 * offline step fails. Shared state lives in fields set by init: the prepare context, a
 * LaunchMonitorData and an AppPerformance record, both handed to later code through the context's
 * scene params. After update it either sends app info to the client over IPC at once or starts a
 * flow-limit query, and the start step's before hook waits on that query before sending. After
 * start it may schedule background updates of the app and of a fixed base package on the idle
 * executor.
 */
package com.alibaba.triver.resource;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.EntryInfo;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.ipc.IpcServerUtils;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.PackageInstallCallback;
import com.alibaba.ariver.resource.api.appinfo.AppUpdaterFactory;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppParam;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppInfoScene;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.ariver.resource.api.prepare.PrepareStep;
import com.alibaba.ariver.resource.api.prepare.StepInterceptor;
import com.alibaba.ariver.resource.api.prepare.StepType;
import com.alibaba.ariver.resource.api.prepare.UpdateMode;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.appinfo.core.AppInfoCache;
import com.alibaba.triver.appinfo.core.AppInfoStrategy;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.error.TriverErrors;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.request.footprint.AddFootprintClient;
import com.alibaba.triver.trace.TriverRemoteLog;
import com.alibaba.triver.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link StepInterceptor} to collect data
 */
public class AppPrepareChecker implements StepInterceptor{
    /**
     * Prepare context supplied by init; every other hook reads it, so init must run first.
     */
    private PrepareContext context;
    /**
     * Created only in the update step's after hook, when app limiting is not switched off and the
     * app model's extend infos set needFlowLimit; the start step's before hook then waits on its
     * result.
     */
    private AppFlowLimiter flowLimiter;

    /**
     * Cached strategy looked up after setup; it stays null when force update applies or the mode
     * was already SYNC_FORCE. The start step compares it with ASYNC_LOAD to decide on a background
     * app update.
     */
    private AppInfoStrategy appInfoStrategy;

    /**
     * Launch milestones are added to this record as named points, in the order the steps run.
     */
    private LaunchMonitorData monitorData;

    /**
     * 记录性能数据
     */
    private AppPerformance performance;

    /**
     * Creates fresh monitor and performance records for each prepare run, then builds the
     * EntryInfo from start params: the title comes from _name and the icon from _logo. extraInfo
     * carries chInfo and isShop even when they are null, _frame_type only when present, and
     * loadingParams, parsed as a JSON object, under appLoadingConfig only when it is non-empty.
     */
    @Override
    public void init(PrepareContext context, PrepareCallback callback) {
        this.context = context;
        performance = new AppPerformance();

        monitorData = new LaunchMonitorData();
        // appStart is recorded before any step hook runs.
        monitorData.addPoint("appStart");
        if (this.context != null) {
            // Shared under appMainMonitorData so later launch code reads and extends the same
            // point record.
            this.context.getSceneParams().putParcelable("appMainMonitorData", monitorData);
        }

        // add entry info at begin
        Bundle startParams = this.context.getStartParams();
        String chInfo = startParams.getString("chInfo");
        String isShop = startParams.getString("isShop");
        EntryInfo entryInfo = new EntryInfo();
        entryInfo.title = startParams.getString("_name");
        entryInfo.iconUrl = startParams.getString("_logo");
        String frameType = startParams.getString("_frame_type");
        String appLoadingParams = startParams.getString("loadingParams");
        entryInfo.extraInfo = new JSONObject();
        entryInfo.extraInfo.put("chInfo", chInfo);
        if (frameType != null) {
            entryInfo.extraInfo.put("_frame_type", frameType);
        }
        entryInfo.extraInfo.put("isShop", isShop);
        if (!TextUtils.isEmpty(appLoadingParams)) {
            // fastjson throws on malformed text, which would end init here before the entry info
            // is set on the context.
            entryInfo.extraInfo.put("appLoadingConfig", JSON.parseObject(appLoadingParams));
        }
        this.context.setEntryInfo(entryInfo);
    }

    /**
     * Nothing is recorded when app info arrives; the update step's after hook does that work
     * instead.
     */
    @Override
    public void onGetAppInfo(AppModel appModel) {

    }

    /**
     * Reports a failure only when the controller is a TriverPrepareController with a current step.
     * It always returns false, so the error is never consumed here.
     */
    @Override
    public boolean onError(PrepareException exception, PrepareController controller) {
        if (controller instanceof TriverPrepareController) {
            PrepareStep step = ((TriverPrepareController)controller).getCurrentStep();
            if (step != null) {
                // Each identity value stays null when the context, app model, app info model or
                // template config along the chain is missing, and the pointer is still built with
                // whatever was found.
                String appId = null;
                String version = null;
                String developerVersion = null;
                String templateId = null;
                Bundle startParams = null;

                if (context != null) {
                    startParams = context.getStartParams();
                    appId = context.getAppId();
                    if (context.getAppModel() != null) {
                        version = context.getAppModel().getAppVersion();
                        if (context.getAppModel().getAppInfoModel() != null) {
                            developerVersion = context.getAppModel().getAppInfoModel().getDeveloperVersion();
                            if (context.getAppModel().getAppInfoModel().getTemplateConfig() != null) {
                                templateId = context.getAppModel().getAppInfoModel().getTemplateConfig().getTemplateId();
                            }
                        }
                    }
                }

                // UPDATE and OFFLINE failures build the same status-0 pointer with different stage
                // names, and only UPDATE also writes an APP_INFO_FAIL remote log; other step types
                // report nothing.
                if (step.getType() == StepType.UPDATE) {
                    String originCode = null;
                    String originMsg = null;

                    // A null exception still gets a mapping, made from a null code and message.
                    if (exception != null) {
                        originCode = exception.getCode();
                        originMsg = exception.getMessage();
                    }

                    // The step type name is passed as the stage key, so the same origin code can
                    // map differently for UPDATE and OFFLINE.
                    TriverErrors.ErrorWrapper error = TriverErrors.mapError(StepType.UPDATE.name(), originCode, originMsg);
                    String errorCode = error.errorCode;
                    String errorMsg = error.errorMsg;

                    // 监控打点
                    TriverLaunchPointer pointer = TriverLaunchPointer.build().setAppId(appId).setVersion(version)
                        .setDeveloperVersion(developerVersion).setTemplateId(templateId).setStage("appInfoFinish")
                        .setStatus(0.0).setStartParams(startParams).setErrorCode(errorCode).setErrorMsg(errorMsg).create();
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);

                    // 远程日志
                    TriverRemoteLog.logErrorWithDetails("Triver/Launch/AppInfo", "APP_INFO_FAIL",
                        TRiverUtils.getSessionId(startParams), appId, errorCode, errorMsg, null);
                } else if (step.getType() == StepType.OFFLINE) {
                    String originCode = null;
                    String originMsg = null;

                    if (exception != null) {
                        originCode = exception.getCode();
                        originMsg = exception.getMessage();
                    }

                    TriverErrors.ErrorWrapper error = TriverErrors.mapError(StepType.OFFLINE.name(), originCode, originMsg);
                    String errorCode = error.errorCode;
                    String errorMsg = error.errorMsg;

                    // 监控打点
                    TriverLaunchPointer pointer = TriverLaunchPointer.build().setAppId(appId).setVersion(version)
                        .setDeveloperVersion(developerVersion).setTemplateId(templateId).setStage("packageRequestFinish")
                        .setStatus(0.0).setStartParams(startParams).setErrorCode(errorCode).setErrorMsg(errorMsg).create();
                    RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
                }
            }
        }

        return false;
    }

    /**
     * Runs before each step. It returns true only when the start step is aborted by flow limiting,
     * after the controller has been moved to error.
     */
    @Override
    public boolean before(PrepareStep step, PrepareController controller) {
        if (step.getType() == StepType.SETUP) {
            // 记录开始时间
            performance.startTime = SystemClock.elapsedRealtime();

            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("AppPrepare", "Start prepare");
            if (monitorData != null) {
                monitorData.addPoint("appInfoStart");
            }

            // Defaults to an empty string rather than null when there is no context.
            String appId = "";
            Bundle startParams = null;
            if (context != null) {
                appId = context.getAppId();
                startParams = context.getStartParams();
            }

            // 监控打点
            TriverLaunchPointer pointer = TriverLaunchPointer.build().setAppId(appId).setStage("appInfoStart")
                .setStartParams(startParams).setStatus(1.0).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);

            // 远程日志
            TriverRemoteLog.logEventWithAppId("Triver/Launch/AppInfo", "APP_INFO_START", "", appId, null);
        } else if (step.getType() == StepType.OFFLINE) {
            String appId = null;
            String version = null;
            String developerVersion = null;
            String templateId = null;
            Bundle startParams = null;

            if (context != null) {
                startParams = context.getStartParams();
                appId = context.getAppId();
                if (context.getAppModel() != null) {
                    version = context.getAppModel().getAppVersion();
                    if (context.getAppModel().getAppInfoModel() != null) {
                        developerVersion = context.getAppModel().getAppInfoModel().getDeveloperVersion();
                        if (context.getAppModel().getAppInfoModel().getTemplateConfig() != null) {
                            templateId = context.getAppModel().getAppInfoModel().getTemplateConfig().getTemplateId();
                        }
                    }
                }
            }
            if (monitorData != null) {
                monitorData.addPoint("packageRequestStart");
            }

            // The package request start point carries the same identity fields as the app info
            // finish point, so the two stages can be matched.
            TriverLaunchPointer pointer = TriverLaunchPointer.build().setAppId(appId).setVersion(version)
                .setDeveloperVersion(developerVersion).setStartParams(startParams).setTemplateId(templateId)
                .setStage("packageRequestStart").setStatus(1.0).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
        } else if (step.getType() == StepType.START) {
            // flowLimiter is non-null only if the update step started a limit query; in that case
            // app info has not been sent yet, so it is sent here once launching is allowed.
            if (flowLimiter != null) {
                // Blocks the start step until the limit query has an answer.
                JSONObject appLimitConfig = flowLimiter.awaitResult();
                // With a null controller, a limited app is not stopped and falls through to
                // sending the message.
                if (AppFlowLimiter.isAppLimited(appLimitConfig) && controller != null) {
                    controller.moveToError(AppFlowLimiter.toPrepareException(appLimitConfig));
                    return true;
                }

                String appKey = null;
                if (context.getStartParams() != null) {
                    appKey = context.getStartParams().getString("ori_url");
                }

                // Bundle.getLong yields 0 if startToken was never put into scene params.
                sendAppInfoMessage(appKey, context.getSceneParams().getLong("startToken"));
            }
        }
        return false;
    }

    /**
     * Runs after each step and always returns false.
     */
    @Override
    public boolean after(PrepareStep step, PrepareController controller) {
        // This fixed app id skips every after-step action, including force update, the app info
        // message and all monitor points.
        if ("68687029".equals(context.getAppId())) {
            return false;
        }

        if (step.getType() == StepType.SETUP) {
            // 设置同步更新标记
            boolean isForceUpdate = false;
            String reason = "";
            Bundle startParams = context.getStartParams();
            if (startParams != null) {
                String chInfo = startParams.getString("chInfo");
                if ("brandzone_public".equals(chInfo)) {
                    isForceUpdate = true;
                    reason = "chInfo is brandzone_public. SYNC_FORCE!";
                }
                if (!TROrangeController.closeAppInfoForceUpdate() && "true".equals(startParams.getString("forceUpdate"))) {
                    isForceUpdate = true;
                    reason = "forceUpdate is true. SYNC_FORCE!";
                }
            }

            // Force update sets the context's mode to SYNC_FORCE and records SYNC_LOAD as the
            // strategy name without a cache lookup.
            if (isForceUpdate) {
                context.updateMode = UpdateMode.SYNC_FORCE;
                RVProxy.get(RVMonitor.class).flowLog("APP_INFO_SUCCESS", reason, "AppInfo", context.getAppId(), null, null);
                performance.appInfoStrategyName = AppInfoStrategy.SYNC_LOAD.getName();
            } else if (context.updateMode != UpdateMode.SYNC_FORCE) {
                // 更新机制
                appInfoStrategy = AppInfoCache.getAppInfoStrategy(context.getAppId(), context.getAppInfoQuery().getVersion());
                if (appInfoStrategy != null) {
                    performance.appInfoStrategyName = appInfoStrategy.getName();
                    RVLogger.d("AriverTriver:appInfoCenter", "appInfoStrategy:" + appInfoStrategy.getName());
                    if (startParams != null) {
                        // Also exposes the strategy name to later code through start params as
                        // mainRequestStrategy.
                        startParams.putString("mainRequestStrategy", appInfoStrategy.getName());
                    }
                }

                if (appInfoStrategy == AppInfoStrategy.SYNC_LOAD) {
                    context.updateMode = UpdateMode.SYNC_FORCE;
                } else {
                    String message = "get appInfo from cache. request appId:" + context.getAppId() +
                        " version:" + context.getAppInfoQuery().getVersion();
                    RVProxy.get(RVMonitor.class).flowLog("APP_INFO_SUCCESS", message, "AppInfo", context.getAppId(), null, null);
                }
            } else {
                // The mode was already SYNC_FORCE before this step, so SYNC_LOAD is recorded
                // without consulting the cache.
                performance.appInfoStrategyName = AppInfoStrategy.SYNC_LOAD.getName();
            }

            AppInfoQuery appInfoQuery = context.getAppInfoQuery();
            // Non-online queries mark files for deletion on exit, and every such scene except
            // TRIAL also forces keep-alive off. A null query sets neither flag.
            if (appInfoQuery != null && appInfoQuery.getScene() != AppInfoScene.ONLINE) {
                context.getSceneParams().putBoolean("deleteFileWhenExit", true);
                if (appInfoQuery.getScene() != AppInfoScene.TRIAL) {
                    context.getSceneParams().putBoolean("forceCloseKeepAliveWhenExit", true);
                }
            }
        } else if (step.getType() == StepType.UPDATE) {
            // 发送消息
            String appKey = null;
            if (context.getStartParams() != null) {
                appKey = context.getStartParams().getString("ori_url");
            }
            long startToken = context.getSceneParams().getLong("startToken");
            AppModel appModel = context.getAppModel();
            // Flow limiting needs the remote switch on and needFlowLimit true in extend infos. In
            // that case the query starts here and the message waits for the start step; otherwise
            // the message goes out immediately.
            if (!TROrangeController.closeAppLimit() && appModel != null
                && appModel.getExtendInfos() != null
                && appModel.getExtendInfos().getBooleanValue("needFlowLimit")) {
                flowLimiter = new AppFlowLimiter();
                flowLimiter.fetchAppLimit(context.getAppId());
            } else {
                sendAppInfoMessage(appKey, startToken);
            }

            // 记录结束时间
            performance.appInfoEndTime = SystemClock.elapsedRealtime();
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("AppPrepare", "End appInfo");
            // Stored under appInfoPerformance after both the start and app info end times are set.
            context.getSceneParams().putParcelable("appInfoPerformance", performance);
            RVLogger.d("AriverTriver:appInfoCenter", "appInfoCost:" + (performance.appInfoEndTime - performance.startTime));

            // 监控打点
            String appId = null;
            String version = null;
            String developerVersion = null;
            String templateId = null;
            Bundle startParams = null;

            if (context != null) {
                startParams = context.getStartParams();
                appId = context.getAppId();
                if (context.getAppModel() != null) {
                    version = context.getAppModel().getAppVersion();
                    if (context.getAppModel().getAppInfoModel() != null) {
                        developerVersion = context.getAppModel().getAppInfoModel().getDeveloperVersion();
                        if (context.getAppModel().getAppInfoModel().getTemplateConfig() != null) {
                            templateId = context.getAppModel().getAppInfoModel().getTemplateConfig().getTemplateId();
                        }
                    }
                }
            }
            if (monitorData != null) {
                monitorData.addPoint("appInfoFinish");
            }

            TriverLaunchPointer pointer = TriverLaunchPointer.build().setAppId(appId).setVersion(version)
                .setDeveloperVersion(developerVersion).setTemplateId(templateId).setStage("appInfoFinish")
                .setStartParams(startParams).setStatus(1.0).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);

            // 远程日志
            TriverRemoteLog.logEventWithAppId("Triver/Launch/AppInfo", "APP_INFO_SUCCESS",
                TRiverUtils.getSessionId(startParams), appId, null);

            AppModel appModel2 = context.getAppModel();
            if (appModel2 != null) {
                JSONObject extendInfos = appModel2.getExtendInfos();
                // A footprint is added only when extend infos enable it and the common config
                // group has footprint_enable set to "true". A missing or empty group returns
                // early, which skips only the footprint code, since the step's bookkeeping is
                // already done.
                if (extendInfos != null && extendInfos.getBooleanValue("footPrintEnable")) {
                    Map<String, String> commonConfigs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("group_windmill_common");
                    if (commonConfigs == null || commonConfigs.isEmpty()) {
                        return false;
                    }
                    if (TextUtils.equals(commonConfigs.get("footprint_enable"), "true")) {
                        AddFootprintClient.addFootprint(context.getAppId(), context.getStartParams());
                    }
                }
            }
        } else if (step.getType() == StepType.OFFLINE) {
            String appId = null;
            String version = null;
            String developerVersion = null;
            String templateId = null;
            Bundle startParams = null;

            if (context != null) {
                startParams = context.getStartParams();
                appId = context.getAppId();
                if (context.getAppModel() != null) {
                    version = context.getAppModel().getAppVersion();
                    if (context.getAppModel().getAppInfoModel() != null) {
                        developerVersion = context.getAppModel().getAppInfoModel().getDeveloperVersion();
                        if (context.getAppModel().getAppInfoModel().getTemplateConfig() != null) {
                            templateId = context.getAppModel().getAppInfoModel().getTemplateConfig().getTemplateId();
                        }
                    }
                }
            }
            if (monitorData != null) {
                monitorData.addPoint("packageRequestFinish");
            }

            TriverLaunchPointer pointer = TriverLaunchPointer.build().setAppId(appId).setVersion(version)
                .setDeveloperVersion(developerVersion).setTemplateId(templateId).setStartParams(startParams)
                .setStage("packageRequestFinish").setStatus(1.0).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
        } else if (step.getType() == StepType.START) {
            // 记录结束时间
            performance.prepareEndTime = SystemClock.elapsedRealtime();
            RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("AppPrepare", "End prepare");

            // The remote switch is read once and gates both background updates. Only when it
            // returns true does an ASYNC_LOAD strategy trigger the app update and the base package
            // update run.
            boolean closeAppInfoUpdateOptimization = TROrangeController.closeAppInfoUpdateOptimization();

            // 异步更新
            if (appInfoStrategy == AppInfoStrategy.ASYNC_LOAD) {
                String message = "Async update appId:" + context.getAppId() +
                    " version:" + context.getAppInfoQuery().getVersion();
                RVProxy.get(RVMonitor.class).flowLog("APP_INFO_SUCCESS", message, "AppInfo", context.getAppId(), null, null);

                if (closeAppInfoUpdateOptimization) {
                    updateAppInBackground();
                }
            }

            if (closeAppInfoUpdateOptimization) {
                // Appx更新
                updateAppxInBackground();
            }
        }

        return false;
    }

    /**
     * Sends the current app model, original URL, start token and start params to the client for
     * this app id and start token, using subtype 1 in the bundle and message code 17. Called from
     * the update step's after hook, or from the start step's before hook when flow limiting is
     * active.
     */
    private void sendAppInfoMessage(String appKey, long startToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("customServerMsgSubtype", 1);
        bundle.putParcelable("appInfo", context.getAppModel());
        bundle.putString("url", appKey);
        bundle.putLong("startToken", startToken);
        bundle.putBundle("startParams", context.getStartParams());
        IpcServerUtils.sendMsgToClient(context.getAppId(), startToken, 17, bundle);
    }

    /**
     * 异步更新 AppInfo
     */
    private void updateAppInBackground() {
        // Runs on the idle executor so prepare does not wait; any exception is only logged.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IDLE).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Builds a forced update that reuses the launch's update mode, query scene and
                    // start params as extras.
                    UpdateAppParam updateAppParam = new UpdateAppParam(context.getAppId(), null);
                    updateAppParam.setForce(true);
                    updateAppParam.setUpdateMode(context.updateMode);
                    updateAppParam.setQueryScene(context.getAppInfoQuery().getScene());
                    updateAppParam.setExtras(context.getStartParams());

                    Map<String, String> requestApps = new HashMap<String, String>();
                    // Non-online scenes request the exact queried version, while the online scene
                    // requests "*" for the app.
                    if (!context.getAppInfoQuery().isOnlineScene()) {
                        requestApps.put(context.getAppId(), context.getAppInfoQuery().getVersion());
                    } else {
                        requestApps.put(context.getAppId(), "*");
                    }
                    updateAppParam.setRequestApps(requestApps);

                    // A null updater skips the update without any log.
                    IAppUpdater updater = AppUpdaterFactory.createUpdater(context.getAppId(), context.getStartParams());
                    if (updater != null) {
                        updater.updateApp(updateAppParam, new UpdateAppCallback() {
                            @Override
                            public void onSuccess(List<AppModel> appModels) {
                                RVLogger.d("AriverTriver:AppInfoCenter", context.getAppId() + " async update success!");
                            }

                            @Override
                            public void onError(UpdateAppException e) {
                                RVLogger.e("AriverTriver:AppInfoCenter", context.getAppId() + " async update error!");
                            }
                        });
                    }
                } catch (Exception e) {
                    RVLogger.e("AriverTriver:AppInfoCenter", context.getAppId() + " async update error!", e);
                }
            }
        });
    }

    /**
     * 异步更新 AppX
     */
    private void updateAppxInBackground() {
        // Looks up the cached strategy for a fixed package id at any version, and records its name
        // in performance when one is found.
        AppInfoStrategy baseAppxAppInfoStrategy = AppInfoCache.getAppInfoStrategy(
                "66666692", "*");
        if (baseAppxAppInfoStrategy != null) {
            performance.appxStrategyName = baseAppxAppInfoStrategy.getName();
            RVLogger.d("AriverTriver:appInfoCenter", "appxInfoStrategy:" + baseAppxAppInfoStrategy.getName());
        }
        // A null strategy also passes this check, so only an explicit NONE skips the background
        // install.
        if (baseAppxAppInfoStrategy != AppInfoStrategy.NONE) {
            // 异步更新
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.IDLE).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ResourceUtils.ensureAppInstalled(
                                "66666692", "*", false,
                                context.getStartParams(), new PackageInstallCallback() {
                                    @Override
                                    public void onResult(boolean success, String msg) {
                                        // The install outcome is only logged; nothing in the
                                        // launch depends on it.
                                        if (success) {
                                            RVLogger.d("AriverTriver:appInfoCenter", "appx async update success!");
                                        } else {
                                            RVLogger.e("AriverTriver:appInfoCenter", "appx async update error!");
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        RVLogger.e("AriverTriver:appInfoCenter", "appx async update error!", e);
                    }
                }
            });
        }
    }

    /**
     * 需要记录的信息
     */
    public static class AppPerformance implements Parcelable {
        /**
         * Elapsed-realtime milliseconds: startTime is set before setup, appInfoEndTime after
         * update and prepareEndTime after start. Each stays 0 if its hook never runs.
         */
        public long startTime;
        public long appInfoEndTime;
        public long prepareEndTime;

        /**
         * appInfo策略名称
         */
        public String appInfoStrategyName;

        /**
         * appx策略名称
         */
        public String appxStrategyName;

        public AppPerformance() {

        }

        /**
         * Reads three longs and then two strings, in exactly the order writeToParcel writes them;
         * changing one side without the other shifts every later value.
         */
        protected AppPerformance(Parcel in) {
            startTime = in.readLong();
            appInfoEndTime = in.readLong();
            prepareEndTime = in.readLong();
            appInfoStrategyName = in.readString();
            appxStrategyName = in.readString();
        }

        /**
         * Android uses this creator to rebuild instances from a Parcel, for example when the
         * record is read back from scene params in another process.
         */
        public static final Creator<AppPerformance> CREATOR = new Creator<AppPerformance>() {
            @Override
            public AppPerformance createFromParcel(Parcel in) {
                return new AppPerformance(in);
            }

            @Override
            public AppPerformance[] newArray(int size) {
                return new AppPerformance[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so no content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(startTime);
            dest.writeLong(appInfoEndTime);
            dest.writeLong(prepareEndTime);
            dest.writeString(appInfoStrategyName);
            dest.writeString(appxStrategyName);
        }
    }
}

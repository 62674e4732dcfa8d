package com.alibaba.ariver.resource.prepare.controller;

import android.util.Pair;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.PackageDownloadCallback;
import com.alibaba.ariver.resource.api.PackageInstallCallback;
import com.alibaba.ariver.resource.api.PluginDownloadCallback;
import com.alibaba.ariver.resource.api.PluginInstallCallback;
import com.alibaba.ariver.resource.api.appinfo.AppUpdaterFactory;
import com.alibaba.ariver.resource.api.appinfo.IAppUpdater;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppCallback;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppException;
import com.alibaba.ariver.resource.api.appinfo.UpdateAppParam;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.PluginModel;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareCallbackParam;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.ariver.resource.api.prepare.PrepareException;
import com.alibaba.ariver.resource.api.prepare.PrepareStep;
import com.alibaba.ariver.resource.api.prepare.StepInterceptor;
import com.alibaba.ariver.resource.api.prepare.StepType;
import com.alibaba.ariver.resource.api.prepare.UpdateMode;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVPluginResourceManager;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Stand-in for the mini-app kernel's BasePrepareController: runs SETUP (cached app info), UPDATE (fetch the app info when there is
// none or the mode is SYNC_FORCE), OFFLINE (download and install the package, then the app info's plugins through the
// RVPluginResourceManager proxy) and START (hand the app to the callback), letting the interceptors watch each step. Error codes:
// UPDATE "1" no app info, the updater's own code otherwise; OFFLINE "3" timeout, "4" "<code>|<message>" download failed,
// "5" install failed; the plugins' errors have the same codes under the stage "OFFLINEPlugin".
public abstract class BasePrepareController implements PrepareController {
    private static final String TAG = "AriverRes:PrepareController";
    private static final long WAIT_SECONDS = 60;
    private static final String PLUGIN_STAGE = "Plugin";

    protected PrepareContext context;
    protected PrepareCallback callback;
    protected PrepareStep currentExecutingStep;
    private List<StepInterceptor> interceptors = new ArrayList<>();
    private volatile boolean failed;

    public void bindContext(PrepareContext context, PrepareCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void setInterceptors(List<StepInterceptor> interceptors) {
        this.interceptors = interceptors != null ? interceptors : new ArrayList<StepInterceptor>();
    }

    @Override
    public void start() {
        for (StepInterceptor interceptor : interceptors) {
            interceptor.init(context, callback);
        }
        for (StepType type : StepType.values()) {
            currentExecutingStep = new PrepareStep(type);
            boolean skip = false;
            for (StepInterceptor interceptor : interceptors) {
                skip |= interceptor.before(currentExecutingStep, this);
            }
            if (failed) {
                return;
            }
            if (!skip) {
                execute(type);
            }
            if (failed) {
                return;
            }
            for (StepInterceptor interceptor : interceptors) {
                interceptor.after(currentExecutingStep, this);
            }
            if (failed) {
                return;
            }
        }
        if (callback != null) {
            PrepareCallbackParam param = new PrepareCallbackParam();
            param.appId = context.getAppId();
            param.appModel = context.getAppModel();
            param.startParams = context.getStartParams();
            param.sceneParams = context.getSceneParams();
            param.entryInfo = context.getEntryInfo();
            callback.startApp(param);
        }
    }

    public void onGetAppInfo(AppModel appModel) {
        for (StepInterceptor interceptor : interceptors) {
            interceptor.onGetAppInfo(appModel);
        }
    }

    @Override
    public void moveToError(PrepareException exception) {
        failed = true;
        if (exception.getStage() == null && currentExecutingStep != null) {
            exception.setStage(currentExecutingStep.getType().name());
        }
        RVLogger.e(TAG, "prepare " + context.getAppId() + " failed: " + exception.getCode() + " " + exception.getMessage());
        for (StepInterceptor interceptor : interceptors) {
            if (interceptor.onError(exception, this)) {
                break;
            }
        }
    }

    private void execute(StepType type) {
        switch (type) {
            case SETUP:
                AppModel cached = RVProxy.get(RVAppInfoManager.class).getAppModel(context.getAppInfoQuery());
                if (cached != null) {
                    context.setupAppInfo(cached);
                    context.setOriginHasAppInfo(true);
                    onGetAppInfo(cached);
                }
                break;
            case UPDATE:
                if (context.getAppModel() == null || context.updateMode == UpdateMode.SYNC_FORCE) {
                    updateAppInfo();
                }
                break;
            case OFFLINE:
                preparePackage();
                break;
            default:
                break;
        }
    }

    private void updateAppInfo() {
        IAppUpdater updater = AppUpdaterFactory.createUpdater(context.getAppId(), context.getStartParams());
        if (updater == null) {
            moveToError(new PrepareException("1", "no app updater"));
            return;
        }
        UpdateAppParam param = new UpdateAppParam(context.getAppId(), context.getAppInfoQuery().getVersion());
        param.setQueryScene(context.getAppInfoQuery().getScene());
        param.setExtras(context.getStartParams());
        param.setUpdateMode(context.updateMode);
        param.setForce(context.updateMode == UpdateMode.SYNC_FORCE);
        final CountDownLatch latch = new CountDownLatch(1);
        final Object[] result = new Object[1];
        updater.updateApp(param, new UpdateAppCallback() {
            @Override
            public void onSuccess(List<AppModel> appModels) {
                for (AppModel model : appModels) {
                    if (model != null && context.getAppId().equals(model.getAppId())) {
                        result[0] = model;
                    }
                }
                latch.countDown();
            }

            @Override
            public void onError(UpdateAppException e) {
                result[0] = e;
                latch.countDown();
            }
        });
        if (!await(latch)) {
            moveToError(new PrepareException("3", "app info timeout"));
        } else if (result[0] instanceof AppModel) {
            context.setupAppInfo((AppModel) result[0]);
            onGetAppInfo((AppModel) result[0]);
        } else if (result[0] instanceof UpdateAppException) {
            UpdateAppException e = (UpdateAppException) result[0];
            moveToError(new PrepareException(e.getCode(), e.getMessage(), e));
        } else {
            moveToError(new PrepareException("1", "no app info of " + context.getAppId()));
        }
    }

    private void preparePackage() {
        RVResourceManager resourceManager = RVProxy.get(RVResourceManager.class);
        final AppModel appModel = context.getAppModel();
        final String[] error = new String[1];
        if (!resourceManager.isAvailable(appModel)) {
            final CountDownLatch latch = new CountDownLatch(1);
            resourceManager.downloadApp(appModel, true, new PackageDownloadCallback() {
                @Override
                public void onFinish(String installPath) {
                    latch.countDown();
                }

                @Override
                public void onFailed(String url, int errorCode, String errorMsg) {
                    error[0] = errorCode + "|" + errorMsg;
                    latch.countDown();
                }
            });
            if (!await(latch)) {
                moveToError(new PrepareException("3", "package download timeout"));
                return;
            }
            if (error[0] != null) {
                moveToError(new PrepareException("4", error[0]));
                return;
            }
        }
        final boolean[] installed = new boolean[1];
        resourceManager.installApp(appModel, new PackageInstallCallback() {
            @Override
            public void onResult(boolean success, String installPath) {
                installed[0] = success;
            }
        });
        if (!installed[0]) {
            moveToError(new PrepareException("5", "package of " + context.getAppId() + " not installed"));
        } else if (appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getPlugins() != null
                && !appModel.getAppInfoModel().getPlugins().isEmpty()) {
            preparePlugins(appModel.getAppInfoModel().getPlugins());
        }
    }

    private void preparePlugins(List<PluginModel> plugins) {
        RVPluginResourceManager pluginManager = RVProxy.get(RVPluginResourceManager.class);
        final String[] error = new String[1];
        if (!pluginManager.isAvailable(plugins)) {
            final CountDownLatch latch = new CountDownLatch(1);
            pluginManager.downloadPlugins(plugins, new PluginDownloadCallback() {
                @Override
                public void onSuccess() {
                    latch.countDown();
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    error[0] = errorCode + "|" + errorMsg;
                    latch.countDown();
                }

                @Override
                public void onSingleFailed(PluginModel plugin, int errorCode, String errorMsg) {
                }
            });
            if (!await(latch)) {
                moveToPluginError("3", "plugin download timeout");
                return;
            }
            if (error[0] != null) {
                moveToPluginError("4", error[0]);
                return;
            }
        }
        pluginManager.installPlugins(plugins, new PluginInstallCallback() {
            @Override
            public void onSuccess(List<Pair<PluginModel, String>> installed) {
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                error[0] = errorCode + "|" + errorMsg;
            }

            @Override
            public void onSingleFailed(PluginModel plugin, int errorCode, String errorMsg) {
            }
        });
        if (error[0] != null) {
            moveToPluginError("5", "plugins of " + context.getAppId() + " not installed: " + error[0]);
        }
    }

    /** An error of the plugins' part of OFFLINE, under its own stage (OFFLINE + "Plugin") so that it is told apart from the package's. */
    private void moveToPluginError(String code, String message) {
        PrepareException exception = new PrepareException(code, message);
        exception.setStage(StepType.OFFLINE.name() + PLUGIN_STAGE);
        moveToError(exception);
    }

    private static boolean await(CountDownLatch latch) {
        try {
            return latch.await(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }
}

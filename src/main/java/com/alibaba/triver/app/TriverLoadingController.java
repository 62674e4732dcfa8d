/*
 * Implements the container's SplashView for a mini-app launch by forwarding show, update, error
 * and exit calls to an IAppLoadProxy, which draws them into loadingView. UI calls run directly
 * when already on the main looper and are otherwise posted to the UI executor. A status field
 * moves from WAITING to LOADING, ERROR or EXIT, but getStatus reports LOADING whenever the proxy
 * says the loading view is still showing. showError first maps the raw error and records launch
 * monitoring. It then hands shop apps to ShopDowngrader, redirects to a supplied downgradeUrl and
 * exits, or builds an ErrorInfo for the error page. When the start params ask for it, the error
 * page and exit paths also broadcast the target app status.
 */
package com.alibaba.triver.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.EntryInfo;
import com.alibaba.ariver.app.api.monitor.RVMonitor;
import com.alibaba.ariver.app.api.ui.loading.SplashView;
import com.alibaba.ariver.kernel.api.annotation.Remote;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.triver.R;
import com.alibaba.triver.engine.ShopDowngrader;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.appmonitor.TriverLaunchPointer;
import com.alibaba.triver.kit.api.error.TriverErrors;
import com.alibaba.triver.kit.api.model.ErrorInfo;
import com.alibaba.triver.kit.api.proxy.IAppLoadProxy;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.proxy.IRouterProxy;
import com.alibaba.triver.kit.api.proxy.ITriverAppMonitorProxy;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.trace.TriverRemoteLog;
import com.alibaba.triver.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TriverLoadingController implements SplashView {

    /**
     * Fetched in the constructor. Every loading, error and hide call goes through it, keyed by
     * loadingView.
     */
    private IAppLoadProxy appLoadProxy;
    private Context context;
    private App app;
    /**
     * Passed as-is to every proxy call, so calls made before setLoadingView pass null.
     */
    private View loadingView;
    /**
     * Copied into each EntryInfo built by buildEntryInfo, and 0 until setLoadingType is called.
     */
    private int loadingType;

    /**
     * When true, showLoading, update and backPressed return early, while showError, exit and
     * getStatus still run.
     */
    private boolean noLoading = false;

    /**
     * Read from the start param needTargetAppStatus. When true, the error page path broadcasts
     * "error" and exit broadcasts "success".
     */
    private boolean notifyTargetAppStatus = false;

    private Status status = Status.WAITING;

    /**
     * Extension point showError uses to open a downgrade url, resolved against the app node
     * through ExtensionPoint.
     */
    @Remote
    public interface DowngradePoint extends Extension {
        boolean downgradeTo(String url);
    }

    public static class DowngradeExtension implements DowngradePoint {
        @Override
        public void onInitialized() {

        }

        @Override
        public void onFinalized() {

        }

        /**
         * Opens the url through IRouterProxy with a left slide-in animation, and returns false
         * whether or not the open succeeds.
         */
        @Override
        public boolean downgradeTo(String url) {
            RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
            if (environmentService == null) {
                return false;
            }
            WeakReference hostActivity = environmentService.getTopActivity();
            Context context;
            // Prefers the top activity as the launching context and falls back to the application
            // context when no activity is available.
            if (hostActivity != null && hostActivity.get() != null) {
                context = (Context) hostActivity.get();
            } else {
                context = environmentService.getApplicationContext();
            }
            ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeCustomAnimation(
                    context, R.anim.ariver_fragment_translate_in_left, R.anim.ariver_fragment_translate_out_left);
            RVProxy.get(IRouterProxy.class).openURL(context, null, url, null, optionsCompat.toBundle());

            return false;
        }
    }

    public TriverLoadingController(Context context, App app, boolean noLoading) {
        if (appLoadProxy == null) {
            appLoadProxy = RVProxy.get(IAppLoadProxy.class);
        }

        this.context = context;
        this.app = app;
        this.noLoading = noLoading;

        // app must be non-null, since getStartParams is called on it without a check.
        Bundle bundle = this.app.getStartParams();
        if (bundle != null) {
            notifyTargetAppStatus = bundle.getBoolean("needTargetAppStatus", false);
        }
    }

    public void setLoadingType(int loadingType) {
        this.loadingType = loadingType;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void showLoading(final EntryInfo entryInfo) {
        if (noLoading) {
            return;
        }
        if (!appLoadProxy.isShowLoading(loadingView)) {
            // On the main thread the view is shown at once. Otherwise it is posted, and status
            // becomes LOADING immediately without waiting for the post to run.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                appLoadProxy.showAppLoading(loadingView, new LoadingAppInfo(app), buildEntryInfo(entryInfo));
            } else {
                RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                    @Override
                    public void run() {
                        appLoadProxy.showAppLoading(loadingView, new LoadingAppInfo(app), buildEntryInfo(entryInfo));
                    }
                });
            }
            status = Status.LOADING;
            TriverRemoteLog.logEventWithApp("Triver/Launch/Container", "APP_LOADING_SHOW_SUCCESS", TRiverUtils.getSessionId(app), app, null);
        } else { /// showLoading可能被调用多次，更新上次Loading的数据
            this.update(entryInfo);
        }

    }

    @Override
    public void update(final EntryInfo entryInfo) {
        if (noLoading) {
            return;
        }
        // The entry info is built on the calling thread, so only the proxy call itself is posted
        // to the UI thread.
        final com.alibaba.triver.kit.api.model.EntryInfo info = buildEntryInfo(entryInfo);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            appLoadProxy.updateAppInfo(loadingView, info);
        } else {
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                @Override
                public void run() {
                    appLoadProxy.updateAppInfo(loadingView, info);
                }
            });

        }
    }

    @Override
    public void showError(String error, String errorMsg, Map<String, String> errorUserData) {
        // stage stays empty without user data, and is null when the map lacks
        // prepareExceptionStage.
        String stage = "";
        if (errorUserData != null) {
            stage = errorUserData.get("prepareExceptionStage");
        }

        // The mapped code and message replace the raw ones for all reporting and display below.
        TriverErrors.ErrorWrapper errorWrapper = TriverErrors.mapError(stage, error, errorMsg);
        error = errorWrapper.errorCode;
        errorMsg = errorWrapper.errorMsg;

        Map userData = new HashMap();
        userData.put("errorCode", error);
        userData.put("errorMsg", errorMsg);

        // A repeated error while already in ERROR is only logged, and the first error page is
        // kept.
        if (status == Status.ERROR) {
            if (app != null) {
                RVProxy.get(RVMonitor.class).errorLog("APP_LOADING_SHOW_ERROR_AGAIN", null, "AppLoading", app.getAppId(), null, userData);
            }
            return;
        }
        if (app != null) {
            // The launch point uses normalized code and message, so errors that differ only in
            // their variable tail report the same values.
            TriverLaunchPointer pointer = TriverLaunchPointer.build().setApp(app).setStage("errorPage")
                    .setErrorCode(normalizeErrorCode(error)).setStartParams(app.getStartParams())
                    .setErrorMsg(normalizeErrorMessage(errorMsg)).setStatus(1.0).create();
            RVProxy.get(ITriverAppMonitorProxy.class).commitTriverLaunch(pointer);
            TriverRemoteLog.logErrorWithApp("Triver/Launch/Container", "APP_LOADING_SHOW_ERROR", TRiverUtils.getSessionId(app), app, error, errorMsg, null);
        }

        if (app != null) {
            // Records the normalized error on the app's LaunchMonitorData when present, and then
            // commits the launch monitor for the app.
            LaunchMonitorData launchMonitorData = app.getData(LaunchMonitorData.class);
            if (launchMonitorData != null) {
                launchMonitorData.setErrorCode(normalizeErrorCode(error));
                launchMonitorData.setErrorMessage(normalizeErrorMessage(errorMsg));
            } else {
                launchMonitorData = new LaunchMonitorData();
                launchMonitorData.setErrorCode(normalizeErrorCode(error));
                launchMonitorData.setErrorMessage(normalizeErrorMessage(errorMsg));
            }
            LaunchMonitorUtils.commitMonitorInSub(app);
        }
        // When the mapping says the message must not be shown, a localized generic title replaces
        // it.
        if (!errorWrapper.needShowErrorMsg) {
            errorMsg = InternationalUtil.getString(context, R.string.triver_wait_title);
        }

        final ErrorInfo errorInfo = new ErrorInfo();
        errorInfo.errorCode = error;
        // The message is cut to 16 characters. For example, a 20-character message keeps
        // characters 0 through 15.
        errorInfo.errorMsg = (errorMsg != null && errorMsg.length() > 16) ? errorMsg.substring(0, 16) : errorMsg;

        // Shop apps skip the error page. status stays unchanged and no broadcast is sent.
        if (TRiverUrlUtils.isShop(app)) {
            ShopDowngrader.downgrade(app, null);
            return;
        }

        if (errorUserData != null) {
            errorInfo.subTitle = errorUserData.get("errorSubInfo");
            errorInfo.buttonText = errorUserData.get("buttonText");
            errorInfo.buttonUrl = errorUserData.get("buttonUrl");
            errorInfo.errorLogo = errorUserData.get("errorLogo");
            errorInfo.errorTitle = errorUserData.get("errorInfo"); /// 外部传的值就是errorTitle
            errorInfo.guideTip = errorUserData.get("guideTip");
            errorInfo.guideTipUrl = errorUserData.get("guideTipUrl");
            errorInfo.buttonType = errorUserData.get("buttonType");

            final String downgradeUrl = errorUserData.get("downgradeUrl");
            // With a downgradeUrl, the url is opened after 300 ms on the main looper and the app
            // exits 500 ms later. The method returns before any error page, status change or
            // broadcast.
            if (!TextUtils.isEmpty(downgradeUrl)) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ExtensionPoint.as(DowngradePoint.class).node(app).create().downgradeTo(downgradeUrl);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (app != null) {
                                    app.exit();
                                }
                            }
                        }, 500);
                    }
                }, 300);
                return;
            }
        }

        // Update-required errors get an update button linking to the configured updateUrl, or the
        // default when none is configured. If no title was supplied, they also get a default
        // version-too-low title, and the subtitle is then replaced by the must-update text.
        if (TriverErrors.isUpdateErrorCode(error)) {
            Map configs = RVProxy.get(IConfigProxy.class).getConfigsByGroup("triver_common_config");
            String updateUrl = "https://update.example/act/snipcode.html";
            if (configs != null && !TextUtils.isEmpty((String) configs.get("updateUrl"))) {
                updateUrl = (String) configs.get("updateUrl");
            }
            errorInfo.buttonText = InternationalUtil.getString(context, R.string.triver_update_tip);
            errorInfo.buttonUrl = updateUrl;
            if (TextUtils.isEmpty(errorInfo.errorTitle)) {
                errorInfo.errorTitle = InternationalUtil.getString(context, R.string.triver_version_too_lower);
                errorInfo.subTitle = InternationalUtil.getString(context, R.string.triver_must_update_info);
            }
        }

        // The truncated message becomes the title when nothing else supplied one.
        if (TextUtils.isEmpty(errorInfo.errorTitle)) {
            errorInfo.errorTitle = errorInfo.errorMsg;
        }

        // Codes accepted by mtopErrorCheck get a refresh button and others a back button, each
        // with its own default subtitle when none was given.
        if (CommonUtils.mtopErrorCheck(errorInfo.errorCode)) {
            errorInfo.buttonAction = ErrorInfo.buttonActionType.refresh;
            if (TextUtils.isEmpty(errorInfo.subTitle)) {
                errorInfo.subTitle = InternationalUtil.getString(context, R.string.triver_wait_tip);
            }
        } else {
            errorInfo.buttonAction = ErrorInfo.buttonActionType.back;
            if (TextUtils.isEmpty(errorInfo.subTitle)) {
                errorInfo.subTitle = InternationalUtil.getString(context, R.string.triver_wait_tip2);
            }
        }
        ExecutorType executorType;
        // The SYNC executor is chosen on the main thread and the UI executor elsewhere, matching
        // the main-looper checks used by the other methods.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            executorType = ExecutorType.SYNC;
        } else {
            executorType = ExecutorType.UI;
        }
        RVProxy.get(RVExecutorService.class).getExecutor(executorType).execute(new Runnable() {
            @Override
            public void run() {
                // Any loading view still showing is hidden before the error page replaces it.
                if (appLoadProxy.isShowLoading(loadingView)) {
                    appLoadProxy.hideAppLoading(loadingView);
                }
                appLoadProxy.onAppLoadError(loadingView, new LoadingAppInfo(app), errorInfo);
            }
        });
        // status is set right away, before the posted display has necessarily run.
        status = Status.ERROR;

        // app must be non-null here, since its id is read without a check.
        if (notifyTargetAppStatus) {
            Intent intent = new Intent("com.action.NOTIFY_TARGET_APP_STATUS");
            intent.putExtra("appId", app.getAppId());
            intent.putExtra("targetAppStatus", "error");
            context.sendBroadcast(intent);
        }

    }

    /**
     * Collapses messages with known variable tails into fixed strings. For example, "syntax error,
     * pos 12" becomes "syntax error json". null stays null, and other messages pass through
     * unchanged.
     */
    private String normalizeErrorMessage(String message) {
        if (message == null) {
            return null;
        }
        if (message.startsWith("ERROR_TIMEOUT with elapsed")) {
            return "ERROR_TIMEOUT with elapsed";
        }

        if (message.startsWith("syntax error,")) {
            return "syntax error json";
        }
        if (message.startsWith("readIntoPackageException:")) {
            return "readIntoPackageException";
        }
        return message;
    }


    /**
     * Applies the same prefix mapping as normalizeErrorMessage, to the error code.
     */
    private String normalizeErrorCode(String error) {
        if (error == null) {
            return null;
        }

        if (error.startsWith("ERROR_TIMEOUT with elapsed")) {
            return "ERROR_TIMEOUT with elapsed";
        }

        if (error.startsWith("syntax error,")) {
            return "syntax error json";
        }
        if (error.startsWith("readIntoPackageException:")) {
            return "readIntoPackageException";
        }

        return error;
    }

    @Override
    public void exit(final ExitListener exitListener) {
        // Only a visible loading view is hidden, and only then are EXIT set and the exit logged.
        // The listener and the success broadcast run in every case.
        if (appLoadProxy.isShowLoading(loadingView)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                appLoadProxy.hideAppLoading(loadingView);
            } else {
                RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                    @Override
                    public void run() {
                        appLoadProxy.hideAppLoading(loadingView);
                    }
                });
            }
            status = Status.EXIT;
            if (app != null) {
                RVProxy.get(RVMonitor.class).flowLog("APP_LOADING_EXIT_SUCCESS", null, "AppLoading", app.getAppId(), null, null);
                TriverRemoteLog.logEventWithApp("Triver/Launch/Container", "APP_LOADING_EXIT_SUCCESS", TRiverUtils.getSessionId(app), app, null);
            }
        }
        if (exitListener != null) {
            exitListener.onExit();
        }

        if (notifyTargetAppStatus) {
            Intent intent = new Intent("com.action.NOTIFY_TARGET_APP_STATUS");
            intent.putExtra("appId", app.getAppId());
            intent.putExtra("targetAppStatus", "success");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public Status getStatus() {
        // The proxy's live view state takes precedence. Without a proxy or a view, the stored
        // status is returned.
        if (appLoadProxy != null && loadingView != null && appLoadProxy.isShowLoading(loadingView)) {
            return Status.LOADING;
        } else {
            return status;
        }
    }

    @Override
    public boolean backPressed() {
        if (noLoading) {
            return false;
        }
        // While loading, back is always consumed, and the app exits only if
        // closePreventBackPressInLoading returns true. On an error page, back exits the app.
        // Otherwise false lets the host handle the press.
        if (appLoadProxy.isShowLoading(loadingView) && app != null) {
            if (CommonUtils.closePreventBackPressInLoading()) {
                app.exit();
            }
            return true;
        } else if (appLoadProxy.isShowError(loadingView) && app != null) {
            app.exit();
            return true;
        }
        return false;
    }

    /**
     * Converts the container EntryInfo into the kit model. A non-empty title, icon or slogan
     * overrides the app's own name, logo and description; for example, an empty title falls back
     * to LoadingAppInfo.getAppName(). A null entryInfo uses only the app's values.
     */
    private com.alibaba.triver.kit.api.model.EntryInfo buildEntryInfo(EntryInfo entryInfo) {
        com.alibaba.triver.kit.api.model.EntryInfo entryInfo1 = new com.alibaba.triver.kit.api.model.EntryInfo();
        LoadingAppInfo appInfo = new LoadingAppInfo(app);
        entryInfo1.appName = entryInfo != null && !TextUtils.isEmpty(entryInfo.title) ? entryInfo.title : appInfo.getAppName();
        entryInfo1.appLogo = entryInfo != null && !TextUtils.isEmpty(entryInfo.iconUrl) ? entryInfo.iconUrl : appInfo.getAppLogo();
        entryInfo1.desc = entryInfo != null && !TextUtils.isEmpty(entryInfo.slogan) ? entryInfo.slogan : appInfo.getAppDesc();
        entryInfo1.frameType = appInfo.getAppFrameType();
        entryInfo1.appType = appInfo.getAppType();
        entryInfo1.loadingType = loadingType;
        if (entryInfo != null) {
            entryInfo1.extraInfo = entryInfo.extraInfo;
        }
        // When extraInfo carries extendInfo, subBizType is always taken from it. bizType and
        // frameTempType only fill appType and frameType that the app left empty.
        if (entryInfo != null && entryInfo.extraInfo != null && entryInfo.extraInfo.containsKey("extendInfo")) {
            entryInfo1.subBizType = entryInfo.extraInfo.getJSONObject("extendInfo").getString("subBizType");
            if (TextUtils.isEmpty(entryInfo1.appType)) {
                entryInfo1.appType = entryInfo.extraInfo.getJSONObject("extendInfo").getString("bizType");
            }
            if (TextUtils.isEmpty(entryInfo1.frameType)) {
                entryInfo1.frameType = entryInfo.extraInfo.getJSONObject("extendInfo").getString("frameTempType");
            }
        }

        return entryInfo1;
    }

}

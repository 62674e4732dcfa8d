package com.alibaba.ariver.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.alibaba.ariver.app.AppNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppContext;
import com.alibaba.ariver.app.api.AppLoadResult;
import com.alibaba.ariver.app.api.point.app.AppOnLoadResultPoint;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.extension.AppModelInitPoint;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.prepare.PrepareCallback;
import com.alibaba.ariver.resource.api.prepare.PrepareCallbackParam;
import com.alibaba.ariver.resource.api.prepare.PrepareContext;
import com.alibaba.ariver.resource.api.prepare.PrepareController;
import com.alibaba.ariver.resource.api.prepare.PrepareData;
import com.alibaba.ariver.resource.api.prepare.PrepareException;

// Stand-in for the mini-app kernel's EmbedViewHelper: shows an app inside a host activity's view. renderView runs the
// app's prepare off the main thread; startApp then makes the app in the context createAppContext gives (whose page
// contexts take the render views) and starts it on the main thread; a failed prepare is shown by that context's splash
// view. The host forwards its activity's lifecycle through onResume ... onDestroy.
public abstract class EmbedViewHelper implements PrepareCallback {
    protected final FragmentActivity activity;

    public EmbedViewHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void renderView(String appId, Bundle startParams, @Nullable Bundle launchParams) {
        final PrepareController controller = createPrepareController(new PrepareContext(appId, startParams, launchParams), this);
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.NORMAL).execute(new Runnable() {
            @Override
            public void run() {
                controller.start();
            }
        });
    }

    protected abstract PrepareController createPrepareController(PrepareContext prepareContext, PrepareCallback callback);

    private AppNode app;

    /** The context the embedded app is shown in; null shows nothing. */
    protected AppContext createAppContext(App app, FragmentActivity activity) {
        return null;
    }

    @Override
    public void startApp(final PrepareCallbackParam param) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                AppNode node = newApp(param.appId, param.startParams, param.sceneParams);
                node.setData(AppModel.class, param.appModel);
                ExtensionPoint.as(AppModelInitPoint.class).node(node).create().onGetAppInfo(param.appModel);
                AppLoadResult result = new AppLoadResult();
                result.appModel = param.appModel;
                ExtensionPoint.as(AppOnLoadResultPoint.class).node(node).create().onLoadResult(node, result);
                node.start();
            }
        });
    }

    @Override
    public void prepareFail(PrepareData data, final PrepareException exception) {
        RVLogger.e("AriverApp:EmbedView", "prepare failed: " + exception.getMessage());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppNode node = app != null ? app : newApp(null, null, null);
                AppContext appContext = node.getAppContext();
                if (appContext != null && appContext.getSplashView() != null) {
                    appContext.getSplashView().showError(exception.getCode(), exception.getMessage(), null);
                }
            }
        });
    }

    private AppNode newApp(String appId, Bundle startParams, Bundle sceneParams) {
        AppNode node = new AppNode(appId, SystemClock.elapsedRealtime(), startParams, sceneParams);
        node.setAppContext(createAppContext(node, activity));
        app = node;
        return node;
    }

    public void onResume() {
        if (app != null) {
            app.resume();
        }
    }

    public void onPause() {
        if (app != null) {
            app.pause();
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        if (app != null) {
            app.destroy();
            app = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

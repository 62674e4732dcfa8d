package com.alibaba.ariver.app.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.alibaba.ariver.kernel.common.RVProxy;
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
// app's prepare off the main thread; the embedded render itself is not supported here, so startApp only logs.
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

    @Override
    public void startApp(PrepareCallbackParam param) {
        RVLogger.w("AriverApp:EmbedView", "embedded view of " + param.appId + " is not supported here");
    }

    @Override
    public void prepareFail(PrepareData data, PrepareException exception) {
        RVLogger.e("AriverApp:EmbedView", "prepare failed: " + exception.getMessage());
    }
}

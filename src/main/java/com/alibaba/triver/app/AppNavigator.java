/*
 * Adapts an App to TinyApp by forwarding reads to it. Every method tolerates a null app by
 * returning null or false, or by doing nothing. The template id and the sub type walk the AppModel
 * chain and stop at the first missing link. Events go to the active page's render, and popToHome
 * pops pages until only one is left.
 */
package com.alibaba.triver.app;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.utils.CommonUtils;

/**
 * A running App as the kit's TinyApp: what the host proxies (title bar, loading, routing) see of it.
 */
public class AppNavigator implements TinyApp {
    private final App app;

    public AppNavigator(App app) {
        this.app = app;
    }

    public App getApp() {
        return app;
    }

    @Override
    public String getAppId() {
        return app != null ? app.getAppId() : null;
    }

    @Override
    public String getStartUrl() {
        return app != null ? app.getStartUrl() : null;
    }

    @Override
    public Bundle getStartParams() {
        return app != null ? app.getStartParams() : null;
    }

    @Override
    public boolean isWindmillApp() {
        return false;
    }

    @Override
    public String getTemplateId() {
        AppModel appModel = app != null ? app.getData(AppModel.class) : null;
        // Null at any missing step: no app, model, app info or template config.
        return appModel != null && appModel.getAppInfoModel() != null && appModel.getAppInfoModel().getTemplateConfig() != null
                ? appModel.getAppInfoModel().getTemplateConfig().getTemplateId() : null;
    }

    public String getAppFrameType() {
        return app != null ? CommonUtils.getAppFrameType(app) : null;
    }

    /** The "subBizType" of the app's extend infos, or null. */
    public String getAppSubType() {
        AppModel appModel = app != null ? app.getData(AppModel.class) : null;
        // Reads "subBizType", while LoadingAppInfo.getAppType reads "bizType" from the same extend
        // infos.
        return appModel != null && appModel.getExtendInfos() != null ? appModel.getExtendInfos().getString("subBizType") : null;
    }

    /** Sends event to the app's active page (the worker answers through it). */
    @Override
    public void sendGlobalEvent(String event, JSONObject data) {
        // With no active page or render, the event is dropped silently.
        if (app != null && app.getActivePage() != null && app.getActivePage().getRender() != null) {
            EngineUtils.sendToRender(app.getActivePage().getRender(), event, data, null);
        }
    }

    /** Pops every page above the app's first one. */
    public void popToHome() {
        // Pops from the top with a null argument and stops when exactly one child is left; an app
        // with zero or one page is left untouched.
        while (app != null && app.getChildCount() > 1) {
            app.popPage(null);
        }
    }

    @Override
    public void exit() {
        if (app != null) {
            app.exit();
        }
    }
}

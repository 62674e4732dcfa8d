package com.alibaba.triver.app;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.utils.CommonUtils;

/**
 * The app as the loading screen sees it: its name, logo, description and types, read from its AppModel.
 */
public class LoadingAppInfo implements TinyApp {
    private final App app;

    public LoadingAppInfo(App app) {
        this.app = app;
    }

    private AppInfoModel getAppInfoModel() {
        AppModel appModel = app != null ? app.getData(AppModel.class) : null;
        return appModel != null ? appModel.getAppInfoModel() : null;
    }

    public String getAppName() {
        AppInfoModel info = getAppInfoModel();
        return info != null ? info.getName() : null;
    }

    public String getAppLogo() {
        AppInfoModel info = getAppInfoModel();
        return info != null ? info.getLogo() : null;
    }

    public String getAppDesc() {
        AppInfoModel info = getAppInfoModel();
        return info != null ? info.getDesc() : null;
    }

    public String getAppFrameType() {
        return app != null ? CommonUtils.getAppFrameType(app) : null;
    }

    public String getAppType() {
        AppModel appModel = app != null ? app.getData(AppModel.class) : null;
        return appModel != null && appModel.getExtendInfos() != null ? appModel.getExtendInfos().getString("bizType") : null;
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
        AppInfoModel info = getAppInfoModel();
        return info != null && info.getTemplateConfig() != null ? info.getTemplateConfig().getTemplateId() : null;
    }

    @Override
    public void sendGlobalEvent(String event, JSONObject data) {
    }

    @Override
    public void exit() {
        if (app != null) {
            app.exit();
        }
    }
}

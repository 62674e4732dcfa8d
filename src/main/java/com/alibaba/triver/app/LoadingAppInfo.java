/*
 * Reads the loading screen's fields from the app's AppModel on every call, without caching. Each
 * getter returns null when the app, the model or the app info is missing.
 */
package com.alibaba.triver.app;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppModel;

/**
 * The app as the loading screen sees it: its name, logo, description and types, read from its AppModel.
 */
public class LoadingAppInfo extends AppNavigator {

    public LoadingAppInfo(App app) {
        super(app);
    }

    private AppInfoModel getAppInfoModel() {
        // Shared lookup for name, logo and description; it gives null when either the app or its
        // model is absent.
        AppModel appModel = getApp() != null ? getApp().getData(AppModel.class) : null;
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

    public String getAppType() {
        AppModel appModel = getApp() != null ? getApp().getData(AppModel.class) : null;
        // Reads "bizType" from the extend infos, unlike the parent's getAppSubType, which reads
        // "subBizType".
        return appModel != null && appModel.getExtendInfos() != null ? appModel.getExtendInfos().getString("bizType") : null;
    }
}

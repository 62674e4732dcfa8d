package com.alibaba.ariver.resource.content;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.proxy.RVAppInfoManager;
import com.alibaba.ariver.resource.api.proxy.RVResourceManager;

// Stand-in for the mini-app kernel's NormalResourcePackage: the installed package of an app, by app id.
public class NormalResourcePackage extends BaseResourcePackage {
    private final ResourceContext resourceContext;
    private AppModel appModel;

    public NormalResourcePackage(String appId, ResourceContext resourceContext) {
        super(appId);
        this.resourceContext = resourceContext;
    }

    /** The context's app model when it is this app's, else the stored app info. */
    @Override
    public AppModel getAppModel() {
        if (appModel == null) {
            AppModel model = resourceContext != null ? resourceContext.getAppModel() : null;
            if (model == null || appId() == null || !appId().equals(model.getAppId())) {
                model = RVProxy.get(RVAppInfoManager.class).getAppModel(new AppInfoQuery(appId()));
            }
            appModel = model;
        }
        return appModel;
    }

    @Override
    protected String getInstallPath() {
        AppModel model = getAppModel();
        return model == null ? null : RVProxy.get(RVResourceManager.class).getInstallPath(model);
    }
}

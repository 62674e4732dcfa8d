package com.alibaba.ariver.integration.jsapi;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.permission.api.extension.PermissionSettingPoint;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

// Stand-in for the mini-app kernel's getSetting/openSetting JSAPIs: the app's permission settings as the
// PermissionSettingPoint extensions give them ({"authSetting": {scope: granted}, ...}). openSetting also pushes the
// library's settings page (TRiverUtils.getAuthUrl()) in the app, and answers the settings as they stand.
public class AuthSettingBridgeExtension implements BridgeExtension {

    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public BridgeResponse getSetting(@BindingNode(App.class) App app) {
        return setting(app, "getSetting");
    }

    @ActionFilter
    @ThreadType(ExecutorType.IO)
    public BridgeResponse openSetting(@BindingNode(App.class) final App app) {
        ExecutorUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                app.pushPage(TRiverUtils.getAuthUrl(), null, null);
            }
        });
        return setting(app, "openSetting");
    }

    private BridgeResponse setting(App app, String api) {
        JSONObject setting = ExtensionPoint.as(PermissionSettingPoint.class).node(app).create().getSetting(api);
        if (setting == null) {
            setting = new JSONObject();
            setting.put("authSetting", new JSONObject());
        }
        return new BridgeResponse(setting);
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFinalized() {
    }

    @Override
    public Permission permit() {
        return null;
    }
}

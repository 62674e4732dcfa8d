/*
 * Exposes one bridge call that tells the caller whether to show an authorization settings entry
 * for the current app. It asks AuthStatusFetcher for the status items built from the app's
 * AppModel and DynamicPluginInfo. It answers needShow true exactly when that list is non-empty,
 * and false when it is empty.
 */
package com.alibaba.triver.support.ui.auth.settings;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 提供给外部来查看授权状态的桥
 */
public class AuthorizeSettingBridge implements BridgeExtension {

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.NORMAL)
    public BridgeResponse needShowAuthSettingEntry(@BindingNode(App.class) App app, @BindingApiContext ApiContext apiContext) {
        // With no app there is nothing to inspect, so the call reports an unknown error rather
        // than needShow false.
        if (app == null) return BridgeResponse.UNKNOWN_ERROR;
        try {
            DynamicPluginInfo dynamicPluginInfo = app.getData(DynamicPluginInfo.class);
            List<StatusItemEntity> itemEntities =
                    AuthStatusFetcher.getStatusItemsWithRemote(app.getData(AppModel.class), dynamicPluginInfo, false);
            // A single non-empty item is enough to show the entry; the items' grant states are not
            // checked here.
            boolean needShow = !itemEntities.isEmpty(); //如果要显示的数据不为空，则要显示
            JSONObject resultObj = new JSONObject();
            if (needShow) {
                resultObj.put("needShow", true);
            } else {
                resultObj.put("needShow", false);
            }
            return new BridgeResponse(resultObj);
        } catch (Exception e) {
            return BridgeResponse.UNKNOWN_ERROR;
        }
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

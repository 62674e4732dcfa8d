/*
 * Adds one mini-app action, popToAppHome, run on the idle executor, which asks the router proxy to
 * return to the app's home page. Any extra data is passed along as a Bundle, and SUCCESS is
 * returned as soon as the router call returns.
 */
package com.alibaba.triver.open.api;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.JSONUtils;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.app.PageNavigationContext;
import com.alibaba.triver.open.proxy.IRouterProxy;

public class OpenBridgeExtension implements BridgeExtension {

    @AutoCallback
    @ActionFilter
    @ThreadType(ExecutorType.IDLE)
    public BridgeResponse popToAppHome(@BindingNode(App.class) App app,
                                       @BindingParam("extraData") JSONObject extraData,
                                       @BindingNode(Page.class) Page page) {
        // The navigation context wraps the calling page and a navigator for this app. extraData is
        // converted to a Bundle, or null when absent.
        RVProxy.get(IRouterProxy.class).popToHome(app.getAppContext().getContext(),
                new PageNavigationContext(page, new AppNavigator(app)), extraData != null ? JSONUtils.toBundle(extraData) : null);
        // SUCCESS is returned unconditionally once popToHome returns.
        return BridgeResponse.SUCCESS;
    }

    @Override
    public Permission permit() {
        // No Permission object is supplied for this extension.
        return null;
    }

    /**
     * The initialize and finalize hooks do nothing.
     */
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}

/*
 * Declares the scan bridge API as an abstract method for subclasses to implement, run on the
 * network executor. Its lifecycle hooks do nothing and it returns no permission.
 */
package com.alibaba.triver.basic.scan;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;

/**
 * 扫码接口
 */
public abstract class ScanBridgeExtension implements BridgeExtension {

    /**
     * The method returns nothing, so the implementation must deliver its result, for the requested
     * type, through bridgeCallback.
     */
    @ActionFilter
    @ThreadType(ExecutorType.NETWORK)
    public abstract void scan(@BindingNode(App.class) App app, @BindingParam(name = "type") String type,
                              @BindingCallback BridgeCallback bridgeCallback);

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

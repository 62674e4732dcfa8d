package com.alibaba.ariver.engine;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.EngineRouter;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.NativeBridge;
import com.alibaba.ariver.engine.api.bridge.model.EngineInitCallback;
import com.alibaba.ariver.engine.api.bridge.model.EngineSetupCallback;
import com.alibaba.ariver.engine.api.bridge.model.InitParams;
import com.alibaba.ariver.engine.common.bridge.DefaultNativeBridge;
import com.alibaba.ariver.kernel.api.node.Node;

// Stand-in for the mini-app kernel's BaseEngineImpl: an engine of a node, with the dispatching native
// bridge and a router of its renders and workers.
public abstract class BaseEngineImpl implements RVEngine {
    private final String mEngineType;
    private final Node mNode;
    private final NativeBridge mBridge = new DefaultNativeBridge();
    private final EngineRouter mRouter = new EngineRouter();
    private InitParams mInitParams;

    public BaseEngineImpl(String engineType, Node node) {
        mEngineType = engineType;
        mNode = node;
    }

    @Override
    public String getEngineType() {
        return mEngineType;
    }

    @Override
    public Node getNode() {
        return mNode;
    }

    @Override
    public String getAppId() {
        for (Node n = mNode; n != null; n = n.getParentNode()) {
            if (n instanceof App) {
                return ((App) n).getAppId();
            }
        }
        return null;
    }

    public InitParams getInitParams() {
        return mInitParams;
    }

    @Override
    public NativeBridge getBridge() {
        return mBridge;
    }

    @Override
    public EngineRouter getEngineRouter() {
        return mRouter;
    }

    @Override
    public void init(InitParams initParams, EngineInitCallback initCallback) {
        mInitParams = initParams;
    }

    @Override
    public void setup(Bundle launchOptions, Bundle extensionParams, EngineSetupCallback setupCallback) {
    }

    // The render of the root app's active page.
    public Render getTopRender() {
        if (mNode instanceof App && ((App) mNode).getActivePage() != null) {
            return ((App) mNode).getActivePage().getRender();
        }
        return null;
    }

    @Override
    public void destroy() {
        onDestroy();
    }

    protected void onDestroy() {
    }
}

package com.alibaba.ariver.engine.common.bridge;

import android.app.Activity;
import android.content.Context;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the mini-app kernel's DefaultApiContext: the calling node, plugin and render of a JSAPI call; the
// activity is the render's, else that of the calling page or app.
public class DefaultApiContext implements ApiContext {
    private final Node mNode;
    private final String mPluginId;
    private final Render mRender;

    public DefaultApiContext(Node node, String pluginId, Render render) {
        mNode = node;
        mPluginId = pluginId;
        mRender = render;
    }

    @Override
    public Activity getActivity() {
        if (mRender != null && mRender.getActivity() != null) {
            return mRender.getActivity();
        }
        for (Node n = mNode; n != null; n = n.getParentNode()) {
            if (n instanceof Page && ((Page) n).getPageContext() != null && ((Page) n).getPageContext().getActivity() != null) {
                return ((Page) n).getPageContext().getActivity();
            }
            if (n instanceof App && ((App) n).getAppContext() != null && ((App) n).getAppContext().getContext() instanceof Activity) {
                return (Activity) ((App) n).getAppContext().getContext();
            }
        }
        return null;
    }

    @Override
    public Context getAppContext() {
        return RVProxy.get(RVEnvironmentService.class).getApplicationContext();
    }

    @Override
    public String getAppId() {
        for (Node n = mNode; n != null; n = n.getParentNode()) {
            if (n instanceof App) {
                return ((App) n).getAppId();
            }
        }
        return mRender != null ? mRender.getAppId() : null;
    }

    @Override
    public String getPluginId() {
        return mPluginId;
    }

    @Override
    public Render getRender() {
        return mRender;
    }

    @Override
    public void sendEvent(String event, JSONObject data, SendToRenderCallback callback) {
        EngineUtils.sendToRender(mRender, event, data, callback);
    }
}

package com.alibaba.ariver.engine.common.bridge;

import com.alibaba.ariver.engine.api.bridge.RenderBridge;
import com.alibaba.ariver.engine.api.bridge.model.RenderCallContext;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.ariver.kernel.api.node.Node;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the mini-app kernel's BaseRenderBridgeImpl: a render bridge of a node that hands each
// message on to executeSendToRender, keeping its callback under its event id until the page answers it.
public abstract class BaseRenderBridgeImpl implements RenderBridge {
    private final Node mNode;
    private final Map<String, SendToRenderCallback> mCallbacks = new ConcurrentHashMap<>();

    public BaseRenderBridgeImpl(Node node) {
        mNode = node;
    }

    public Node getNode() {
        return mNode;
    }

    @Override
    public void sendToRender(RenderCallContext context, SendToRenderCallback callback) {
        if (callback != null && context.getEventId() != null) {
            mCallbacks.put(context.getEventId(), callback);
        }
        executeSendToRender(context, callback);
    }

    /** The callback of the message sent under eventId, once: the page answers it; null when none waits. */
    public SendToRenderCallback takeCallback(String eventId) {
        return eventId != null ? mCallbacks.remove(eventId) : null;
    }

    public abstract void executeSendToRender(RenderCallContext context, SendToRenderCallback callback);
}

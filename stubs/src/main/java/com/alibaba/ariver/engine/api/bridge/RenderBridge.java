package com.alibaba.ariver.engine.api.bridge;

import com.alibaba.ariver.engine.api.bridge.model.RenderCallContext;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;

// Stand-in for the mini-app kernel's RenderBridge: takes messages from native to a page.
public interface RenderBridge {
    void sendToRender(RenderCallContext context, SendToRenderCallback callback);
}

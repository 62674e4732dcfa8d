package com.alibaba.ariver.engine.api.bridge;

import com.alibaba.ariver.engine.api.bridge.model.NativeCallContext;
import com.alibaba.ariver.engine.api.bridge.model.SendToNativeCallback;

// Stand-in for the mini-app kernel's NativeBridge: takes JSAPI calls from a page or worker to the
// bridge extensions (DefaultNativeBridge dispatches them).
public interface NativeBridge {
    void sendToNative(NativeCallContext context, SendToNativeCallback callback);
}

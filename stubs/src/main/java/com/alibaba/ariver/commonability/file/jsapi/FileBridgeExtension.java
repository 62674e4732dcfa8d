package com.alibaba.ariver.commonability.file.jsapi;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.fastjson.JSONObject;

// Stand-in for the kernel's file JSAPI extension; the project's subclass answers getFileInfo.
public class FileBridgeExtension implements BridgeExtension {

    public void getFileInfo(ApiContext apiContext, JSONObject params, BridgeCallback callback) {
        // Always sends the unknown error; the kernel's extension answers with the file's size and
        // digest.
        callback.sendBridgeResponse(BridgeResponse.UNKNOWN_ERROR);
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

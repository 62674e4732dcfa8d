/*
 * Declares the compressImage bridge action for a subclass to implement. The binding annotations
 * fill the file paths, size limits, compression settings, business tag, inline data and its type
 * from the request keys they name, alongside the full request and a reply callback. Only the
 * signature is fixed here, and how the values combine is left to the implementation.
 */
package com.alibaba.ariver.jsapi.multimedia.image;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;

import org.json.JSONObject;

/**
 * 压缩图片扩展点
 */
public abstract class CompressImageBridgeExtension implements BridgeExtension {

    /**
     * 压缩图片
     */
    @ActionFilter
    public abstract void compressImage(@BindingParam("apFilePaths")String[] apFilePaths, @BindingParam("maxWidth") int maxWidth,
                                       @BindingParam("maxHeight") int maxHeight, @BindingParam("compress") int compress,
                                       @BindingParam("compressLevel") int compressLevel,
                                       @BindingParam("business") String business,
                                       @BindingParam("data") String data,
                                       @BindingParam("dataType") String dataType,
                                       @BindingRequest JSONObject request, @BindingCallback BridgeCallback callback);

    /**
     * The initialization and finalization hooks are empty.
     */
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    /**
     * Returns null, so this extension supplies no Permission object.
     */
    @Override
    public Permission permit() {
        return null;
    }

}

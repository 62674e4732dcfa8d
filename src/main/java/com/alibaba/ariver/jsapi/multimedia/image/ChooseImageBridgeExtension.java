/*
 * Declares the chooseImage bridge action as an abstract hook for a subclass. The binding
 * annotations fill sourceType, sizeType and count from the request keys they name, and also pass
 * the whole request and a callback for the reply. The request is org.json's JSONObject, not the
 * fastjson type that the camera classes use.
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
 * H5 ChooseImage 扩展点
 */
public abstract class ChooseImageBridgeExtension implements BridgeExtension {

    /**
     * 拍照或从手机相册中选取
     * @param sourceType 获取图片来源
     * @param sizeType 所选择的图片的大小类型
     * @param count 每次最多选择图片张数
     * @param param 远程调用请求参数
     * @param bridgeCallback 远程调用回调
     */
    @ActionFilter
    @SuppressWarnings("unused")
    public abstract void chooseImage(@BindingParam("sourceType") String[] sourceType, @BindingParam("sizeType") String[] sizeType,
                                     @BindingParam("count") int count, @BindingRequest JSONObject param,
                                     @BindingCallback BridgeCallback bridgeCallback);


    /**
     * Initialization and finalization are no-ops here.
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

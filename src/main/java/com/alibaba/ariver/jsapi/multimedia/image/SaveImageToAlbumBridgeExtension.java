/*
 * Declares the saveImageToPhotosAlbum bridge action for a subclass. filePath is bound from the
 * request key of that name, and the method also gets the full org.json request and a callback for
 * the result.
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
 * 保存图片到相册扩展点
 */
public abstract class SaveImageToAlbumBridgeExtension implements BridgeExtension {

    /**
     * 保存图片到相册
     * @param filePath 保存相册的文件路径
     * @param param 远程调用请求参数
     * @param bridgeCallback 远程调用回调
     */
    @ActionFilter
    public abstract void saveImageToPhotosAlbum(@BindingParam("filePath") String filePath, @BindingRequest  JSONObject param,
                                                @BindingCallback BridgeCallback bridgeCallback);


    /**
     * Initialization and finalization are no-ops.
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

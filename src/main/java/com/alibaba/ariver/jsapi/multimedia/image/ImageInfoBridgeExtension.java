/*
 * Declares the getImageInfo bridge action for a subclass. It is bound to the request's src key,
 * plus the whole org.json request and a reply callback; the lifecycle hooks are empty and permit
 * returns null.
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
 * H5 获取图片信息扩展点
 */
public abstract class ImageInfoBridgeExtension implements BridgeExtension {

    /**
     * "src" is the only request key bound to its own argument, so any other value must be read
     * from the request object.
     */
    @ActionFilter
    public abstract void getImageInfo(@BindingParam("src") String src, @BindingRequest JSONObject param,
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

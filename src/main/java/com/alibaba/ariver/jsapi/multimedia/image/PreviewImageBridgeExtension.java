/*
 * Declares two bridge actions for a subclass to implement. imageViewer binds an images array and
 * mediaBrowser binds a medias array, and both bind an int init alongside the full request and a
 * reply callback. The lifecycle hooks are empty and permit returns null, as in the other image
 * extensions.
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
 * h5 多媒体文件扩展点.
 */
public abstract class PreviewImageBridgeExtension implements BridgeExtension {

    /**
     * preview image.
     */
    @SuppressWarnings("unused")
    @ActionFilter
    public abstract void imageViewer(@BindingParam("images") String[] images, @BindingParam("init") int init,
                                     @BindingRequest JSONObject param, @BindingCallback BridgeCallback bridgeCallback);

    /**
     * preview media.
     */
    @SuppressWarnings("unused")
    @ActionFilter
    public abstract void mediaBrowser(@BindingParam("medias") String[] medias, @BindingParam("init") int init,
                                      @BindingRequest JSONObject param, @BindingCallback BridgeCallback bridgeCallback);


    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    /**
     * Returning null means no Permission object is supplied for either action.
     */
    @Override
    public Permission permit() {
        return null;
    }

}

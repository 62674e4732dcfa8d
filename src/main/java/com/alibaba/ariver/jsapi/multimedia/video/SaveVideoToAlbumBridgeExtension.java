/*
 * Declares the bridge action for saving a video to the photo album as an abstract method, so a
 * subclass supplies the work; the lifecycle hooks do nothing and permit returns null.
 */
package com.alibaba.ariver.jsapi.multimedia.video;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;

import org.json.JSONObject;

public abstract class SaveVideoToAlbumBridgeExtension implements BridgeExtension {
    /**
     * Receives the video source as src, the whole request as params, and reports its outcome
     * through bridgeCallback.
     */
    @ActionFilter
    public abstract void saveVideoToPhotosAlbum(@BindingParam("src") String src, @BindingRequest JSONObject params, @BindingCallback BridgeCallback bridgeCallback);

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

/*
 * Declares the chooseVideo bridge action as an abstract method for a subclass to implement; the
 * lifecycle hooks are empty and permit returns null.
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

public abstract class VideoSelectBridgeExtension implements BridgeExtension {
    /**
     * Each option is bound under its own name: sourceType and camera as string arrays, enableEdit,
     * compressed and isShowVideoTimeIndicator as flags, and maxDuration as an int. The method also
     * receives the full request and a callback for the result.
     */
    @ActionFilter
    public abstract void chooseVideo(@BindingParam("sourceType") String[] sourceType, @BindingParam("camera") String[] cameraType,
                                     @BindingParam("enableEdit") boolean enableEdit,@BindingParam("compressed") boolean compressed,
                                     @BindingParam("maxDuration") int maxDuration,@BindingParam("isShowVideoTimeIndicator") boolean isShowVideoTimeIndicator,@BindingRequest JSONObject params, @BindingCallback BridgeCallback bridgeCallback);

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

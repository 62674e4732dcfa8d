/*
 * Declares the foreground audio actions a mini app can call over the JS bridge, with a concrete
 * subclass supplying their bodies. Every one of the nine actions binds audioPlayerID as its first
 * argument, so one extension can drive several players and the implementation must route each call
 * by that id. Each method is an @ActionFilter action that also binds the full request JSONObject
 * and a BridgeCallback. Unlike the background audio actions, each declares a JSONObject return
 * type as well as the callback parameter. The base class returns no Permission and has empty
 * lifecycle hooks.
 */
package com.alibaba.ariver.jsapi.multimedia.audio;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;

import org.json.JSONObject;

@SuppressWarnings("unused")
public abstract class ForeGroundAudioBridgeExtension implements BridgeExtension {

    /**
     * Monitoring is started and stopped per player id, so each player's monitoring is controlled
     * separately.
     */
    @ActionFilter
    public abstract JSONObject startMonitorForegroundAudio(@BindingParam({"audioPlayerID"}) String audioPlayerID,
                                                           @BindingRequest JSONObject param,
                                                           @BindingCallback BridgeCallback callback);

    @ActionFilter
    public abstract JSONObject stopMonitorForegroundAudio(@BindingParam({"audioPlayerID"}) String audioPlayerID,
                                                          @BindingRequest JSONObject param,
                                                           @BindingCallback BridgeCallback callback);

    /**
     * Options are read by name and written as one option string, each scoped to the given player
     * id.
     */
    @ActionFilter
    public abstract JSONObject getForegroundAudioOption(@BindingParam({"audioPlayerID"}) String audioPlayerID,
                                                        @BindingParam({"optionName"}) String optionName,
                                                        @BindingRequest JSONObject param,
                                                        @BindingCallback BridgeCallback callback);

    @ActionFilter
    public abstract JSONObject setForegroundAudioOption(@BindingParam({"audioPlayerID"}) String audioPlayerID,
                                                        @BindingParam({"option"}) String option,
                                                        @BindingRequest JSONObject param,
                                                        @BindingCallback BridgeCallback callback);

    /**
     * Play, pause and stop bind nothing beyond the player id, so any extra settings come from the
     * raw request.
     */
    @ActionFilter
    public abstract JSONObject playForegroundAudio(@BindingParam(value = {"audioPlayerID"}) String audioPlayerID,
                                                   @BindingRequest JSONObject param,
                                                   @BindingCallback BridgeCallback callback);

    @ActionFilter
    public abstract JSONObject pauseForegroundAudio(@BindingParam(value = {"audioPlayerID"}) String audioPlayerID,
                                                    @BindingRequest JSONObject param,
                                                    @BindingCallback BridgeCallback callback);

    @ActionFilter
    public abstract JSONObject stopForegroundAudio(@BindingParam(value = {"audioPlayerID"}) String audioPlayerID,
                                                   @BindingRequest JSONObject param,
                                                   @BindingCallback BridgeCallback callback);

    /**
     * The request key "position" is bound to the parameter offset.
     */
    @ActionFilter
    public abstract JSONObject seekForegroundAudio(@BindingParam(value = {"audioPlayerID"}) String audioPlayerID,
                                                   @BindingParam({"position"}) int offset,
                                                   @BindingRequest JSONObject param,
                                                   @BindingCallback BridgeCallback callback);

    /**
     * Destroy is the only action whose name implies the player id is released; calls that use the
     * id afterwards depend on how the implementation handles an unknown id.
     */
    @ActionFilter
    public abstract JSONObject destroyForegroundAudio(@BindingParam(value = {"audioPlayerID"}) String audioPlayerID,
                                                      @BindingRequest JSONObject param,
                                                      @BindingCallback BridgeCallback callback);

    /**
     * No Permission object is supplied here; a subclass overrides this to declare one.
     */
    @Override
    public Permission permit() {
        return null;
    }

    /**
     * The lifecycle hooks are empty, so a subclass overrides them only for per-player setup or
     * cleanup.
     */
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}

/*
 * Declares the background audio actions a mini app can call over the JS bridge: monitoring,
 * reading and writing options, play, pause, stop, seek, and querying player state and a per-source
 * play record. A concrete subclass implements them. Each method is an @ActionFilter action whose
 * inputs are bound by annotation: named request keys, the full request JSONObject, and a
 * BridgeCallback. Results are reported through that callback, since every action returns void. The
 * base class returns no Permission and has empty lifecycle hooks.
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
public abstract class BackGroundAudioBridgeExtension implements BridgeExtension {

    /**
     * The monitor start and stop actions bind only the callback, so they read nothing from the
     * request.
     */
    @ActionFilter
    public abstract void startMonitorBackgroundAudio(@BindingCallback BridgeCallback callback);

    @ActionFilter
    public abstract void stopMonitorBackgroundAudio(@BindingCallback BridgeCallback callback);


    /**
     * Reading takes an option name while writing takes a single option string; any further detail
     * must come from the raw request.
     */
    @ActionFilter
    public abstract void getBackgroundAudioOption(@BindingParam({"optionName"}) String optionName,
                                                  @BindingRequest JSONObject param,
                                                  @BindingCallback BridgeCallback callback);

    @ActionFilter
    public abstract void setBackgroundAudioOption(@BindingParam({"option"}) String option,
                                                  @BindingRequest JSONObject param,
                                                  @BindingCallback BridgeCallback callback);

    /**
     * The request key is the annotation value, not the Java name: "singerName" lands in singer, so
     * renaming a parameter leaves the JS contract unchanged, but changing the annotation breaks
     * callers.
     */
    @ActionFilter
    public abstract void playBackgroundAudio(@BindingParam(value = {"business"}) String business,
                                             @BindingParam(value = {"playWithNoParam"}) boolean playWithNoParam,
                                             @BindingParam(value = {"audioDataUrl"}) String audioDataUrl,
                                             @BindingParam(value = {"audioName"}) String audioName,
                                             @BindingParam(value = {"audioDescribe"}) String audioDescribe,
                                             @BindingParam(value = {"singerName"}) String singer,
                                             @BindingParam(value = {"audioLogoURL"}) String audioLogoURL,
                                             @BindingParam(value = {"coverImgUrl"}) String coverImgUrl,
                                             @BindingParam(value = {"appName"}) String appName,
                                             @BindingParam(value = {"appLogoUrl"}) String appLogoUrl,
                                             @BindingParam(value = {"isRecordAudioPlayState"}) boolean isRecordAudioPlayState,
                                             @BindingParam(value = {"hideRemoteControl"}) boolean hideRemoteControl,
                                             @BindingRequest JSONObject param,
                                             @BindingCallback BridgeCallback callback);

    @ActionFilter
    public abstract void pauseBackgroundAudio(@BindingRequest JSONObject param,
                                              @BindingCallback BridgeCallback callback);

    @ActionFilter
    public abstract void stopBackgroundAudio(@BindingRequest JSONObject param,
                                             @BindingCallback BridgeCallback callback);

    /**
     * The request key "position" is bound to the parameter offset.
     */
    @ActionFilter
    public abstract void seekBackgroundAudio(@BindingParam({"position"}) int offset,
                                             @BindingRequest JSONObject param,
                                             @BindingCallback BridgeCallback callback);

    @ActionFilter
    public abstract void getBackgroundAudioPlayerState(@BindingRequest JSONObject param,
                                                       @BindingCallback BridgeCallback callback);

    /**
     * Looks up the play record by the src key from the request.
     */
    @ActionFilter
    public abstract void getAudioPlayStateRecord(@BindingParam(value = {"src"}) String src,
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
     * The lifecycle hooks are empty, so a subclass overrides them only for setup or cleanup.
     */
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}

/*
 * Declares the recording actions a mini app can call over the JS bridge: start, stop, pause,
 * resume and listing available audio sources. A concrete subclass supplies their bodies. Each
 * action carries @ActionFilter and takes its inputs through binding annotations: single values
 * named by request key, the whole request as a JSONObject, and a BridgeCallback for the result.
 * The base class returns no Permission and leaves both lifecycle hooks empty.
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
public abstract class AudioRecordBridgeExtension implements BridgeExtension {

    /**
     * Starts a recording with the full recording configuration, bound by request key.
     */
    @ActionFilter
    public abstract void startAudioRecord(@BindingParam(value = {"duration"}) int duration,
                                                     @BindingParam(value = {"maxRecordTime"}) int maxRecordTime,
                                                     @BindingParam(value = {"minRecordTime"}) int minRecordTime,
                                                     @BindingParam(value = {"business"}) String business,
                                                     @BindingParam(value = {"sampleRate"}) int sampleRate,
                                                     @BindingParam(value = {"numberOfChannels"}) int numberOfChannels,
                                                     @BindingParam(value = {"encodeBitRate"}) int encodeBitRate,
                                                     @BindingParam(value = {"frameSize"}) int frameSize,
                                                     @BindingParam(value = {"format"}) String format,
                                                     @BindingParam(value = {"audioSource"}) String audioSource,
                                                     @BindingRequest JSONObject params,
                                                     @BindingCallback BridgeCallback callback);

    /**
     * Stop, pause and resume bind only the raw request and callback, so any options they need must
     * be read from params.
     */
    @ActionFilter
    public abstract void stopAudioRecord(@BindingRequest JSONObject params,
                                         @BindingCallback BridgeCallback callback);

    @ActionFilter
    public abstract void pauseAudioRecord(@BindingRequest JSONObject params,
                                          @BindingCallback BridgeCallback callback);

    @ActionFilter
    public abstract void resumeAudioRecord(@BindingRequest JSONObject params,
                                           @BindingCallback BridgeCallback callback);

    /**
     * Takes no named parameters; the callback is the only declared way to send the source list
     * back.
     */
    @ActionFilter
    public abstract void getAvailableAudioSources(@BindingRequest JSONObject params,
                                                  @BindingCallback BridgeCallback callback);

    /**
     * No Permission object is supplied here; a subclass overrides this to declare one.
     */
    @Override
    public Permission permit() {
        return null;
    }

    /**
     * Both lifecycle hooks do nothing, so a subclass only overrides them if it holds resources to
     * set up or release.
     */
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}

/*
 * Exposes one or more foreground audio players to mini-app pages through bridge calls, each keyed
 * by a player id, with an empty id mapped to "DEFAULT_PLAYER". Every handler looks up or lazily
 * creates a PlayerInstance in playersById and then works on it inside runTask. runTask runs work
 * either inline on the calling thread or on a dedicated HandlerThread, depending on a remote
 * config flag read in onInitialized. A PlayerInstance wraps one Android MediaPlayer and keeps its
 * options. It turns MediaPlayer callbacks into page events through the most recently bound
 * ApiContext. For sources that are not http(s), it may first copy packaged bytes into a cache file
 * on an IO thread and only prepare once that copy is verified. A src must be set through
 * setForegroundAudioOption before play has anything to prepare.
 */
package com.alibaba.triver.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.model.AppConfigModel;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.engine.api.extensions.resources.model.ResourceLoadContext;
import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.ResourceContext;
import com.alibaba.ariver.resource.api.content.ResourceQuery;
import com.alibaba.ariver.resource.runtime.ResourceContextManager;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.common.DomainNameController;
import com.alibaba.triver.kit.api.proxy.IConfigProxy;
import com.alibaba.triver.kit.api.utils.CommonUtils;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ForeGroundAudioBridgeExtension implements BridgeExtension {

    private static final String KEY_SRC = "src";
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_LOOP = "loop";
    private static final String KEY_AUTOPLAY = "autoplay";
    private static final String KEY_VOLUME = "volume";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_CURRENT_TIME = "currentTime";
    private static final String KEY_BUFFERED = "buffered";
    private static final String KEY_PAUSED = "paused";
    private static final String KEY_OPTION = "option";
    private static final String EVENT_CAN_PLAY = "onForegroundAudioCanPlay";
    private static final String EVENT_PLAY = "onForegroundAudioPlay";
    private static final String EVENT_PAUSE = "onForegroundAudioPause";
    private static final String EVENT_STOP = "onForegroundAudioStop";
    private static final String EVENT_ENDED = "onForegroundAudioEnded";
    private static final String EVENT_TIME_UPDATE = "onForegroundAudioTimeUpdate";
    private static final String EVENT_ERROR = "onForegroundAudioError";
    private static final String EVENT_WAITING = "onForegroundAudioWaiting";
    private static final String EVENT_SEEKING = "onForegroundAudioSeeking";
    private static final String EVENT_SEEKED = "onForegroundAudioSeeked";

    /**
     * Public option key that setOption and getOption both accept; it only toggles the
     * recordPlayState flag on a player.
     */
    public static final String ATTR_RECORD_PLAY_STATE = "isRecordAudioPlayState";

    /**
     * Sent as the error text of an error event when setSrc rejects a remote source in the domain
     * check.
     */
    private static final String DOMAIN_WHITELIST_ERROR = "please insure your video source is in domain whitelist";
    private static final String KEY_PLAYER_ID = "audioPlayerID";

    /**
     * Players by id. Every read and write of this HashMap happens inside a task passed to runTask,
     * so all access stays on the single thread that runTask uses in the current mode.
     */
    private Map<String, PlayerInstance> playersById = new HashMap<>();
    private String appId;
    private String appKey;

    /**
     * Returns null because the reply is delivered later through callback. Ensures the player
     * exists, binds its MediaPlayer listeners, records apiContext as the event target, and answers
     * with success.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject startMonitorForegroundAudio(@BindingParam(KEY_PLAYER_ID)final String playerId,
                                                  @BindingRequest JSONObject request,
                                                  @BindingApiContext ApiContext apiContext,
                                                  @BindingCallback final BridgeCallback callback) {
        runTask(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                // An empty or missing id falls back to a shared default, so every call made
                // without an id drives the same player.
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }

                // Lookup-or-create is repeated in every handler, so any call, even a getter, can
                // be the one that allocates a new MediaPlayer for an id.
                PlayerInstance instance = playersById.get(id);
                if (instance == null) {
                    instance = new PlayerInstance(id, appId);
                    playersById.put(id, instance);
                }
                instance.addMonitors(apiContext);
                instance.sendSuccess(callback);
            }
        });

        return null;
    }

    /**
     * Detaches the MediaPlayer listeners but keeps the stored apiContext. Events raised directly
     * by play, pause and stop are therefore still sent; only prepared, buffering, error, seek and
     * completion callbacks stop.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject stopMonitorForegroundAudio(@BindingParam(KEY_PLAYER_ID)final String playerId,
                                                 @BindingRequest JSONObject request,
                                                 @BindingApiContext ApiContext apiContext,
                                                 @BindingCallback final BridgeCallback callback) {
        runTask(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }
                PlayerInstance instance = playersById.get(id);
                if (instance == null) {
                    instance = new PlayerInstance(id, appId);
                    playersById.put(id, instance);
                }
                instance.removeMonitors();
                instance.sendSuccess(callback);
            }
        });

        return null;
    }

    /**
     * Reads one option by name and replies through callback. getOption does the dispatch; unknown
     * names get no reply.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject getForegroundAudioOption(@BindingParam(KEY_PLAYER_ID)final String playerId,
                                               @BindingParam("optionName")final String optionName,
                                               @BindingRequest JSONObject request,
                                               @BindingApiContext ApiContext apiContext,
                                               @BindingCallback final BridgeCallback callback) {
        runTask(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }

                PlayerInstance instance = playersById.get(id);
                if (instance == null) {
                    instance = new PlayerInstance(id, appId);
                    playersById.put(id, instance);
                }
                getOption(callback, optionName, instance);
            }
        });

        return null;
    }

    /**
     * Listeners and apiContext are bound before setOption runs, so an error event raised while
     * setting src (domain or path rejection) already reaches this page.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject setForegroundAudioOption(@BindingParam(KEY_PLAYER_ID)final String playerId,
                                               @BindingParam(KEY_OPTION)final String option,
                                               @BindingRequest JSONObject request,
                                               @BindingApiContext ApiContext apiContext,
                                               @BindingCallback final BridgeCallback callback,
                                               @BindingNode(Page.class)final Page page,
                                               @BindingParam("__appxDomain")final String appxDomain) {
        runTask(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }

                PlayerInstance instance = playersById.get(id);
                if (instance == null) {
                    instance = new PlayerInstance(id, appId);
                    playersById.put(id, instance);
                }
                instance.addMonitors(apiContext);
                setOption(callback, request, instance, page, appxDomain);
            }
        });

        return null;
    }

    /**
     * Starts or resumes this player. Unless the app enables multiple audio, every other player is
     * paused first.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject playForegroundAudio(@BindingParam(KEY_PLAYER_ID)final String playerId,
                                          @BindingRequest JSONObject request,
                                          @BindingApiContext ApiContext apiContext,
                                          @BindingCallback final BridgeCallback callback) {
        runTask(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }
                PlayerInstance instance = playersById.get(id);
                if (instance == null) {
                    instance = new PlayerInstance(id, appId);
                    playersById.put(id, instance);
                }
                //不允许多音频播放时，需要先暂停其它音频
                boolean multiAudioEnabled = false;
                // Without a render or a Page, multi-audio counts as disabled and the other players
                // are paused.
                if (apiContext.getRender() != null && apiContext.getRender().getPage() instanceof Page) {
                    multiAudioEnabled = isMultiAudioEnabled(((Page) apiContext.getRender().getPage()).getApp());
                }
                if (!multiAudioEnabled) {
                    // Each other player that is currently playing answers on this same callback
                    // before this player does; players that are not playing send nothing, because
                    // pause only responds when it actually pauses.
                    for (Map.Entry<String, PlayerInstance> entry : playersById.entrySet()) {
                        if (!entry.getValue().equals(instance)) {
                            entry.getValue().pause(callback);
                        }
                    }
                }

                // Rebinding here makes this caller's context the target for all later events of
                // this player.
                instance.addMonitors(apiContext);
                instance.play(callback);
            }
        });
        return null;
    }

    /**
     * Pauses only if the player is playing; otherwise the callback receives no reply.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject pauseForegroundAudio(@BindingParam(KEY_PLAYER_ID)final String playerId,
                                           @BindingRequest JSONObject request,
                                           @BindingApiContext ApiContext apiContext,
                                           @BindingCallback final BridgeCallback callback) {
        runTask(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }

                PlayerInstance instance = playersById.get(id);
                if (instance == null) {
                    instance = new PlayerInstance(id, appId);
                    playersById.put(id, instance);
                }

                instance.addMonitors(apiContext);
                instance.pause(callback);
            }
        });
        return null;
    }

    /**
     * Stops playback. The next play then goes through prepareAsync again rather than resuming.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject stopForegroundAudio(@BindingParam(KEY_PLAYER_ID)final String playerId,
                                          @BindingRequest JSONObject request,
                                          @BindingApiContext ApiContext apiContext,
                                          @BindingCallback final BridgeCallback callback) {
        runTask(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }

                PlayerInstance instance = playersById.get(id);
                if (instance == null) {
                    instance = new PlayerInstance(id, appId);
                    playersById.put(id, instance);
                }

                instance.addMonitors(apiContext);
                instance.stop(callback);
            }
        });
        return null;
    }

    /**
     * position is in seconds; PlayerInstance.seek multiplies it by 1000, so 12 becomes 12000 ms.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject seekForegroundAudio(@BindingParam(KEY_PLAYER_ID)final String playerId,
                                          @BindingParam("position")final int position,
                                          @BindingRequest JSONObject request,
                                          @BindingApiContext ApiContext apiContext,
                                          @BindingCallback final BridgeCallback callback) {
        runTask(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }

                PlayerInstance instance = playersById.get(id);
                if (instance == null) {
                    instance = new PlayerInstance(id, appId);
                    playersById.put(id, instance);
                }

                instance.addMonitors(apiContext);
                instance.seek(position, callback);
            }
        });
        return null;
    }

    /**
     * Removes the player from the map and releases its MediaPlayer. No response is sent. A later
     * call with the same id creates a fresh instance.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public JSONObject destroyForegroundAudio(@BindingParam(KEY_PLAYER_ID)final String playerId,
                                             @BindingRequest JSONObject request,
                                             @BindingApiContext ApiContext apiContext,
                                             @BindingCallback final BridgeCallback callback) {
        runTask(new Runnable() {
            @Override
            public void run() {
                String id = playerId;
                if (TextUtils.isEmpty(id)) {
                    id = "DEFAULT_PLAYER";
                }

                PlayerInstance instance = playersById.get(id);
                if (instance == null) {
                    instance = new PlayerInstance(id, appId);
                    playersById.put(id, instance);
                }
                playersById.remove(id);

                instance.release();
            }
        });
        return null;
    }
    /**
     * Created only in onInitialized when the async flag is on; otherwise it and audioHandler stay
     * null.
     */
    private HandlerThread audioThread;
    private Handler audioHandler;
    /**
     * Fixed once in onInitialized from remote config.
     */
    private boolean asyncEnabled;
    /**
     * Null tasks are ignored. In async mode the task is posted, and its own try/catch keeps a
     * throwing task from ending the audio thread's looper. In sync mode the task runs inline on
     * the caller's thread. Either way errors are only logged, so a failing task can leave its
     * callback without any reply.
     */
    private void runTask(final Runnable task) {
        if (task ==null){
            return;
        }
        try {
            if (asyncEnabled&&audioHandler!=null){
                audioHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        }catch (Throwable e){
                            RVLogger.e("unexpected error",e);
                        }
                    }
                });
            }else {
                task.run();
            }
        }catch (Throwable e){
            RVLogger.e("runTask error...",e);
        }



    }
    /**
     * Applies at most one option per call, checked in this order: src, autoplay, loop, startTime,
     * volume, record state. For example {src, loop} sets only src. A null request, a missing
     * option object or no known key is logged and gets no reply.
     */
    private void setOption(BridgeCallback callback, JSONObject request, PlayerInstance player, Page page, String appxDomain) {
        RVLogger.d("ForeGroundAudioBridge", "onSetOption:### " + request);

        if (request == null) {
            RVLogger.d("ForeGroundAudioBridge", "InvalidParam : " + request);
            return;
        }
        JSONObject option = request.getJSONObject(KEY_OPTION);
        if (option == null) {
            RVLogger.d("ForeGroundAudioBridge", "InvalidParam : " + request);
            return;
        }
        if (option.containsKey(KEY_SRC)) {
            // needAuthentication decides whether setSrc runs the domain whitelist check for remote
            // sources.
            player.setSrc(option.getString(KEY_SRC), callback, TRiverUtils.needAuthentication(page), appxDomain, page);
        } else if (option.containsKey(KEY_AUTOPLAY)) {
            player.setAutoPlay(callback, option.getBooleanValue(KEY_AUTOPLAY));
        } else if (option.containsKey(KEY_LOOP)) {
            player.setLoop(option.getBooleanValue(KEY_LOOP), callback);
        } else if (option.containsKey(KEY_START_TIME)) {
            player.setStartTime(option.getIntValue(KEY_START_TIME), callback);
        } else if (option.containsKey(KEY_VOLUME)) {
            player.setVolume(option.getFloatValue(KEY_VOLUME), callback);
        } else if (option.containsKey(ATTR_RECORD_PLAY_STATE)) {
            player.setRecordPlayState(option.getBoolean(ATTR_RECORD_PLAY_STATE));
        } else {
            RVLogger.d("ForeGroundAudioBridge", "InvalidParam : " + request);
        }

    }

    /**
     * Names are matched case-insensitively. duration and currentTime come from the MediaPlayer in
     * milliseconds and are returned as float seconds, so 125000 ms becomes 125.0. buffered is the
     * last percentage from onBufferingUpdate. paused is simply !isPlaying, so it is true before
     * the first prepare as well. An empty or unknown name is logged and gets no reply.
     */
    private void getOption(BridgeCallback callback, String optionName, PlayerInstance player) {
        RVLogger.d("ForeGroundAudioBridge", "onGetOption:### " + optionName);

        if (TextUtils.isEmpty(optionName)) {
            RVLogger.d("ForeGroundAudioBridge", "InvalidParam : " + optionName);
            return;
        }
        if (KEY_SRC.equalsIgnoreCase(optionName)) {
            player.getSrc(callback);
        } else if (KEY_AUTOPLAY.equalsIgnoreCase(optionName)) {
            player.getAutoPlay(callback);
        } else if (KEY_LOOP.equalsIgnoreCase(optionName)) {
            player.getLoop(callback);
        }else if (ATTR_RECORD_PLAY_STATE.equalsIgnoreCase(optionName)) {
            player.getRecordPlayState(callback);
        } else if (KEY_START_TIME.equalsIgnoreCase(optionName)) {
            player.getStartTime(callback);
        } else if (KEY_VOLUME.equalsIgnoreCase(optionName)) {
            player.getVolume(callback);
        } else if (KEY_DURATION.equalsIgnoreCase(optionName)) {
            JSONObject result = player.createResponse();
            result.put(KEY_DURATION, (float)player.mediaPlayer.getDuration() / 1000);
            callback.sendJSONResponse(result);
        } else if (KEY_CURRENT_TIME.equalsIgnoreCase(optionName)) {
            JSONObject result = player.createResponse();
            result.put(KEY_CURRENT_TIME, (float)player.mediaPlayer.getCurrentPosition() / 1000);
            callback.sendJSONResponse(result);
        } else if (KEY_BUFFERED.equalsIgnoreCase(optionName)) {
            JSONObject result = player.createResponse();
            result.put(KEY_BUFFERED, player.bufferedPercent);
            callback.sendJSONResponse(result);
        } else if (KEY_PAUSED.equalsIgnoreCase(optionName)) {
            boolean paused = !player.isPlaying();
            JSONObject result = player.createResponse();
            result.put(KEY_PAUSED, paused);
            callback.sendJSONResponse(result);
        } else if (("obeyMuteSwitch").equalsIgnoreCase(optionName)) {
            JSONObject result = player.createResponse();
            // Always reported as true; no setter exists for it here.
            result.put("obeyMuteSwitch", true);
            callback.sendJSONResponse(result);
        } else {
            RVLogger.d("ForeGroundAudioBridge", "InvalidParam : " + optionName);
        }
    }

    /**
     * Reads "enableMultiAudio" from the app launch params. Only an actual Boolean true enables it;
     * a missing chain, a string "true" or any other type yields false.
     */
    private static boolean isMultiAudioEnabled(App app) {
        if (app == null) {
            return false;
        }
        AppConfigModel appInfo = app.getData(AppConfigModel.class);
        if (appInfo == null) {
            return false;
        }
        JSONObject appLaunchParams = appInfo.getAppLaunchParams();
        if (appLaunchParams == null) {
            return false;
        }

        Object multiAudioNode = appLaunchParams.get("enableMultiAudio");
        if (multiAudioNode instanceof Boolean) {
            return (Boolean) multiAudioNode;
        }
        return false;
    }

    /**
     * Reads the async flag once. The thread and handler exist only when it is on, which is what
     * sends runTask down its posting branch.
     */
    @Override
    public void onInitialized() {
        asyncEnabled = isAsyncEnabled();
        if (asyncEnabled){
            audioThread = new HandlerThread("foreGround-Audio");
            audioThread.start();
            audioHandler = new Handler(audioThread.getLooper());
        }
    }

    /**
     * Goes through runTask, so in async mode teardown runs after tasks already queued.
     * removeCallbacksAndMessages then drops anything posted later. quitSafely, on API 18 and
     * above, lets messages already due finish before the looper stops.
     */
    @Override
    public void onFinalized() {
        runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Map.Entry<String, PlayerInstance> playerEntry : playersById.entrySet()){
                        if (playerEntry.getValue()!=null){
                            playerEntry.getValue().release();
                        }
                    }
                    playersById.clear();
                } finally {
                    try {

                        audioHandler.removeCallbacksAndMessages(null);
                        if (Build.VERSION.SDK_INT>=18){
                            audioThread.quitSafely();
                        }else {
                            audioThread.quit();
                        }
                    }catch (Throwable e){
                        RVLogger.e("unexpected error",e);
                    }
                }
            }
        });

    }

    /**
     * Returns null, so no Permission object is supplied for these bridge methods.
     */
    @Override
    public Permission permit() {
        return null;
    }

    /**
     * Reads a remote config string with default "false". A missing proxy or any thrown error also
     * yields false, keeping tasks on the calling thread.
     */
    private boolean isAsyncEnabled(){
        try {
            IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
            if (configProxy == null) {
                return false;
            }
            return "true".equalsIgnoreCase(configProxy.getConfigsByGroupAndName(
                "triver_common_config", "audio_enable_async_thread", "false")
            );
        } catch (Throwable throwable) {
            RVLogger.e("enableRunOnAsyncThread", throwable);
        }
        return false;
    }
    /**
     * One player per id. It registers itself as all of its MediaPlayer's listeners through
     * addMonitors.
     */
    private static class PlayerInstance implements
            MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnSeekCompleteListener {

        private BridgeCallback lastCallback;
        private ApiContext apiContext;
        private String playerId;
        private String appKey;
        private String src;
        /**
         * True after pause or completion, so the next play calls start() instead of preparing. It
         * is cleared by stop, setSrc, release and onPrepared.
         */
        private boolean resumePending = false;
        /**
         * Volatile because the main-thread cache callback reads it while bridge tasks write it.
         */
        private volatile boolean autoPlay;
        private boolean loop;
        private boolean recordPlayState;
        /**
         * Range 0 to 1, applied to both channels. It is kept here so setSrc can reapply it after
         * reset.
         */
        private float volume = 1;
        /**
         * Start offset in milliseconds, applied by onPrepared through seekTo after playback
         * starts.
         */
        private long startTimeMs;
        private int bufferedPercent = 0;
        private MediaPlayer mediaPlayer;
        /**
         * From remote config in the constructor. When false, setSrc skips resolveSource, and a
         * cached source never prepares.
         */
        private boolean localAudioSupported = true; //default open support local uri
        /**
         * Volatile: written on the main thread by the cache-write callback and read by play and
         * setSrc on the bridge thread.
         */
        private volatile boolean cacheReady = false;
        /**
         * Set only to true, by resolveSource once a source maps to packaged bytes. It then stays
         * true for this instance, so later setSrc calls skip the domain check and play waits for
         * cacheReady.
         */
        private boolean resourceCached = false;
        /**
         * Records a play that arrived before the cache file was written. The cache callback
         * consumes it.
         */
        private boolean pendingPrepare = false;
        /**
         * From remote config. When true, play on an already playing player does nothing; when
         * false, it pauses instead.
         */
        private boolean ignoreWhenPlayAgain = true;
        /**
         * Lets the IO-thread cache writer hand control back to the main thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        /**
         * The MediaPlayer is created immediately on the music stream. If reading config fails,
         * both flags keep their default of true.
         */
        public PlayerInstance(String playerId, String appId) {
            this.playerId = playerId;
            this.appKey = appId;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                IConfigProxy configProxy = RVProxy.get(IConfigProxy.class);
                if (configProxy != null) {
                    localAudioSupported = "true".equalsIgnoreCase(configProxy.getConfigsByGroupAndName(
                        "triver_common_config", "play_localAudio_support", "true"));
                    ignoreWhenPlayAgain = "true".equalsIgnoreCase(configProxy.getConfigsByGroupAndName(
                        "triver_common_config",
                        "audio_ignore_when_play_again", "true"));
                }

            } catch (Throwable t) {
                RVLogger.e("PlayerInstance", t);
            }
        }

        /**
         * The early return covers both outcomes of a repeated play, and neither sends a reply on
         * the callback.
         */
        public void play(BridgeCallback callback) {
            if (isPlaying()) {
                //忽略再次播放
                if (!ignoreWhenPlayAgain) {
                    mediaPlayer.pause();
                    resumePending = true;
                }
                return;
            }

            if (null != mediaPlayer) {
                // After pause or completion the prepared player just restarts, and EVENT_PLAY is
                // sent here because onPrepared will not run again.
                if (resumePending) {
                    mediaPlayer.start();
                    broadcastEvent(EVENT_PLAY);
                } else {
                    try {
                        // A fresh source is prepared asynchronously, and onPrepared starts it. A
                        // cached source whose file is still being written only sets
                        // pendingPrepare, and the cache callback prepares it later.
                        if (!resourceCached) {
                            //net audio can prepare directly
                            mediaPlayer.prepareAsync();
                        } else {
                            //cache audio must prepare after cache ready
                            if (localAudioSupported && cacheReady) {
                                mediaPlayer.prepareAsync();
                            } else {
                                pendingPrepare = true;
                            }
                        }
                    } catch (Exception e) {
                        // Failures such as calling prepare in the wrong state are only printed,
                        // and success is still sent below.
                        e.printStackTrace();
                    }
                }
            }

            // Success means the request was accepted, not that sound started; the actual start is
            // signalled by EVENT_PLAY.
            sendSuccess(callback);
            this.lastCallback = callback;
        }

        /**
         * Does nothing, and sends no reply, when the player is not playing.
         */
        public void pause(BridgeCallback callback) {
            if (isPlaying()) {
                mediaPlayer.pause();
                resumePending = true;
                sendSuccess(callback);
                broadcastEvent(EVENT_PAUSE);
            }
        }

        /**
         * Catches the IllegalStateException isPlaying throws on a released player and reports
         * false instead.
         */
        public boolean isPlaying() {
            boolean isPlaying = false;
            try {
                isPlaying = mediaPlayer != null && mediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
                RVLogger.w(Log.getStackTraceString(e));
            }
            return isPlaying;
        }

        /**
         * Clearing resumePending first makes sure a released player is never treated as resumable.
         */
        public void release() {
            resumePending = false;
            if (mediaPlayer!=null){
                mediaPlayer.release();
            }
        }

        /**
         * A stopped MediaPlayer must be prepared again, which is why resumePending is cleared: the
         * next play takes the prepareAsync path. An IllegalStateException, for example after
         * release, is logged and the callback gets no reply.
         */
        public void stop(BridgeCallback callback) {
            try {
                if (null != mediaPlayer) {
                    mediaPlayer.stop();
                    resumePending = false;
                    sendSuccess(callback);
                    this.lastCallback = callback;
                    broadcastEvent(EVENT_STOP);
                }
            } catch (IllegalStateException e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
        }

        /**
         * Converts seconds to milliseconds, so 3 becomes 3000. On an exception the caller gets
         * success false with errorCode -1. On success, EVENT_SEEKED follows later from
         * onSeekComplete.
         */
        public void seek(int position, BridgeCallback callback) {
            try {
                if (null != mediaPlayer) {
                    mediaPlayer.seekTo(position * 1000);
                    sendSuccess(callback);
                }
            } catch (Exception exception) {
                RVLogger.w(Log.getStackTraceString(exception));
                JSONObject result = new JSONObject();
                result.put("success", false);
                result.put("errorCode", -1);
                result.put("audioPlayerID", playerId);
                callback.sendJSONResponse(result);
            }
        }

        /**
         * Milliseconds, or 0 when no player exists.
         */
        public long getDuration() {
            return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
        }

        public long getCurrentPosition() {
            return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
        }

        /**
         * Common success reply carrying the player id, so the page can match replies to players.
         */
        private void sendSuccess(BridgeCallback callback) {
            JSONObject result = new JSONObject();
            result.put("success", true);
            result.put("audioPlayerID", playerId);
            callback.sendJSONResponse(result);
        }

        /**
         * Success reply with one extra string property; getSrc uses it.
         */
        private void sendProperty(BridgeCallback callback, String key, String value) {
            JSONObject result = new JSONObject();
            result.put("success", true);
            result.put("audioPlayerID", playerId);
            result.put(key, value);
            callback.sendJSONResponse(result);
        }

        /**
         * percent is the MediaPlayer's buffered percentage, 0 to 100, kept for the "buffered"
         * option.
         */
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferedPercent = percent;
        }

        /**
         * Marks the player resumable, so the next play calls start(), which restarts a completed
         * MediaPlayer from the beginning.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            resumePending = true;
            broadcastEvent(EVENT_ENDED);
        }

        /**
         * what equal to 1 is labelled UNKNOWN_ERROR and every other value SERVER_DIED. Known extra
         * codes get names, and others fall back to a text with both raw numbers; for example what
         * 1 with extra -1004 sends "UNKNOWN_ERROR\tIO_ERROR". Returning false makes MediaPlayer
         * also call onCompletion, so an ended event follows the error event.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            String whatMsg = "";
            String extraMsg = "";
            if (what == 1) {
                whatMsg = "UNKNOWN_ERROR";
            } else {
                whatMsg = "SERVER_DIED";
            }

            switch (extra) {
                case -1004:
                    extraMsg = "IO_ERROR";
                    break;
                case -1007:
                    extraMsg = "ERROR_MALFORMED";
                    break;
                case -1010:
                    extraMsg = "ERROR_UNSUPPORTED";
                    break;
                case -110:
                    extraMsg = "TIMED_OUT_ERROR";
                    break;
                default:
                    extraMsg = "error code , what is : " + what + "   extra is " + ":" + extra;
                    break;
            }

            broadcastError(whatMsg + "\t" + extraMsg);

            return false;
        }

        /**
         * Event order is canplay, then play, then a seek to startTimeMs, whose completion sends
         * seeked. The isPlaying guard skips all of this if playback is already running.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            broadcastEvent(EVENT_CAN_PLAY);
            if (!mp.isPlaying()) {
                mp.start();
                resumePending = false;
                broadcastEvent(EVENT_PLAY);
                // the start time set by the option, as the background player seeks to its start position
                mp.seekTo((int) startTimeMs);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            broadcastEvent(EVENT_SEEKED);
        }

        /**
         * Payload is {data: {audioPlayerID}}. With no bound apiContext, the event is silently
         * dropped.
         */
        private void broadcastEvent(String type) {
            RVLogger.d("PlayerInstance", "broadcastEvent:### id=" + playerId + ",event = " + type);
            JSONObject object = new JSONObject();
            object.put("audioPlayerID", playerId);
            JSONObject result = new JSONObject();
            result.put("data", object);
            if (apiContext != null) {
                apiContext.sendEvent(type, result, null);
            }
        }

        /**
         * Same shape as broadcastEvent plus an error string, always sent as EVENT_ERROR.
         */
        private void broadcastError(String errorMsg) {
            JSONObject object = new JSONObject();
            object.put("audioPlayerID", playerId);
            object.put("error", errorMsg);
            JSONObject result = new JSONObject();
            result.put("data", object);
            if (apiContext != null) {
                apiContext.sendEvent(EVENT_ERROR, result, null);
            }
        }

        /**
         * Safe to call repeatedly, since it only re-registers the same listeners. Each call
         * replaces apiContext, so the most recent caller receives this player's events.
         */
        public void addMonitors(ApiContext apiContext) {
            RVLogger.d("PlayerInstance", "addMonitors");
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnCompletionListener(this);
            this.apiContext = apiContext;
        }

        /**
         * Leaves apiContext in place; see stopMonitorForegroundAudio.
         */
        public void removeMonitors() {
            RVLogger.d("PlayerInstance", "addMonitors");
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnCompletionListener(null);
        }

        /**
         * Local paths are turned back into an ap URL before being returned; anything starting with
         * "http" covers both http and https and is returned as is.
         */
        private void getSrc(BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "getSrc:### id=" + playerId);
            String src = this.src;
            if (!TextUtils.isEmpty(this.src) && !src.startsWith("http")) {
                src = FileUtils.filePathToApUrl(src, "audio");
            }
            sendProperty(callback, "src", src);
            this.lastCallback = callback;
        }

        private void setSrc(String src, BridgeCallback callback, boolean checkDomain, String appxDomain, Page page) {
            RVLogger.d("PlayerInstance", "setSrc:### id=" + playerId);
            try {
                // Any failure while resolving leaves src as given.
                if (localAudioSupported) {
                    src = resolveSource(src, page);
                }
            } catch (Throwable e) {
                RVLogger.e("PlayerInstance", "setSrc Error:### id=" + playerId, e);
            }

            // An empty src skips every check and goes straight to setDataSource.
            if (!TextUtils.isEmpty(src)) {
                if (src.startsWith("https://resource/")) {
                    src = FileUtils.apUrlToFilePath(src);
                    if (hasParentSegment(src)) {
                        RVLogger.e("PlayerInstance", "invalid audio path:### id=" + playerId);
                        broadcastError("invalid audio path");
                        return;
                    }
                } else if (checkDomain && !resourceCached) {
                    App app = null;
                    if (apiContext != null && apiContext.getRender() != null && apiContext.getRender().getPage() instanceof Page) {
                        app = ((Page) apiContext.getRender().getPage()).getApp();
                    }
                    if (!DomainNameController.urlBothInOfficialDomainListAndPermissionModelList(src, app, appxDomain)) {
                        broadcastError(DOMAIN_WHITELIST_ERROR);
                        return;
                    }
                }
            }
            this.src = src;
            try {
                // reset returns the player to idle so a new data source can be set, and the stored
                // loop, volume and stream type are applied again afterwards. Only IOException is
                // caught here; other exceptions propagate to runTask's logging.
                mediaPlayer.reset();
                resumePending = false;
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(this.loop);
                mediaPlayer.setVolume(this.volume, this.volume);
                mediaPlayer.setDataSource(this.src);
            } catch (IOException e) {
                RVLogger.w(Log.getStackTraceString(e));
                broadcastEvent(EVENT_ERROR);
            }

            // If autoPlay is set but the cache file is not ready, nothing happens here; the cache
            // callback checks autoPlay itself and prepares then.
            if (autoPlay) {
                RVLogger.d("PlayerInstance", "OnAutoPlay true,call play when setSrc = " + src);
                if (!resourceCached) {
                    //net audio can play directly
                    mediaPlayer.prepareAsync();
                } else {
                    //cache audio must play after resource cached
                    if (localAudioSupported && cacheReady) {
                        mediaPlayer.prepareAsync();
                    }
                }
            }

            sendSuccess(callback);
            this.lastCallback = callback;
        }

        /**
         * Splits on both '/' and '\'. For example "a/../b" returns true, while "a..b" returns
         * false because ".." must be a whole segment.
         */
        private static boolean hasParentSegment(String path) {
            if (path == null) {
                return false;
            }
            for (String segment : path.split("[/\\\\]")) {
                if ("..".equals(segment)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the source unchanged when it is empty, http(s), lacks a valid app or context, or
         * has no packaged bytes. Otherwise the bytes are stored as cacheDir/<md5><suffix>, and
         * that path is returned even when the write is still running on the IO executor.
         */
        private String resolveSource(String source, Page page) {
            if (TextUtils.isEmpty(source)) {
                return source;
            }
            //net audio file
            if (source.startsWith("https://") || source.startsWith("http://")) {
                return source;
            }
            if (page == null || page.getApp() == null || page.getApp().getAppContext() == null || page.getApp().getAppId() == null) {
                RVLogger.e("PlayerInstance", "page or app is invalid");
                return source;
            }

            App app = page.getApp();
            final Context context = app.getAppContext().getContext();
            if (context == null) {
                RVLogger.e("PlayerInstance", "app context is invalid");
                return source;
            }
            String appId = app.getAppId();

            ResourceLoadContext resourceLoadContext = ResourceLoadContext.newBuilder().originUrl(source).build();

            ResourceContext resCtx = ResourceContextManager.getInstance().get(appId);
            ResourceQuery query = ResourceQuery.asUrl(resourceLoadContext.originUrl)
                .setCanUseFallback(resourceLoadContext.canUseFallback)
                .setNeedAutoCompleteHost();
            Resource apResource = null;
            if (resCtx != null && resCtx.getContentProvider() != null) {
                apResource = resCtx.getContentProvider().getRawResource(query);
            }
            if (apResource == null || apResource.getBytes() == null || apResource.getBytes().length <= 0) {
                return source;
            }
            final byte[] bytes = apResource.getBytes();
            String md5 = CommonUtils.md5(bytes);

            if (TextUtils.isEmpty(md5)) {
                return source;
            }
            // From here on the source counts as cached: setSrc skips the domain check and play
            // waits for cacheReady.
            resourceCached = true;
            String suffix = ".mp3";
            // The suffix is taken from the last dot, so "/audio/bg.wav" gives ".wav"; with no dot
            // it falls back to ".mp3".
            int endIndex = source.lastIndexOf(".");
            if (endIndex != -1) {
                suffix = source.substring(endIndex);
            }
            final File cacheFile = new File(context.getCacheDir(), md5 + suffix);
            // An existing file of the same length is reused, and the player can prepare at once.
            if (cacheFile.exists() && cacheFile.length() == bytes.length) {
                //update flag
                cacheReady = true;
                return cacheFile.getAbsolutePath();
            }
            //safe create new file
            try {
                // A failure here is ignored; the length check after writing reports whether the
                // cache really exists.
                cacheFile.createNewFile();
            } catch (IOException e) {
            }
            // Cleared before the background write so play and setSrc defer preparation until it
            // finishes.
            cacheReady = false;
            RVExecutorService executorService = RVProxy.get(RVExecutorService.class);
            if (executorService == null || executorService.getExecutor(ExecutorType.IO) == null) {
                return source;
            }
            // Writes the bytes off the calling thread. The path is already returned and set as the
            // data source before the file is complete.
            executorService.getExecutor(ExecutorType.IO).execute(new Runnable() {
                @Override
                public void run() {
                    BufferedOutputStream bos = null;
                    try {
                        bos = new BufferedOutputStream(new FileOutputStream(cacheFile));
                        bos.write(bytes);
                        bos.flush();
                    } catch (Exception e) {
                        RVLogger.e("PlayerInstance", "write audio file failed", e);
                    } finally {
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                    //some one may clean it up
                    if (!(cacheFile.exists() && cacheFile.length() == bytes.length)) {
                        RVLogger.e("PlayerInstance", "cache local audio failed: " + source);
                        broadcastError("cache local audio failed:" + source);
                        return;
                    }

                    //cache success must run on mainThread
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cacheReady = true;
                            try {
                                if (autoPlay) {
                                    mediaPlayer.prepareAsync();
                                } else if (pendingPrepare) {
                                    mediaPlayer.prepareAsync();
                                    pendingPrepare = false;
                                }
                            } catch (Throwable t) {
                                //may be android io exception
                                RVLogger.e("PlayerInstance", "can not play audio", t);
                                broadcastError("can not play audio: " + t.getMessage());
                            }
                        }
                    });
                }
            });

            return cacheFile.getAbsolutePath();
        }

        private void setRecordPlayState(boolean recordPlayState) {
            this.recordPlayState = recordPlayState;
            if(this.recordPlayState){
            }
        }

        /**
         * Replies with the stored flag under the same key used to set it.
         */
        private void getRecordPlayState(BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "getStartTime:### id=" + playerId);
            JSONObject result = createResponse();
            result.put(ATTR_RECORD_PLAY_STATE, this.recordPlayState);
            callback.sendJSONResponse(result);
            this.lastCallback = callback;
        }

        /**
         * Stored in milliseconds and returned as float seconds, so 2500 becomes 2.5.
         */
        private void getStartTime(BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "getStartTime:### id=" + playerId);
            JSONObject result = createResponse();
            result.put("startTime", (float)startTimeMs / 1000);
            callback.sendJSONResponse(result);
            this.lastCallback = callback;
        }

        /**
         * Whole seconds become milliseconds, so 3 becomes 3000. It takes effect only at the next
         * onPrepared and does not seek the current playback.
         */
        private void setStartTime(int startTime, BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "setStartTime:### id=" + playerId);
            startTimeMs = startTime * 1000;
            sendSuccess(callback);
            this.lastCallback = callback;
        }

        /**
         * Accepts 0 to 1 inclusive. An out-of-range value is logged, leaves the volume unchanged
         * and gets no reply. A valid value takes effect immediately and survives later setSrc
         * resets.
         */
        private void setVolume(float volume, BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "setVolume:### id=" + playerId);
            if (volume < 0 || volume > 1) {
                RVLogger.d("PlayerInstance", "setVolume invalid param.");
                return;
            }
            this.volume = volume;
            mediaPlayer.setVolume(volume, volume);
            sendSuccess(callback);
            this.lastCallback = callback;
        }

        private void getVolume(BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "getVolume:### id=" + playerId);
            JSONObject result = createResponse();
            result.put("volume", this.volume);
            callback.sendJSONResponse(result);
            this.lastCallback = callback;
        }

        /**
         * Applied to the MediaPlayer right away and kept so setSrc can restore it after reset.
         */
        private void setLoop(boolean loop, BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "setLoop:### id=" + playerId);
            this.loop = loop;
            mediaPlayer.setLooping(this.loop);
            sendSuccess(callback);
            this.lastCallback = callback;
        }

        private void getLoop(BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "getLoop:### id=" + playerId);
            JSONObject result = createResponse();
            result.put("loop", this.loop);
            callback.sendJSONResponse(result);
            this.lastCallback = callback;
        }

        /**
         * Reads the volatile flag that setAutoPlay writes.
         */
        private void getAutoPlay(BridgeCallback callback) {
            RVLogger.d("PlayerInstance", "getAutoPlay:### id=" + playerId);
            JSONObject result = createResponse();
            result.put("autoplay", this.autoPlay);
            callback.sendJSONResponse(result);
            this.lastCallback = callback;
        }

        /**
         * Only consulted by setSrc and the cache callback, so enabling it after src is set does
         * not start playback by itself.
         */
        private void setAutoPlay(BridgeCallback callback, boolean autoPlay) {
            RVLogger.d("PlayerInstance", "setAutoPlay:### id=" + playerId);
            this.autoPlay = autoPlay;
            sendSuccess(callback);
            this.lastCallback = callback;
        }

        /**
         * Base reply used by the getters, which then add their own key.
         */
        private JSONObject createResponse() {
            JSONObject result = new JSONObject();
            result.put("success", true);
            result.put("audioPlayerID", playerId);
            return result;
        }

    }
}

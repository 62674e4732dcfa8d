/*
 * Exposes background-audio control to mini-app pages as bridge calls, each forwarded to the shared
 * AudioPlayerManager singleton, which holds the current AudioInfo, the playback position and the
 * caller's ApiContext. Get and set option calls read or change one field at a time, converting
 * between seconds on the page side and milliseconds in the manager. Play builds and loads a fresh
 * AudioInfo unless playWithNoParam asks to resume what is already loaded. When the page requires
 * authentication, network sources must pass the domain whitelist; a rejection is reported through
 * the manager's error channel instead of the callback. The pause and destroy hooks act only on the
 * app whose id matches the stored ApiContext.
 */
package com.alibaba.triver.audio;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.point.app.AppDestroyPoint;
import com.alibaba.ariver.app.api.point.app.AppPausePoint;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.TemplateConfigModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.common.DomainNameController;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

/**
 * Implements the app pause and destroy points as well as the bridge extension, so the object that
 * serves page calls also pauses or stops the shared player when the owning app pauses or is
 * destroyed.
 */
public class BackGroundAudioBridgeExtension implements AppDestroyPoint, AppPausePoint, BridgeExtension {
    private static final String PLAY_WITH_NO_PARAM = "playWithNoParam";
    private static final String SRC = "src";
    private static final String TITLE = "title";
    private static final String EP_NAME = "epname";
    private static final String SINGER = "singer";
    private static final String COVER_IMG_URL = "coverImgUrl";
    private static final String WEB_URL = "webUrl";
    /**
     * Public because the same key names the option in get and set calls and the bridge parameter
     * bound in playBackgroundAudio.
     */
    public static final String ATTR_RECORD_PLAY_STATE = "isRecordAudioPlayState";
    private static final String START_TIME = "startTime";
    private static final String DURATION = "duration";
    private static final String CURRENT_TIME = "currentTime";
    private static final String BUFFERED = "buffered";
    private static final String PAUSED = "paused";
    private static final String BIZ_IDENTIFIER = "bizIdentifier";
    private static final String OPTION = "option";
    private static final boolean TRUE_VALUE = true;
    private static final boolean FALSE_VALUE = false;
    private static final String TAG = "BackgroundAudio";

    /**
     * Overwritten by the get, set, play and state calls and reset to "" when the page has no app;
     * within this class it is only read for logging.
     */
    private String currentAppId;

    /**
     * Used both as the error log text and as the message passed to the manager's sendError when a
     * source fails the whitelist.
     */
    private static final String DOMAIN_WHITELIST_WARNING = "please insure your video source is in domain whitelist";


    /**
     * Stores this call's ApiContext in the manager; onAppPause and onAppDestroy compare the app id
     * of that stored context, so this ties the player's lifecycle to the calling app. Always
     * answers success.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    public void startMonitorBackgroundAudio(@BindingNode(Page.class) Page page, @BindingApiContext ApiContext apiContext,
                                      @BindingCallback BridgeCallback callback) {
        logDebug("startMonitorBackgroundAudio, page=" + page + ", apiContext=" + apiContext + ", callback=" + callback);
        startMonitor(page, apiContext, callback);
    }

    private void startMonitor(Page page, ApiContext apiContext, BridgeCallback callback) {
        AudioPlayerManager.getInstance().setApiContext(apiContext);
        respondSuccess(callback);
    }

    /**
     * Clears the stored context, after which onAppPause and onAppDestroy find it null and leave
     * the player alone. Always answers success.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    public void stopMonitorBackgroundAudio(@BindingNode(Page.class) Page page, @BindingApiContext ApiContext apiContext,
                                       @BindingCallback BridgeCallback callback) {
        logDebug("stopMonitorBackgroundAudio, page=" + page + ", apiContext=" + apiContext + ", callback=" + callback);
        stopMonitor(page, apiContext, callback);
    }

    private void stopMonitor(Page page, ApiContext apiContext, BridgeCallback callback) {
        AudioPlayerManager.getInstance().setApiContext(null);
        respondSuccess(callback);
    }

    /**
     * 获取单个后台音频属性
     *
     * @param optionName
     * @param page
     * @param params
     * @param apiContext
     * @param callback
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    public void getBackgroundAudioOption(@BindingParam("optionName") String optionName, @BindingNode(Page.class)
            Page page, @BindingRequest JSONObject params, @BindingApiContext ApiContext apiContext,
                                   @BindingCallback BridgeCallback callback) {

        logDebug("getBackgroundAudioOption, optionName=" + optionName + ", page=" + page + ", params=" + params +
                ", apiContext=" + apiContext + ", callback=" + callback);
        // Reset before the lookup so a page without an app logs "" instead of the id left by an
        // earlier call.
        currentAppId = "";
        if (page.getApp() != null) {
            currentAppId = page.getApp().getAppId();
        }
        logDebug("getBackgroundAudioOption, currentAppId :" + currentAppId);

        handleGetOption(callback, optionName);
    }

    /**
     * Matches option names case-insensitively, so "CurrentTime" hits the currentTime branch; an
     * empty or unrecognised name gets the INVALID_PARAM response.
     */
    private void handleGetOption(BridgeCallback callback, String optionName) {
        logDebug("onGetOption:### " + optionName);

        if (TextUtils.isEmpty(optionName)) {
            respondInvalidParam(callback);
            return;
        }

        final AudioInfo audioInfo = AudioPlayerManager.getInstance().getAudio();
        AudioPlayerManager playerManager = AudioPlayerManager.getInstance();
        if (SRC.equalsIgnoreCase(optionName)) {
            String filePath = audioInfo.src;
            if (!TextUtils.isEmpty(filePath) && !filePath.startsWith("http")) {
                filePath = FileUtils.filePathToApUrl(filePath, "audio");
            }
            respondWithValue(callback, SRC, filePath);
        } else if (START_TIME.equalsIgnoreCase(optionName)) {
            JSONObject jo = new JSONObject();
            jo.put("success", TRUE_VALUE);
            // The manager keeps the start position in milliseconds; it is sent as float seconds,
            // e.g. 15000 becomes 15.0.
            jo.put(START_TIME, playerManager.getStartPosition() / 1000.0f);
            callback.sendJSONResponse(jo);
        } else if (TITLE.equalsIgnoreCase(optionName)) {
            respondWithValue(callback, TITLE, audioInfo.title);
        } else if (EP_NAME.equalsIgnoreCase(optionName)) {
            respondWithValue(callback, EP_NAME, audioInfo.epName);
        } else if (SINGER.equalsIgnoreCase(optionName)) {
            respondWithValue(callback, SINGER, audioInfo.singer);
        } else if (COVER_IMG_URL.equalsIgnoreCase(optionName)) {
            respondWithValue(callback, COVER_IMG_URL, audioInfo.coverImgUrl);
        } else if (WEB_URL.equalsIgnoreCase(optionName)) {
            respondWithValue(callback, WEB_URL, audioInfo.webUrl);
        } else if (DURATION.equalsIgnoreCase(optionName)) {
            JSONObject jo = new JSONObject();
            jo.put("success", TRUE_VALUE);
            int duration = playerManager.getDuration();
            // A negative duration is clamped to 0 and sent as the integer 0; any other value is
            // divided into seconds, e.g. 183500 ms becomes 183.5.
            duration = duration < 0 ? 0 : duration;
            jo.put(DURATION, duration == 0 ? 0 : duration / 1000.0f);
            callback.sendJSONResponse(jo);
        } else if (CURRENT_TIME.equalsIgnoreCase(optionName)) {
            JSONObject jo = new JSONObject();
            jo.put("success", TRUE_VALUE);
            int currentTime = playerManager.getCurrentPosition();
            // Same clamping as duration: a negative position reports 0, and 42250 ms reports
            // 42.25.
            currentTime = currentTime < 0 ? 0 : currentTime;
            jo.put(CURRENT_TIME, currentTime == 0 ? 0 : currentTime / 1000.0f);
            callback.sendJSONResponse(jo);
        } else if (BUFFERED.equalsIgnoreCase(optionName)) {
            JSONObject jo = new JSONObject();
            jo.put("success", TRUE_VALUE);
            // The buffer percentage is passed through without unit conversion.
            jo.put(BUFFERED, playerManager.getBufferPercent());
            callback.sendJSONResponse(jo);
        } else if (PAUSED.equalsIgnoreCase(optionName)) {
            JSONObject jo = new JSONObject();
            jo.put("success", TRUE_VALUE);
            jo.put(PAUSED, playerManager.isPaused());
            callback.sendJSONResponse(jo);
        } else if (ATTR_RECORD_PLAY_STATE.equalsIgnoreCase(optionName)) {
            JSONObject jo = new JSONObject();
            jo.put("success", TRUE_VALUE);
            // Always reports false here, whatever recordPlayState value playBackgroundAudio stored
            // in the AudioInfo.
            jo.put(ATTR_RECORD_PLAY_STATE, FALSE_VALUE);
            callback.sendJSONResponse(jo);
        } else {
            respondInvalidParam(callback);
        }

    }

    /**
     * The __appxDomain parameter arrives as appDomain and is only used for the whitelist check on
     * a new src.
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    public void setBackgroundAudioOption(@BindingParam("option") String option, @BindingNode(Page.class) Page page,
                                   @BindingRequest JSONObject params, @BindingApiContext ApiContext apiContext,
                                   @BindingCallback BridgeCallback callback, @BindingParam(value = "__appxDomain")String appDomain) {
        logDebug("setBackgroundAudioOption, option=" + option + ", page=" + page + ", params=" + params +
                ", apiContext=" + apiContext + ", callback=" + callback);
        currentAppId = "";
        if (page.getApp() != null) {
            currentAppId = page.getApp().getAppId();
        }
        logDebug("setBackgroundAudioOption, currentAppId :" + currentAppId);
        // The manager receives this call's context before handleSetOption runs, so any sendError
        // or apply it triggers happens with that context in place.
        AudioPlayerManager.getInstance().setApiContext(apiContext);

        handleSetOption(callback, params, page, appDomain);
    }

    private void handleSetOption(BridgeCallback callback, JSONObject params, Page page, String appDomain) {
        logDebug("onSetOption:### " + params);
        if (params == null) {
            respondInvalidParam(callback);
            return;
        }

        // Expects the fields nested under "option", e.g. {"option":{"title":"Song"}}; a missing
        // request or a missing option object gets INVALID_PARAM.
        JSONObject option = params.getJSONObject(OPTION);
        if (option == null) {
            respondInvalidParam(callback);
            return;
        }


        AudioInfo audioInfo = AudioPlayerManager.getInstance().getAudio();
        AudioPlayerManager playerManager = AudioPlayerManager.getInstance();

        // The keys are tested in a fixed order and only the first one present is applied:
        // {"src":…, "title":…} changes src and ignores title.
        boolean optionChanged = false;
        if (option.containsKey(SRC)) {
            String src = option.getString(SRC);
            if (!TextUtils.isEmpty(src) && src.startsWith("https://resource/")) {
                audioInfo.src = convertToFilePath(src);
                playerManager.restart();
            }else if(TRiverUtils.needAuthentication(page)){
                boolean inWhiteList = DomainNameController.urlBothInOfficialDomainListAndPermissionModelList(src,page,appDomain);
                // On rejection the method returns without answering the callback and without
                // touching src or restarting; the error goes out through the manager instead.
                if (!inWhiteList) {
                    RVLogger.e(TAG,DOMAIN_WHITELIST_WARNING);
                    AudioPlayerManager.getInstance().sendError(DOMAIN_WHITELIST_WARNING);
                    return;
                }
                audioInfo.src = convertToFilePath(src);
                playerManager.restart();
            }else{
                // Pages that need no authentication take any src, and a source without the
                // resource prefix is stored unchanged by convertToFilePath.
                audioInfo.src = convertToFilePath(src);
                playerManager.restart();
            }
            optionChanged = true;
            logDebug("Play when set src = " + audioInfo.src);
        } else if (option.containsKey(START_TIME)) {
            // startTime is read as an int number of seconds and stored in milliseconds, e.g. 12
            // becomes 12000.
            playerManager.setStartPosition(option.getIntValue(START_TIME) * 1000);
            optionChanged = true;
        } else if (option.containsKey(TITLE)) {
            audioInfo.title = option.getString(TITLE);
            optionChanged = true;
        } else if (option.containsKey(EP_NAME)) {
            audioInfo.epName = option.getString(EP_NAME);
            optionChanged = true;
        } else if (option.containsKey(SINGER)) {
            audioInfo.singer = option.getString(SINGER);
            optionChanged = true;
        } else if (option.containsKey(COVER_IMG_URL)) {
            audioInfo.coverImgUrl = option.getString(COVER_IMG_URL);
            optionChanged = true;
        } else if (option.containsKey(WEB_URL)) {
            audioInfo.webUrl = option.getString(WEB_URL);
            optionChanged = true;
        } else if (!option.containsKey(ATTR_RECORD_PLAY_STATE)) {
            respondInvalidParam(callback);
        }

        // Success is sent before apply, so the page's callback fires whatever apply then does with
        // the changed AudioInfo.
        if (optionChanged) {
            respondSuccess(callback);
            AudioPlayerManager.getInstance().apply();
        }
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    public void playBackgroundAudio(
            @BindingParam("business") String business,
            @BindingParam(PLAY_WITH_NO_PARAM) boolean playWithNoParam,
            @BindingParam("audioDataUrl") String audioDataUrl,
            @BindingParam("audioName") String audioName,
            @BindingParam("audioDescribe") String audioDescribe,
            @BindingParam("singerName") String singerName,
            @BindingParam("audioLogoURL") String audioLogoURL,
            @BindingParam("coverImgUrl") String coverImgUrl,
            @BindingParam("appName") String appName,
            @BindingParam("appLogoUrl") String appLogoUrl,
            @BindingParam(ATTR_RECORD_PLAY_STATE) boolean recordAudioPlayState,
            @BindingParam("hideRemoteControl") boolean hideRemoteControl,
            @BindingRequest JSONObject params,
            @BindingNode(Page.class) Page page,
            @BindingApiContext ApiContext apiContext,
            @BindingCallback BridgeCallback callback) {

        logDebug("setBackgroundAudioOption, business=" + business + ", playWithNoParam=" + playWithNoParam +
                ", audioDataUrl=" + audioDataUrl + ", audioName=" + audioName + ", audioDescribe=" + audioDescribe +
                ", audioLogoURL=" + audioLogoURL + ", coverImgUrl=" + coverImgUrl + ", appName=" + appName +
                ", appLogoUrl=" + appLogoUrl +
                ", isRecordAudioPlayState=" + recordAudioPlayState + ", hideRemoteControl=" + hideRemoteControl +
                ", params=" + params + ", page=" + page + ", apiContext=" + apiContext + ", callback=" + callback
        );

        currentAppId = "";
        if (page.getApp() != null) {
            currentAppId = page.getApp().getAppId();
        }
        logDebug("setBackgroundAudioOption, currentAppId :" + currentAppId);
        AudioPlayerManager.getInstance().setApiContext(apiContext);

        // The whitelist applies only to a real load (not a resume), with a non-empty URL that is
        // not a packaged resource, on a page needing authentication; unlike
        // setBackgroundAudioOption, the domain is read from the raw request here.
        if (!playWithNoParam && !TextUtils.isEmpty(audioDataUrl)
                && !audioDataUrl.startsWith("https://resource/") && TRiverUtils.needAuthentication(page)) {
            String appDomain = params != null ? params.getString("__appxDomain") : null;
            boolean inWhiteList = DomainNameController.urlBothInOfficialDomainListAndPermissionModelList(audioDataUrl, page, appDomain);
            // A rejected URL ends the call without a callback response; only the manager's
            // sendError reports it, and the current audio stays loaded.
            if (!inWhiteList) {
                RVLogger.e(TAG, DOMAIN_WHITELIST_WARNING);
                AudioPlayerManager.getInstance().sendError(DOMAIN_WHITELIST_WARNING);
                return;
            }
        }

        handleActionPlay(audioDataUrl, audioName, singerName, audioDescribe,
                coverImgUrl, business, appLogoUrl, appName, recordAudioPlayState,
                hideRemoteControl, playWithNoParam, params, callback);
    }

    private void handleActionPlay(String audioDataUrl, String audioName, String singerName, String audioDescribe,
                                  String coverImgUrl, String business, String appLogoUrl, String appName,
                                  boolean recordAudioPlayState, boolean hideRemoteControl, boolean playWithNoParam,
                                  JSONObject params, BridgeCallback callback) {
        logDebug("handleActionPlay:###");

        // Resume path: no new AudioInfo is built, the manager plays whatever it already holds, and
        // success is returned at once.
        if (playWithNoParam) {
            logDebug("Play with no param.");
            AudioPlayerManager.getInstance().play();
            JSONObject jo = new JSONObject();
            jo.put("success", TRUE_VALUE);
            callback.sendJSONResponse(jo);
            return;
        }

        // epname and webUrl are not bound parameters, so they are read from the raw request
        // object.
        String epname = params.getString("epname");
        String webUrl = params.getString("webUrl");

        // A fresh AudioInfo replaces the previous one entirely, so any metadata field not supplied
        // in this call ends up null instead of keeping its old value.
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.epName = epname;
        audioInfo.webUrl = webUrl;
        audioInfo.src = convertToFilePath(audioDataUrl);
        audioInfo.title = audioName;
        audioInfo.singer = singerName;
        audioInfo.coverImgUrl = coverImgUrl;
        audioInfo.describe = audioDescribe;
        audioInfo.recordPlayState = recordAudioPlayState;
        logDebug("AudioDetail=" + audioInfo.toString());

        // load hands the new AudioInfo to the manager, and success is reported as soon as it
        // returns.
        AudioPlayerManager.getInstance().load(audioInfo);
        JSONObject jo = new JSONObject();
        jo.put("success", TRUE_VALUE);
        callback.sendJSONResponse(jo);
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    public void pauseBackgroundAudio(@BindingRequest JSONObject params, @BindingApiContext ApiContext apiContext,
                                     @BindingCallback BridgeCallback callback) {
        logDebug("pauseBackgroundAudio, params=" + params + ", apiContext=" + apiContext + ", callback=" + callback);

        // Like the other control calls, the caller's context is stored first, so the pause and
        // destroy hooks later compare against the app that paused the audio.
        AudioPlayerManager.getInstance().setApiContext(apiContext);
        handlePause(callback);
    }

    private void handlePause(BridgeCallback callback) {
        // Pausing always answers success; the callback does not report whether anything was
        // playing.
        AudioPlayerManager.getInstance().pause();
        respondSuccess(callback);
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    public void stopBackgroundAudio(@BindingRequest JSONObject params, @BindingApiContext ApiContext apiContext,
                                    @BindingCallback BridgeCallback callback) {
        logDebug("stopBackgroundAudio, params=" + params + ", apiContext=" + apiContext + ", callback=" + callback);

        AudioPlayerManager.getInstance().setApiContext(apiContext);
        handleStop(callback);
    }

    private void handleStop(BridgeCallback callback) {
        // Stop only halts playback and keeps the loaded audio and the stored context; release and
        // clearing the context happen only in onAppDestroy.
        AudioPlayerManager.getInstance().stop();
        respondSuccess(callback);
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    public void seekBackgroundAudio(@BindingParam("position") int position, @BindingRequest JSONObject params,
                              @BindingApiContext ApiContext apiContext, @BindingCallback BridgeCallback callback) {
        logDebug("seekBackgroundAudio, position=" + position + ", params=" + params + ", apiContext=" + apiContext +
                ", callback=" + callback);

        AudioPlayerManager.getInstance().setApiContext(apiContext);
        handleSeek(apiContext, callback, position);
    }

    private void handleSeek(ApiContext apiContext, BridgeCallback callback, int position) {
        // The position is passed to the manager as received, with none of the
        // seconds-to-milliseconds conversion that startTime gets.
        AudioPlayerManager.getInstance().seekTo(position);
        respondSuccess(callback);
    }

    @ThreadType(ExecutorType.UI)
    @ActionFilter
    public void getBackgroundAudioPlayerState(@BindingRequest JSONObject params, @BindingNode(Page.class)
            Page page, @BindingApiContext ApiContext apiContext, @BindingCallback BridgeCallback callback) {
        logDebug("getBackgroundAudioPlayerState, params=" + params + ", page=" + page +
                ", apiContext=" + apiContext + ", callback=" + callback);
        currentAppId = "";
        if (page.getApp() != null) {
            currentAppId = page.getApp().getAppId();
        }
        logDebug("setBackgroundAudioOption, currentAppId :" + currentAppId);
        AudioPlayerManager.getInstance().setApiContext(apiContext);

        sendPlayerState(callback);
    }

    /**
     * Reports duration and position as seconds without the negative clamping used by the option
     * getter, so -1 ms becomes -0.001; the response also carries no "success" field.
     */
    private void sendPlayerState(BridgeCallback callback) {
        int duration = AudioPlayerManager.getInstance().getDuration();
        int currentPosition = AudioPlayerManager.getInstance().getCurrentPosition();
        int downloadPercent = AudioPlayerManager.getInstance().getBufferPercent();

        JSONObject jo = new JSONObject();
        jo.put(DURATION, duration / 1000.0f);
        jo.put("currentPosition", currentPosition / 1000.0f);
        // The buffer percentage is sent unchanged under the name downloadPercent.
        jo.put("downloadPercent", downloadPercent);
        callback.sendJSONResponse(jo);
    }

    /**
     * 获取播放状态记录（未实现，不回调）
     *
     * @param srcKey
     * @param params
     * @param apiContext
     * @param callback
     */
    @ThreadType(ExecutorType.UI)
    @ActionFilter
    public void getAudioPlayStateRecord(@BindingParam(SRC) String srcKey, @BindingRequest JSONObject params,
                                  @BindingApiContext ApiContext apiContext, @BindingCallback BridgeCallback callback) {
        logDebug("getAudioPlayStateRecord, src=" + srcKey + ", params=" + params + ", apiContext=" + apiContext
                + ", callback=" + callback);

        AudioPlayerManager.getInstance().setApiContext(apiContext);
        handlePlayStateRecord(srcKey, callback);
    }

    private void handlePlayStateRecord(String srcKey, BridgeCallback callback) {

    }

    @Override
    public Permission permit() {
        return null;
    }

    private String convertToFilePath(String src) {
        if (TextUtils.isEmpty(src)) {
            return src;
        }

        String newSrc = src;
        if (src.startsWith("https://resource/")) {
            newSrc = FileUtils.apUrlToFilePath(src);
            logDebug("Covert apFilePath to absPath : " + src + " -> " + newSrc);
        }
        return newSrc;
    }

    /**
     * Wraps a single string field in a success response; used by the option getter for src and the
     * text metadata fields.
     */
    private void respondWithValue(BridgeCallback callback, String key, String value) {
        JSONObject json = new JSONObject();
        json.put("success", TRUE_VALUE);
        json.put(key, value);
        callback.sendJSONResponse(json);
    }

    private static void respondSuccess(BridgeCallback callback) {
        JSONObject jo = new JSONObject();
        jo.put("success", TRUE_VALUE);
        callback.sendJSONResponse(jo);
    }

    /**
     * Sends the same INVALID_PARAM code as both errorCode and errorMessage with success false.
     */
    private static void respondInvalidParam(BridgeCallback callback) {
        JSONObject jo = new JSONObject();
        jo.put("success", FALSE_VALUE);
        jo.put("errorCode", "INVALID_PARAM");
        jo.put("errorMessage", "INVALID_PARAM");
        callback.sendJSONResponse(jo);
    }

    private void logDebug(String msg) {
        RVLogger.d(TAG, msg);
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    /**
     * Only the app owning the stored context may tear the player down; stop and release run before
     * the context is cleared, so a later pause or destroy for that app finds no context and does
     * nothing.
     */
    @Override
    public void onAppDestroy(App app) {
        try {
            ApiContext context = AudioPlayerManager.getInstance().getApiContext();
            if (app != null && context != null &&
                    app.getAppId().equals(context.getAppId())) {
                AudioPlayerManager.getInstance().stop();
                AudioPlayerManager.getInstance().release();
                AudioPlayerManager.getInstance().setApiContext(null);
                RVLogger.e(TAG, "app : " + app.getAppId() + "is destroy , stop background audio");
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    /**
     * Unlike destroy, pausing keeps the context and the loaded audio so playback can resume when
     * the app returns.
     */
    @Override
    public void onAppPause(App app) {
        try {
            ApiContext context = AudioPlayerManager.getInstance().getApiContext();
            if (app != null && context != null &&
                    app.getAppId().equals(context.getAppId())) {
                // The template id stays null when the app has no AppInfoModel or template config,
                // and the remote switch is then asked with a null template.
                String tpl = null;
                AppInfoModel appInfoModel = app.getData(AppInfoModel.class);
                if (appInfoModel != null) {
                    TemplateConfigModel templateConfigModel = appInfoModel.getTemplateConfig();
                    if (templateConfigModel != null) {
                        tpl = templateConfigModel.getTemplateId();
                    }
                }
                // Audio keeps playing in the background only when the remote switch allows it for
                // this app id and template; otherwise it is paused.
                if (!TROrangeController.enableBackGroundAduioPlay(context.getAppId(), tpl)) {
                    AudioPlayerManager.getInstance().pause();
                    RVLogger.e(TAG, "app : " + app.getAppId() + "is paused , pause background audio");
                }

            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }
}

/*
 * Embeds a native video player in a mini-app page and connects it to the render layer: commands
 * arrive as bridge messages and render attributes, and state, full-screen and error events go back
 * through sendEvent. onCreate must run first, because it stores the page activity that getView
 * uses and the page that sendEvent needs. getView then builds the player once, reads the initial
 * parameters and asks for storage permissions before calling setUp. onReceivedRender applies
 * attributes, loads a poster and may autoplay, and onReceivedMessage dispatches play, pause, seek,
 * full-screen and other commands. Configuration fields are shared by all these paths, and the
 * object-fit display type and full-screen orientation are static settings shared with other
 * players.
 */
package com.alibaba.triver.embed.video.fullscreenvideo;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.engine.api.EngineUtils;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.ariver.engine.api.embedview.IEmbedCallback;
import com.alibaba.ariver.integration.embedview.BaseEmbedView;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.embed.video.R;
import com.alibaba.triver.kit.api.common.DomainNameController;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TriverEmbedVideoView extends BaseEmbedView {
    private static final String TAG = "AriverVideoComp";
    /**
     * Request code passed to ActivityCompat.requestPermissions. PerReceiver ignores result
     * broadcasts whose requestCode extra differs from it.
     */
    private static final int PERMISSION_REQUEST_CODE = 33;
    private static final String DOMAIN_DENIED_MSG = "please insure your video source is in domain whitelist";
    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";
    /**
     * The three object-fit values map to display types 0, 1 and 2 in setupPlayer and in the setup
     * message. Any other value leaves the current display type unchanged.
     */
    private static final String OBJECT_FIT_CONTAIN = "contain";
    private static final String OBJECT_FIT_FILL = "fill";
    private static final String OBJECT_FIT_COVER = "cover";
    /**
     * Same object as player, kept as a View. It is created once in getView and reused on later
     * calls, so parameters applied later act on the same player.
     */
    private View view;
    /**
     * Source handed to player.setUp. loadParams, applyParams and the setup message replace it with
     * the result of resolveUrl, which is an empty string when a domain check rejects the address.
     */
    private String videoUrl = "https://media.example/videos/sample.mp4";
    MyTBMiniAppVideoStd player;
    private Activity activity;
    private boolean loop = true;                //是否循环播放
    private String objectFit;
    private String posterUrl;
    private boolean muted = true;               //是否静音播放
    private boolean controlsVisible = false;    //是否显示默认播放控制条
    private int initialTime = 0;                //设置视频初始播放位置
    private boolean enableProgressGesture = false;  //允许用户使用手势调整进度
    private boolean showMuteBtn = false;              //是否显示静音按钮
    private boolean showCenterPlayBtn = false;              //是否显示视频中间的播放按钮
    private boolean pageGesture = false;
    private boolean autoPlay = false;                       //自动播放
    private int duration = 0;
    private int mobilenetHintType = 0;                      //当自动开始播放没有 WIFI 时的提示样式
    private boolean showPlayBtn = false;
    private boolean showThinProgressBar = false;
    private boolean showFullScreenBtn = false;
    private int direction = 0;
    /**
     * Full-screen flag. loadParams sets it from the fullScreenStatus parameter (default -1),
     * requestFullScreen sets 1, and exitFullScreen or resetFullScreenStatus set 0. A request that
     * matches the current value returns early.
     */
    private int fullScreenStatus;
    /**
     * Weak reference to the page activity, set in onCreate. getView casts its target to Activity,
     * so onCreate must run first or getView fails on a null reference.
     */
    private WeakReference<Context> contextRef;


    public static final String ON_ERROR = "onError";
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 12;
    public static final int STATE_PREPARED = 13;
    public static final int STATE_PLAYING = 14;
    public static final int STATE_PAUSED = 15;
    public static final int STATE_COMPLETED = 0;
    public static final int STATE_ERROR = 1;

    public static final int STATE_STOPPED = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_SEEKING = 4;
    public static final int STATE_RELEASED = 5;


    /**
     * Component type used to build event names in sendEvent, so onChangeState is sent as
     * nbcomponent.video.onChangeState.
     */
    public static final String TYPE = "video";
    /**
     * Holds only the first callback received in onReceivedRender. onAttachedToWebView sends it a
     * success response each time the view is attached.
     */
    BridgeCallback bridgeCallback = null;

    @Override
    public View getView(int w, int h, String viewId, String url, Map<String, String> map) {
        RVLogger.d(TAG, "getView: ");
        RVLogger.d(TAG, "getView Params :" + map);
        activity = (Activity) contextRef.get();
        if (view == null) {
            player = new MyTBMiniAppVideoStd(contextRef.get());
            view = player;
        }
        // A null map keeps the previous field values, including the initial source.
        if (map != null) {
            loadParams(map);
        }
        requestPermissions(
                activity, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        player.setUp(videoUrl, "豆豆快长大", 0, true);
                    }

                    @Override
                    public void onDenied(String permission) {
                        TriverToastUtils.showLongToast(activity, InternationalUtil.getString(activity,
                                R.string.triver_video_permissions_denied_msg));
                        view.setVisibility(View.INVISIBLE);

                    }
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET);

        return view;
    }

    @Override
    public String getType() {
        RVLogger.d(TAG, "getType: ");
        return TYPE;
    }

    @Override
    public void onCreate(Map<String, String> map) {
        RVLogger.d(TAG, "onCreate Params :" + map);
        super.onCreate(map);
        PageContext pageContext = mOuterPage.getPageContext();
        if(null != pageContext) {
            contextRef = new WeakReference<Context>(pageContext.getActivity());
        }
    }

    /**
     * getMapValue turns missing keys into empty strings, so loop is true only for exactly "true"
     * and muted only for "1". fullScreenStatus must be numeric: a value such as "abc" makes
     * Integer.valueOf throw out of getView.
     */
    private void loadParams(Map<String, String> params) {
        loop = TextUtils.equals(getMapValue(params, "loop"), "true");
        videoUrl = getMapValue(params, "url");
        videoUrl = resolveUrl(videoUrl);
        objectFit = getMapValue(params, "objectFit");
        posterUrl = getMapValue(params, "videoPoster");
        // A value that starts with // gets http: in front of it.
        if (posterUrl.startsWith("//")) {
            posterUrl = "http:" + posterUrl;
        }
        muted = TextUtils.equals(getMapValue(params, "muted"), "1");
        controlsVisible = TextUtils.equals(getMapValue(params, "controls"), "true");
        fullScreenStatus = Integer.valueOf(getMapValueOrDefault(params, "fullScreenStatus", "-1"));
    }

    /**
     * A missing key or an unconvertible value ends in the catch, because unboxing a null Integer
     * throws, so callers get 0 in those cases.
     */
    private int getIntParam(String p, JSONObject json) {
        int result = 0;
        try {
            result = json.getInteger(p);
        } catch (Exception ex) {
            RVLogger.w(Log.getStackTraceString(ex));
        }
        return result;
    }

    /**
     * Works like getIntParam: a missing or unreadable key yields false.
     */
    private boolean getBooleanParam(String p, JSONObject json) {
        boolean result = false;
        try {
            result = json.getBoolean(p);
        } catch (Exception ex) {
            RVLogger.w(Log.getStackTraceString(ex));
        }
        return result;
    }

    /**
     * Only keys present in the JSON change state, and visibility flags are pushed to the player at
     * once. Everything runs in one try block, so an exception on one key skips all later keys,
     * including the orientation update at the end.
     */
    private void applyParams(JSONObject json) {
        try {
            // src is read unconditionally. A payload without src yields null, which resolveUrl
            // turns into an empty videoUrl.
            videoUrl = json.getString("src");
            videoUrl = resolveUrl(videoUrl);
            //如果是 apFile 转换成 filePath
            if (!TextUtils.isEmpty(videoUrl) && videoUrl.startsWith("https://resource/")) {
                videoUrl = FileUtils.apUrlToFilePath(videoUrl);
            }
            if (json.containsKey("loop")) {
                loop = getBooleanParam("loop", json);
            }
            if (json.containsKey("object-fit")) {
                objectFit = json.getString("object-fit");
            }
            if (json.containsKey("poster")) {
                posterUrl = json.getString("poster");
                if (!TextUtils.isEmpty(posterUrl) && posterUrl.startsWith("//")) {
                    posterUrl = "http:" + posterUrl;
                }
            }
            if (json.containsKey("initial-time")) {
                initialTime = getIntParam("initial-time", json);
            }
            if (json.containsKey("enable-progress-gesture")) {
                enableProgressGesture = getBooleanParam("enable-progress-gesture", json);
            }
            if (json.containsKey("controls")) {
                controlsVisible = getBooleanParam("controls", json);
                player.setControlsVisibility(controlsVisible ? View.VISIBLE : View.INVISIBLE);
            }
            if (json.containsKey("showMuteBtn")) {
                showMuteBtn = getBooleanParam("showMuteBtn", json);
                player.setMuteButtonVisibility(showMuteBtn ? View.VISIBLE : View.INVISIBLE);
            }
            if (json.containsKey("show-center-play-btn")) {
                showCenterPlayBtn = getBooleanParam("show-center-play-btn", json);
                player.setCenterPlayButtonVisibility(showCenterPlayBtn ? View.VISIBLE : View.INVISIBLE);
            }
            if (json.containsKey("page-gesture")) {
                pageGesture = getBooleanParam("page-gesture", json);
            }
            if (json.containsKey("autoplay")) {
                autoPlay = getBooleanParam("autoplay", json);
            }
            if (json.containsKey("duration")) {
                duration = getIntParam("duration", json);
            }
            if (json.containsKey("mobilenet-hint-type")) {
                mobilenetHintType = getIntParam("mobilenet-hint-type", json);
            }
            if (json.containsKey("show-fullscreen-btn")) {
                showFullScreenBtn = getBooleanParam("show-fullscreen-btn", json);
                player.setFullScreenButtonVisibility(showFullScreenBtn ? View.VISIBLE : View.INVISIBLE);
            }
            if (json.containsKey("show-play-btn")) {
                showPlayBtn = getBooleanParam("show-play-btn", json);
                player.setBottomPlayVisibility(showPlayBtn ? View.VISIBLE : View.INVISIBLE);
            }
            if (json.containsKey("showThinProgressBar")) {
                showThinProgressBar = getBooleanParam("showThinProgressBar", json);
                player.setThinProgressBarVisibility(showThinProgressBar ? View.VISIBLE : View.INVISIBLE);
            }
            if (json.containsKey("muted")) {
                muted = getBooleanParam("muted", json);
            }
            // direction 90 selects reverse landscape, -90 selects landscape, and any other value,
            // including 0, selects sensor orientation. The value goes into a static field of
            // TBMiniAppVideo, so it applies to whichever player enters full screen next.
            if (json.containsKey("direction")) {
                direction = getIntParam("direction", json);
                // map the requested direction to the full screen orientation
                int val = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                val = (90) == (direction) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : val;
                val = (-90) == (direction) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : val;
                TBMiniAppVideo.fullScreenOrientation = val;
            } else {
                TBMiniAppVideo.fullScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            }
        } catch (Exception ex) {
            RVLogger.w(Log.getStackTraceString(ex));
        }
    }

    /**
     * 校验url合法性
     */
    private String resolveUrl(String url) {
        // Empty or null input returns an empty string and raises no error event.
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String actualUrl = "";
        // The input may be a JSON object carrying the address in its url key; the inner value is
        // used. Addresses with the resource prefix skip the domain check. Other addresses are
        // checked only when the page needs authentication, and a rejected address becomes empty
        // and raises an onError event.
        try {
            JSONObject object = JSONObject.parseObject(url);
            actualUrl = object.getString("url");
            if (actualUrl.startsWith("https://resource/")) {
                return actualUrl;
            }
            if (TRiverUtils.needAuthentication(getOuterPage())) {
                if (!DomainNameController.embedViewPermissionCheck(actualUrl, mOuterApp)) {
                    actualUrl = "";
                    RVLogger.e(TAG, "url is illegal");
                    sendError(DOMAIN_DENIED_MSG);
                }
            }
        } catch (Exception e) {
            // A plain address is not JSON, so parsing throws and this path checks the raw string
            // the same way. A JSON object without a url key also lands here, because startsWith on
            // the null value throws; the whole JSON text is then used as the address.
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(TAG, "url is not a json format , use raw url data");
            actualUrl = url;

            if (TRiverUtils.needAuthentication(getOuterPage())) {
                if (!actualUrl.startsWith("https://resource/") && !DomainNameController.embedViewPermissionCheck(url, mOuterApp)) {
                    actualUrl = "";
                    RVLogger.e(TAG, "url is illegal");
                    sendError(DOMAIN_DENIED_MSG);
                }
            }

        }
        return actualUrl;
    }

    private String getMapValue(Map<String, String> map, String key) {
        // A present key with a null value becomes the string "null" through String.valueOf. Only
        // absent keys give the empty string.
        return map.containsKey(key) ? String.valueOf(map.get(key)) : "";
    }

    private String getMapValueOrDefault(Map<String, String> map, String key, String defaultValue) {
        return map.containsKey(key) ? String.valueOf(map.get(key)) : defaultValue;
    }

    /**
     * Sets mute and controller status, sets up the source, starts playback according to
     * player.currentState, applies object-fit and reports success. From state 0, playback starts
     * only when the source is local (file or / prefix), Wi-Fi is connected, mobile data was
     * allowed, or mobilenetHintType is 0. Otherwise the mobile-network hint is shown and the
     * method returns without responding. The callback must be non-null when the end is reached.
     */
    private void setupPlayer(BridgeCallback callback) {
        if (view == null || player == null) {
            return;
        }
        if (player != null) {
            player.setMuted(muted);
            if (controlsVisible) {
                player.controllerStatus = "1";
            } else {
                player.controllerStatus = "0";
            }
            if (!TextUtils.isEmpty(videoUrl)) {
                // An empty videoUrl, for example after a rejected domain check, skips setUp, so
                // the player keeps its previous data source.
                player.setUp(videoUrl, "豆豆快长大", 0, loop);
            }
            if (player.currentState == 0) {
                // dataSource is read even when setUp was skipped, so the player must already hold
                // a source at this point.
                if (player.dataSource.getCurrentUrl().toString().startsWith("file") ||
                        (player.dataSource.getCurrentUrl().toString().startsWith("/")) ||
                        FullScreenUtils.isWifiConnected(player.getContext()) ||
                        TBMiniAppVideo.allowMobileNetwork ||
                        mobilenetHintType == 0) {
                    player.startVideo();
                    player.startProgressTimer();
                    player.setState(0);
                } else {
                    // on a mobile network a hint is shown instead of playing
                    player.showMobileNetworkHint();
                    return;
                }
            } else if (player.currentState == 5) {
                player.setState(4);
                player.startVideo();
                player.startProgressTimer();
            } else if (player.currentState == 6) {
                player.startVideo();
                player.startProgressTimer();
            }

            // setVideoImageDisplayType is static, so the chosen fit applies to every player of
            // that class. An unknown or null objectFit keeps the last value.
            if (OBJECT_FIT_CONTAIN.equals(objectFit)) {
                MyTBMiniAppVideoStd.setVideoImageDisplayType(0);
            } else if (OBJECT_FIT_FILL.equals(objectFit)) {
                MyTBMiniAppVideoStd.setVideoImageDisplayType(1);
            } else if (OBJECT_FIT_COVER.equals(objectFit)) {
                MyTBMiniAppVideoStd.setVideoImageDisplayType(2);
            }
            player.updatePlayingUi();
            JSONObject result = new JSONObject();
            result.put("success", "true");
            callback.sendJSONResponse(result);
        }
    }

    /**
     * In state 5, playback resumes through PlayerController without calling setupPlayer. Any other
     * state runs the full setupPlayer path, which sends its own success response before the one
     * below.
     */
    private void handlePlay(BridgeCallback callback) {
        if (player.currentState == 5) {
            PlayerController.resume();
            player.startProgressTimer();
            player.updatePlayingUi();
        } else {
            setupPlayer(callback);
        }

        // A null callback can reach this point only through the resume branch, since setupPlayer
        // calls the callback itself.
        if (callback == null) {
            return;
        }
        JSONObject resultData = new JSONObject();
        resultData.put("success", "true");
        callback.sendJSONResponse(resultData);
    }

    private void handlePause() {
        // Pauses only when currentState is 3. In any other state the message is ignored and no
        // response is sent.
        if (player != null && player.currentState == 3) {
            player.cancelProgressTimer();
            PlayerController.pause();
        }
    }

    private void handleStop() {
        // Stops and releases the player, then reports STATE_COMPLETED (0). If player is null, the
        // exception reaches onReceivedMessage, which answers with fail.
        player.stopPlayback();
        player.release();
        sendStateChange(STATE_COMPLETED);
    }

    private void handleExitFullScreen(BridgeCallback callback) {
        // Returns without responding when already marked as not full screen. The flag is cleared
        // before the player check, so with no player it becomes 0 without any event.
        if (fullScreenStatus == 0) {
            return;
        }
        fullScreenStatus = 0;
        if (player != null) {
            TBMiniAppVideo.exitFullScreen();
            JSONObject data = new JSONObject();
            data.put("fullScreen", false);
            data.put("direction", "vertical");
            JSONObject resultData = new JSONObject();
            sendEvent("onFullScreenChange", data, null);
            // The response echoes the same data object that was sent as the event.
            resultData.put("onFullScreenChange", data);
            resultData.put("success", "true");
            callback.sendJSONResponse(resultData);
        }
    }

    @Override
    public void onReceivedMessage(String action, JSONObject json, final BridgeCallback callback) {
        // Rebinds the player to the latest callback on every message, then handles actions in two
        // passes. The first pass needs no payload; the second runs only when json is non-null. An
        // exception in either pass answers the callback with fail.
        RVLogger.d(TAG, "onReceivedMessage action = " + action + " json=" + json);
        if (player != null) {
            player.bindEmbedView(callback, this);
        }
        try {
            if ("play".equals(action)) {
                handlePlay(callback);
            } else if ("pause".equals(action)) {
                handlePause();
            } else if ("stop".equals(action)) {
                handleStop();
            } else if ("exitFullScreen".equals(action)) {
                handleExitFullScreen(callback);
            }
        } catch (Exception ex) {
            RVLogger.e(TAG, "onReceivedMessage Error = " + ex.getMessage());
            RVLogger.w(Log.getStackTraceString(ex));
            JSONObject resultData = new JSONObject();
            resultData.put("fail", "true");
            callback.sendJSONResponse(resultData);
        }

        if (json != null) {
            try {
                if ("requestFullScreen".equals(action)) {
                    // A repeated request while the flag is 1 returns with no response. A missing
                    // direction counts as 0: sensor orientation, reported as vertical. 90 gives
                    // reverse landscape and -90 gives landscape. Every non-zero value is reported
                    // as horizontal, even one that keeps sensor orientation.
                    if (fullScreenStatus == 1) {
                        return;
                    }
                    fullScreenStatus = 1;
                    if (player != null) {
                        //切换video进入全屏
                        int fsDirection = getIntParam("direction", json);
                        player.enterFullScreen();
                        int val = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                        val = (90) == (fsDirection) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : val;
                        val = (-90) == (fsDirection) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : val;
                        FullScreenUtils.setRequestedOrientation(player.getContext(), val);
                        JSONObject data = new JSONObject();
                        data.put("fullScreen", true);
                        data.put("direction", (0) == (fsDirection) ? "vertical" : "horizontal");
                        sendEvent("onFullScreenChange", data, null);
                        JSONObject resultData = new JSONObject();
                        resultData.put("onFullScreenChange", data);
                        resultData.put("success", "true");
                        callback.sendJSONResponse(resultData);
                    }
                } else if ("showStatusBar".equals(action)) {
                    // The status-bar, controller, mute, setup and seek actions change state
                    // without sending a success response.
                    controlsVisible = true;
                    player.controllerStatus = "1";
                } else if ("hideStatusBar".equals(action)) {
                    controlsVisible = false;
                    player.controllerStatus = "0";
                } else if ("changeControllerStatus".equals(action)) {
                    // The status string is stored as given, while controlsVisible is true only for
                    // exactly "1".
                    String status = json.getString("status");
                    controlsVisible = TextUtils.equals(status, "1");
                    player.controllerStatus = status;
                } else if ("mute".equals(action)) {
                    // ison is read as a Boolean. A missing key yields null, unboxing throws, and
                    // the catch below answers with fail.
                    muted = json.getBoolean("ison");
                    player.setMuted(muted);
                } else if ("setup".equals(action)) {
                    // Unlike applyParams, setup reads videoUrl and isLoop, does not turn resource
                    // addresses into file paths, and does not start playback. It reuses the
                    // current muted and controls flags.
                    videoUrl = json.getString("videoUrl");
                    videoUrl = resolveUrl(videoUrl);
                    if (json.containsKey("isLoop")) {
                        loop = json.getBoolean("isLoop");
                    }
                    if (json.containsKey("object-fit")) {
                        objectFit = json.getString("object-fit");
                    }
                    if (json.containsKey("poster")) {
                        posterUrl = json.getString("poster");
                        if (!TextUtils.isEmpty(posterUrl) && posterUrl.startsWith("//")) {
                            posterUrl = "http:" + posterUrl;
                        }
                    }
                    player.setMuted(muted);
                    if (controlsVisible) {
                        player.controllerStatus = "1";
                    } else {
                        player.controllerStatus = "0";
                    }
                    if (OBJECT_FIT_CONTAIN.equals(objectFit)) {
                        MyTBMiniAppVideoStd.setVideoImageDisplayType(0);
                    } else if (OBJECT_FIT_FILL.equals(objectFit)) {
                        MyTBMiniAppVideoStd.setVideoImageDisplayType(1);
                    } else if (OBJECT_FIT_COVER.equals(objectFit)) {
                        MyTBMiniAppVideoStd.setVideoImageDisplayType(2);
                    }
                    // A poster URL takes priority. Only without one is the first frame extracted
                    // on a background thread; the bitmap is posted to the UI thread through
                    // activity, and the update is skipped when player or its poster view is null.
                    if (!TextUtils.isEmpty(posterUrl)) {
                        loadPosterFromNetwork();
                    } else {
                        if (!TextUtils.isEmpty(videoUrl)) {
                            extractFirstFrame(videoUrl, new PosterCallback() {
                                @Override
                                public void onResult(final Bitmap firstFrameBitmap) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (player != null && player.posterImageView != null) {
                                                player.posterImageView.setImageBitmap(firstFrameBitmap);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                } else if ("seek".equals(action)) {
                    if (json.containsKey("time")) {
                        // time is in seconds. For example, "12.5" seeks PlayerController to 12500
                        // ms and records seek position 12, because the cast truncates.
                        double time = Double.parseDouble(json.getString("time"));
                        if (player != null) {
                            PlayerController.seekTo((int) (time * 1000));
                            player.onSeekStarted();
                            player.setSeekPosition((int) time);
                        }
                    }
                } else if ("playbackRate".equals(action)) {
                    // The speed is set directly on PlayerController, and the early return sends no
                    // response.
                    float playRate = json.getFloatValue("rate");
                    PlayerController.setSpeed(playRate);
                    return;
                }
            } catch (Exception e) {
                RVLogger.e(TAG, "onReceivedMessage Error = " + e.getMessage());
                RVLogger.w(Log.getStackTraceString(e));
                JSONObject resultData = new JSONObject();
                resultData.put("fail", "true");
                callback.sendJSONResponse(resultData);
            }
        }
    }

    /**
     * Hides the poster image and reports state 5 through sendStateChange.
     */
    public void onPlayEnded() {
        if (player != null) {
            player.posterImageView.setVisibility(View.INVISIBLE);
        }
        sendStateChange(5);
    }

    public void sendStateChange(int state) {
        // Wraps the state as a state entry and sends it as onChangeState. The render's reply is
        // read but not used.
        JSONObject data = new JSONObject();
        data.put("state", state);
        sendEvent("onChangeState", data, new IEmbedCallback() {
            @Override
            public void onResponse(JSONObject msg) {
                msg.toString();
            }
        });
    }

    public void sendError(String errorMessage) {
        // resolveUrl calls this when a domain check rejects an address. The message travels under
        // errorMessage in an onError event.
        JSONObject data = new JSONObject();
        data.put("errorMessage", errorMessage);
        sendEvent(ON_ERROR, data, null);
    }

    @Override
    public void sendEvent(String event, JSONObject data, final IEmbedCallback callback) {
        // Requires mOuterPage from super.onCreate. onToWebViewMessage is sent under its own name;
        // every other event gets the nbcomponent and type prefix. The caller's data object gains
        // an element key holding mViewId and is nested under data, so null data sends an empty
        // object.
        if (mOuterPage == null) {
            throw new IllegalStateException("You should call super.onCreate first!!!");
        }
        JSONObject eventData = new JSONObject();
        String eventName;
        if (!event.equals("onToWebViewMessage")) {
            eventName = "nbcomponent." + getType() + "." + event;
        } else {
            eventName = event;
        }
        if (data != null) {
            data.put("element", mViewId);
            eventData.put("data", data);
        }
        Render render = mOuterPage.getRender();
        // Delivery goes to the worker the render is bound to, found through the engine router by
        // the render's worker id. Any reply is forwarded to callback when one is given.
        EngineUtils.sendToRender(render,
                render.getEngine().getEngineRouter().getWorkerById(EngineUtils.getWorkerId(render)), eventName,
                eventData, new SendToRenderCallback() {
            @Override
            public void onCallBack(JSONObject jsonObject) {
                if (callback != null) {
                    callback.onResponse(jsonObject);
                }
            }
        });
    }

    @Override
    public void onReceivedRender(JSONObject params, final BridgeCallback callback) {
        RVLogger.d(TAG, "onReceivedParams :" + params);
        if (bridgeCallback == null) {
            bridgeCallback = callback;
        }
        if (!TextUtils.isEmpty(posterUrl)) {
            loadPosterFromNetwork();
        } else {
            if (!TextUtils.isEmpty(videoUrl)) {
                extractFirstFrame(videoUrl, new PosterCallback() {
                    @Override
                    public void onResult(final Bitmap firstFrameBitmap) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (player != null && player.posterImageView != null) {
                                    player.posterImageView.setImageBitmap(firstFrameBitmap);
                                }
                            }
                        });
                    }
                });
            }
        }

        applyParams(params);
        PlayerController.getInstance().prepare();
        if (player != null) {
            player.bindEmbedView(callback, this);
        }
        RVLogger.d(TAG, "onReceivedRender autoPlay = " + autoPlay);
        if (autoPlay) {
            setupPlayer(callback);
        } else {
            RVLogger.e(TAG, "onReceivedRender: should not exec here .Not autoplay!!");
            JSONObject resultData = new JSONObject();
            resultData.put("success", "true");
            callback.sendJSONResponse(resultData);
        }
    }

    private void loadPosterFromNetwork() {
        // Fetches posterUrl on the network executor with a 5-second connect timeout. The image is
        // decoded only when the status code's text starts with 2, as for 200, and the bitmap is
        // set on the UI thread. Errors are logged and leave the poster as it was; an opened
        // connection is disconnected in finally.
        RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.NETWORK).execute(new Runnable() {
            HttpURLConnection connection = null;

            @Override
            public void run() {
                try {
                    connection = (HttpURLConnection) (new URL(posterUrl).openConnection());
                    connection.setConnectTimeout(5 * 1000);
                    connection.connect();
                    String code = connection.getResponseCode() + "";
                    if (code.startsWith("2")) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (player != null && player.posterImageView != null) {
                                    player.posterImageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    RVLogger.w(Log.getStackTraceString(ex));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            }
        });
    }

    /**
     * 请求权限
     */
    private void requestPermissions(Activity activity, PermissionCallback callback, String... permissions) {
        // From API 23 on, only the two storage permissions are checked, against the activity
        // field, while the full permissions array is what gets requested. The answer arrives later
        // as a local broadcast with action actionRequestPermissionsResult, which PerReceiver
        // handles. When both are already granted, onGranted runs at once. Any throwable is logged,
        // and then neither callback runs.
        try {
            if (Build.VERSION.SDK_INT >= 23) { // 6.0才用动态权限
                if (!((PermissionChecker.checkSelfPermission(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) && (PermissionChecker.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED))) { // 没有权限，需要申请
                    ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE); // 申请权限
                    LocalBroadcastManager.getInstance(activity)
                            .registerReceiver(new PerReceiver(callback), new IntentFilter("actionRequestPermissionsResult"));
                } else { // 有权限直接回调
                    callback.onGranted();
                }
            } else { // 6.0以下不需要动态权限
                if (callback != null) {
                    callback.onGranted();
                }
            }
        } catch (Throwable throwable) {
            RVLogger.e("Bridge", Log.getStackTraceString(throwable));
        }
    }


    /**
     * Outcome of a permission request. onDenied receives the first permission that was not
     * granted.
     */
    private interface PermissionCallback {

        void onGranted();

        void onDenied(String permission);

    }

    /**
     * Receiver for the permission-result broadcast that reads the requestCode, grantResults and
     * permissions extras. A null or empty grantResults counts as all granted. It unregisters
     * itself after any broadcast on its action, so a broadcast with another request code removes
     * it without calling back.
     */
    private static class PerReceiver extends BroadcastReceiver {

        PermissionCallback callback;

        PerReceiver(PermissionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getIntExtra("requestCode", 0) == PERMISSION_REQUEST_CODE) {
                    int[] grantResults = intent.getIntArrayExtra("grantResults");
                    String[] permissions = intent.getStringArrayExtra("permissions");
                    boolean grantAllPermission = true;
                    for (int i = 0; grantResults != null && i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            grantAllPermission = false;
                            // permissions[i] expects the permissions extra to line up with
                            // grantResults and be at least as long.
                            callback.onDenied(permissions[i]);
                            break;
                        }
                    }

                    if (grantAllPermission) {
                        callback.onGranted();
                    }

                }
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            } catch (Throwable throwable) {
                RVLogger.e("Bridge", Log.getStackTraceString(throwable));
            }
        }
    }

    /**
     * Receives the first-frame bitmap from extractFirstFrame on that method's worker thread, so
     * implementations post UI work themselves.
     */
    private interface PosterCallback {
        void onResult(Bitmap bitmap);
    }


    @Override
    public void onDestroy() {
        RVLogger.d(TAG, "onDestroy");
        if (player != null) {
            player.release();
        }
        MyTBMiniAppVideoStd.releaseAllVideos();
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean grantAllPermission = true;
        for (int i = 0; grantResults != null && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                grantAllPermission = false;
                break;
            }
        }
        if (grantAllPermission) {
            player.setUp(videoUrl, "豆豆快长大", 0, true);
        } else {
            TriverToastUtils.showLongToast(activity, InternationalUtil.getString(activity,
                    R.string.triver_video_permissions_denied_msg));
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Bitmap getSnapshot() {
        return null;
    }

    @Override
    public void onEmbedViewVisibilityChanged(int visibility) {
        try {
            // View.VISIBLE is 0, so the branches separate 0 from the literal 1, and each only
            // writes a log entry.
            if (visibility == View.VISIBLE) {
                RVLogger.e(TAG, "onEmbedViewVisibilityChanged 0");
                if (player != null) {

                }
            } else if (visibility == 1) {
                RVLogger.e(TAG, "onEmbedViewVisibilityChanged 1");
                if (player != null) {

                }
            }
        } catch (Exception ex) {
            RVLogger.w(Log.getStackTraceString(ex));
        }
    }

    /**
     * Starts a new thread per call and asks for the sync frame closest to time 0. Addresses
     * starting with http use the overload that takes a headers map, here empty; anything else is
     * treated as a local path. The callback is skipped when an exception occurs, and the retriever
     * is released in finally with release errors ignored.
     */
    public void extractFirstFrame(final String videoUrl, final PosterCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (!TextUtils.isEmpty(videoUrl) && videoUrl.startsWith("http")) {
                        retriever.setDataSource(videoUrl, new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(videoUrl);
                    }
                    Bitmap firstFrameBitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (callback != null) {
                        callback.onResult(firstFrameBitmap);
                    }
                } catch (Exception ex) {
                    RVLogger.w(Log.getStackTraceString(ex));
                } finally {
                    try {
                        if (retriever != null) {
                            retriever.release();
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        }).start();
    }

    @Override
    public void onWebViewResume() {
        RVLogger.d(TAG, "onWebViewResume[TODO]");
    }

    @Override
    public void onWebViewPause() {
        RVLogger.d(TAG, "onWebViewPause[TODO]");
        try {
            if (player != null && PlayerController.isPlaying()) {
                PlayerController.pause();
                player.cancelProgressTimer();
            }
        } catch (Exception ex) {
            RVLogger.w(Log.getStackTraceString(ex));
        }
    }

    @Override
    public void onAttachedToWebView() {
        RVLogger.d(TAG, "onAttachedToWebView[TODO]");
    
        if (bridgeCallback != null) {
            JSONObject data = new JSONObject();
            data.put("success", "true");
            bridgeCallback.sendJSONResponse(data);
        }
        
        JSONObject params = new JSONObject();
        params.put("elementid", mViewId);
        Render render = mOuterPage.getRender();
        EngineUtils.sendToRender(render, "nbcomponent.canrender", params, new SendToRenderCallback() {
            @Override
            public void onCallBack(JSONObject jsonObject) {
                RVLogger.d("TriverVideoView", jsonObject.toString());
            }
        });

    }

    @Override
    public void onDetachedToWebView() {
        RVLogger.d(TAG, "onDetachedToWebView[TODO]");
        if (player != null) {
            player.release();
        }
    }

    /**
     * Last direction applied from render attributes; 0 unless a direction key was present.
     */
    public int getDirection() {
        return direction;
    }

    /**
     * Marks full screen as left, so the next exitFullScreen message returns early and the next
     * requestFullScreen proceeds.
     */
    public void resetFullScreenStatus() {
        fullScreenStatus = 0;
    }

    /**
     * Value of initial-time from the last render attributes; 0 when the key was absent or
     * unreadable.
     */
    public int getInitialTime() {
        return initialTime;
    }

}
